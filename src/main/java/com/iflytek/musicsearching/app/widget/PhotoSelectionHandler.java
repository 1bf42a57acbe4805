/*
 * Runs a photo selection that goes through the camera or the gallery and then a crop step. onClick
 * asks the subclass for a PhotoActionListener and shows the source dialog. The chosen option makes
 * a temp file name and starts a capture or pick intent through the subclass's startPhotoActivity,
 * tagged with a request code. The host must pass activity results to handlePhotoActivityResult.
 * That method turns a captured or picked image into a crop intent and, when the crop returns,
 * gives the cropped file path to onPhotoSelected. Later steps rebuild their paths from
 * getCurrentPhotoFile, not from the name first passed to startPhotoActivity.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.iflytek.musicsearching.util.PhotoUtils;

import java.io.File;

public abstract class PhotoSelectionHandler implements View.OnClickListener {

  /**
   * The three request codes tag the capture, pick and crop activities, so
   * handlePhotoActivityResult can tell which step has finished.
   */
  public static final int REQUEST_CODE_CAMERA_WITH_DATA = 1001;
  public static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1002;
  public static final int REQUEST_CODE_PHOTO_CUT_WITH_DATA = 1003;
  protected final Context mContext;
  /**
   * The last dialog shown by onClick. destroy dismisses it.
   */
  private Dialog mPopup;

  public PhotoSelectionHandler(final Context context) {
    mContext = context;
  }

  public void destroy() {
    if (mPopup != null) {
      mPopup.dismiss();
    }
  }

  // --------------------------------------------------------------
  // 点击时出现popup上传头像视图
  @Override
  public void onClick(final View v) {
    // When the subclass returns no listener, no dialog appears.
    final PhotoActionListener listener = getListener();
    if (listener != null) {
      mPopup = PhotoActionPopup.createPopup(mContext, listener);
      mPopup.show();
    }
  }

  /**
   * Returns true only when resultCode is RESULT_OK and the code is one of the three above;
   * anything else returns false so the caller can handle it. For example, RESULT_OK with 1001
   * leads to doCropPhoto, which starts a crop tagged 1003; its later RESULT_OK ends in
   * onPhotoSelected with the cropped path.
   */
  public boolean handlePhotoActivityResult(final int requestCode,
                                           final int resultCode,
                                           final Intent dataTake) {
    final PhotoActionListener listener = getListener();
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
        // Gallery result: the crop reads the returned content URI directly, so no camera file is
        // involved.
        if (dataTake != null) {
          Uri uri = dataTake.getData();
          
          Intent cropintent = new Intent("com.android.camera.action.CROP");  
          cropintent.setDataAndType(uri, "image/*");
          
          // The crop output path comes from the current file name, so the 1003 case below computes
          // the same path.
          String fileName = listener.getCurrentPhotoFile();
          String cropedPhotoPath = PhotoUtils.pathForCroppedPhoto(mContext, fileName);
          Uri cropUri = Uri.fromFile(new File(cropedPhotoPath));

          PhotoUtils.addGalleryIntentExtras(cropintent, cropUri, 320);

          startPhotoActivity(cropintent, REQUEST_CODE_PHOTO_CUT_WITH_DATA, fileName);
        } else {
          // 没有返回数据时按拍照结果处理
          doCropPhoto(listener.getCurrentPhotoFile());
        }
        break;
      case REQUEST_CODE_CAMERA_WITH_DATA:
        doCropPhoto(listener.getCurrentPhotoFile());
        break;
      // The crop has finished: the path is rebuilt the same way it was built when the crop was
      // started.
      case REQUEST_CODE_PHOTO_CUT_WITH_DATA:
        final String croppedPhotoPath = PhotoUtils.pathForCroppedPhoto(mContext,
            listener.getCurrentPhotoFile());
        listener.onPhotoSelected(croppedPhotoPath);
        break;
      default:
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * The camera wrote its image to pathForNewCameraPhoto(path), the target set in
   * getTakePhotoIntent. That file is scanned into the media store and then cropped into the
   * cropped-photo path. Any exception ends the flow without starting the crop.
   */
  private void doCropPhoto(String path) {
    try {
      final String photoOriginalPath = PhotoUtils.pathForNewCameraPhoto(path);
      final String cropedPhotoPath = PhotoUtils.pathForCroppedPhoto(mContext, path);
      // With a null MIME type the scanner infers the type from the file extension; no completion
      // callback is used.
      MediaScannerConnection.scanFile(mContext, new String[] { photoOriginalPath },
          new String[] { null }, null);
      Intent intent = getCropImageIntent(photoOriginalPath, cropedPhotoPath);
      startPhotoActivity(intent, REQUEST_CODE_PHOTO_CUT_WITH_DATA, path);
    } catch (Exception e) {}
  }

  // --------------------------------------------------------------
  // 启动照相
  private void startTakePhotoActivity(final String fileName) {
    // The file name is passed along so that a later handlePhotoActivityResult can find the camera
    // output.
    final Intent intent = getTakePhotoIntent(fileName);
    startPhotoActivity(intent, REQUEST_CODE_CAMERA_WITH_DATA, fileName);
  }

  // --------------------------------------------------------------
  // 启动相册
  private void startPickFromGalleryActivity(final String fileName) {
    // The pick intent ignores the file name; it is only forwarded to startPhotoActivity.
    final Intent intent = getPhotoPickIntent(fileName);
    startPhotoActivity(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA, fileName);
  }

  // --------------------------------------------------------------
  // 调用相册
  private Intent getPhotoPickIntent(final String fileName) {
    final Intent intent = new Intent(Intent.ACTION_PICK, null);
    intent.setType("image/*");
    return intent;
  }

  /**
   * The subclass decides how to launch the intent, for example from an activity or a fragment, and
   * may keep fileName for getCurrentPhotoFile.
   */
  protected abstract void startPhotoActivity(final Intent intent,
                                             final int requestCode,
                                             final String fileName);

  /**
   * Called by onClick and by every result; may return null only for onClick, which then shows
   * nothing.
   */
  public abstract PhotoActionListener getListener();

  /**
   * An inner, non-static class, so its dialog callbacks can reach the handler's private start
   * methods. Implementing Listener lets it be handed straight to PhotoActionPopup.
   */
  public abstract class PhotoActionListener implements Listener {

    public abstract String getCurrentPhotoFile();

    public abstract void onPhotoSelected(String path);

    @Override
    public void onTakePhotoChosen() {
      try {
        // A new temp name is made for each attempt. If no app handles the intent, the
        // ActivityNotFoundException is caught and nothing happens.
        final String fileName = PhotoUtils.generateTempPhotoFileName();
        startTakePhotoActivity(fileName);
      } catch (final ActivityNotFoundException e) {
      }
    }

    @Override
    public void onPickFromGalleryChosen() {
      try {
        final String fileName = PhotoUtils.generateTempPhotoFileName();
        // 打开有裁剪功能后这里把文件名传过去
        startPickFromGalleryActivity(fileName);
      } catch (final ActivityNotFoundException e) {
      }
    }

  }

  /**
   * The two dialog choices. PhotoActionPopup calls these from its buttons.
   */
  public interface Listener {

    void onTakePhotoChosen();

    void onPickFromGalleryChosen();
  }

  // --------------------------CUT-----------------------------------------------
  private Intent getCropImageIntent(String inFilePath, String outFilePath) {
    /**
     * 图片
     */
    Uri mFileUri = Uri.fromFile(new File(inFilePath));
    // The crop writes its result to this file URI rather than returning the bitmap in the intent.
    Uri mCropFileUri = Uri.fromFile(new File(outFilePath));
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(mFileUri, "image/*");
    PhotoUtils.addGalleryIntentExtras(intent, mCropFileUri, 320);
    return intent;
  }

  // ----------------------------相机参数---------------------------------------
  private static Intent getTakePhotoIntent(String fileName) {
    // EXTRA_OUTPUT makes the camera save the full image to this file. doCropPhoto later derives
    // the same path from the same file name.
    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
    final String photoOriginalPath = PhotoUtils.pathForNewCameraPhoto(fileName);
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
        Uri.fromFile(new File(photoOriginalPath)));
    return intent;
  }
}
