/*
 * Builds the dialogs that let the user pick a photo source. Each builder inflates a layout, wraps
 * it in a Dialog with the MyDialog style, and wires the image buttons so a tap calls the matching
 * listener method (when a listener was given) and then dismisses the dialog. createPopup is the
 * entry used by PhotoSelectionHandler and gives the two-choice dialog. createMVDialog adds a
 * continue-clip button and passes the content view to its listener once the dialog is on screen.
 * Neither builder shows the dialog, so callers must call show() themselves.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;

/**
 * 用户头像选择图片处理类
 * 
 */
public class PhotoActionPopup {

  public static final String TAG = "PhotoActionPopup"; 

  public static class CreateDialog {

    /**
     * Two-choice dialog for camera or gallery. A null listener is allowed; the buttons then only
     * close the dialog.
     */
    public static Dialog createDialog(
        final PhotoSelectionHandler.Listener listener, final Context context) {
      final View dlgView = LayoutInflater.from(context)
          .inflate(R.layout.dialog_select_photo_from_view, null);
      final Dialog dlg = new Dialog(context, R.style.MyDialog);

      ImageView mFrom_take_Photo = (ImageView) dlgView
          .findViewById(R.id.from_take_photo);
      mFrom_take_Photo.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (listener != null)
            listener.onTakePhotoChosen();
          // Dismissal runs after the listener call, so the dialog closes whether or not a listener
          // was given.
          dlg.dismiss();
        }
      });
      ImageView mFrom_Album = (ImageView) dlgView.findViewById(R.id.from_album);
      mFrom_Album.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (listener != null)
            listener.onPickFromGalleryChosen();
          dlg.dismiss();
        }
      });
      dlg.setContentView(dlgView);
      return dlg;
    }
    
    /**
     * Same camera and gallery buttons as createDialog, on a different layout, plus a continue-clip
     * button and a show callback for MVDlgListener.
     */
    public static Dialog createMVDialog(
        final MVDlgListener listener, final Context context, boolean hasCliped) {
      final View dlgView = LayoutInflater.from(context)
          .inflate(R.layout.dialog_mv_select_photo_from_view, null);
      final Dialog dlg = new Dialog(context, R.style.MyDialog);

      ImageView mFrom_take_Photo = (ImageView) dlgView
          .findViewById(R.id.from_take_photo);
      mFrom_take_Photo.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (listener != null)
            listener.onTakePhotoChosen();
          dlg.dismiss();
        }
      });
      ImageView mFrom_Album = (ImageView) dlgView.findViewById(R.id.from_album);
      mFrom_Album.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (listener != null)
            listener.onPickFromGalleryChosen();
          dlg.dismiss();
        }
      });
      
      // With hasCliped true the continue-clip button is made visible and the camera icon is
      // swapped for its white variant; otherwise both keep the state set in the layout.
      if (hasCliped) {
        dlgView.findViewById(R.id.mv_continue_clip).setVisibility(View.VISIBLE);
        mFrom_take_Photo.setImageResource(R.drawable.dialog_from_take_photo_white);
      }
      // The click handler is attached whether or not the button was made visible above.
      ImageView mContinueClip = (ImageView) dlgView.findViewById(R.id.mv_continue_clip);
      mContinueClip.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onContinueClip();
          }
          dlg.dismiss();
        }
      });
      
      // onShow fires only after the dialog is displayed and its views are attached, so the
      // listener gets a laid-out view it can adjust.
      dlg.setOnShowListener(new DialogInterface.OnShowListener() {
        
        @Override
        public void onShow(DialogInterface dialog) {
          if (listener != null) {
            listener.onDlgShowViewChange(dlgView);
          }
        }
      });
      dlg.setContentView(dlgView);
      return dlg;
    }

  }

  /**
   * Takes the context first, the reverse of createDialog's argument order, and returns the dialog
   * unshown.
   */
  public static Dialog createPopup(final Context context,
                                   final PhotoSelectionHandler.Listener listener) {
    return CreateDialog.createDialog(listener, context);
  }

  /**
   * Callbacks for the clip dialog. The first three mirror its buttons; onDlgShowViewChange
   * receives the inflated content view once the dialog is shown.
   */
  public interface MVDlgListener {
    void onTakePhotoChosen();
    void onPickFromGalleryChosen();
    void onContinueClip();
    void onDlgShowViewChange(View dlgView);
  }
}
