/*
 * Shows an MV template with a photo overlay for each avatar slot, lets the user fill slots with
 * camera or gallery photos, and uploads the result. onActivityCreated restores MVPhotoHelper
 * state, gets the controller, sets up the display view and starts the template download; on
 * success the template image becomes the background and refreshView lays out one overlay per
 * avatar. Tapping a slot stores its index on the controller and opens the photo popup. The camera
 * or gallery result goes through onActivityResult to startClip, which hands the path to the
 * controller and asks the activity to open the crop screen. Confirm requires at least one saved
 * crop, writes a screenshot and starts the upload, whose callbacks drive loading dialogs.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.MakeMVActivity;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.PhotoActionPopup;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.app.widget.TouchDisplayView;
import com.iflytek.musicsearching.componet.MVPhotoHelper;
import com.iflytek.musicsearching.componet.MakeMVController;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.image.BitmapUtils;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class MakeMVPreviewFragment extends BaseFragment {

	@ViewInject(R.id.mv_preview_title)
	private TextView mv_preview_title;

	@ViewInject(R.id.mv_preview_confirm)
	private ImageView mv_preview_confirm;

	@ViewInject(R.id.mv_preview_last_step)
	private ImageView mv_preview_last_step;

	@ViewInject(R.id.mv_displayview)
	private TouchDisplayView mv_displayview;

	/**
	 * Placeholder masks for unfilled slots. They are decoded lazily, reused, and decoded again if
	 * found recycled.
	 */
	private Bitmap maleMask;

	private Bitmap femaleMask;

	/**
	 * Becomes true once refreshView sees any clipped avatar and is never reset, so from then on
	 * back press asks before discarding the work.
	 */
	private boolean isShowConfirmDlg = false;

	/**
	 * The photo popup is built on first use and reused for every later slot tap.
	 */
	private Dialog dlg;
	private MakeMVController mmController;
	private TemplateDownloadCallBack templateDownloadCallBack;
	private UploadCallBack uploadCallBack;
	private MVPhotoPopupListener popUpListener;

	public static MakeMVPreviewFragment newInstance(Bundle bundle) {
		MakeMVPreviewFragment makeMVPreFragment = new MakeMVPreviewFragment();
		makeMVPreFragment.setArguments(bundle);
		return makeMVPreFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with MVPhotoHelper.save in onSaveInstanceState, so state held by the helper, such
		// as the temporary capture path read in onActivityResult, is restored before anything uses
		// it.
		MVPhotoHelper.restore(savedInstanceState);
		initComponent();
		initView();

		// The download starts only after initComponent has created the callback it reports to.
		mmController.downloadTemplate(templateDownloadCallBack);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_makemv_preview,
				container, false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MVPhotoHelper.save(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mv_displayview.release();
	}

	private void initComponent() {
		mmController = ((MakeMVActivity) getActivity()).getMmController();
		templateDownloadCallBack = new TemplateDownloadCallBack();
		uploadCallBack = new UploadCallBack();
	}

	private void initView() {
		mv_preview_title.setText(mmController.getMVTemplate().name);
		// Confirm starts unselected; refreshView selects it once any avatar has been clipped.
		mv_preview_confirm.setSelected(false);
		mv_displayview.init(new TouchDisplayView.Config(PhoneUtil.getScreenWidth(), PhoneUtil.getScreenHeight(), true));
		mv_displayview.setOnClickCallback(new TouchDisplayView.OnClickCallback() {
					@Override
					public void onClickItem(int index) {
						EventLogUtil.onEvent("click_mvpre_head_icon", "templateid", mmController.getMVTemplate().templateid, "avatarno", String.valueOf(index));
						OnSelectPhotoClick(index);
					}
				});
	}

	private void loadSuccess(String templateFile) {
		Bitmap maskBmp = BitmapFactory.decodeFile(templateFile);
		Bitmap defaultItem = BitmapFactory.decodeResource(getResources(),R.drawable.displaymask);
		// The downloaded template image is the background, and the bundled displaymask drawable is
		// passed as the default item.
		mv_displayview.setMaskBackgroud(maskBmp, defaultItem);
		refreshView();
	}

	@OnClick(R.id.mv_preview_last_step)
	private void onClickLastStep(View v) {
		getActivity().onBackPressed();
	}

	@OnClick(R.id.mv_preview_confirm)
	private void onClickConfirm(View v) {
		if(mmController != null && mmController.getMVTemplate() != null) {
			EventLogUtil.onEvent("upload_mv", "templateid", mmController.getMVTemplate().templateid);
		}
		boolean canUpload = false;
		// Upload is allowed when at least one avatar has a non-blank after-clip path whose file
		// exists. For example, with three slots and only the second one cropped, canUpload becomes
		// true.
		for (MVTemplate.Avatar avatar : mmController.getMVTemplate().avatars) {
			if (StringUtil.isNotBlank(avatar.pathAfterClip)
					&& new File(avatar.pathAfterClip).exists()) {
				canUpload = true;
				break;
			}
		}

		if (!canUpload) {
			ToastUtil.toast("先去换个头像吧");
			mv_displayview.vibrateShader();
		} else {
			// 在上传前，进行截屏
			// 缩小到640*360
			Bitmap screenShot = mv_displayview.getScreenShot(640, 360);
			// The screenshot is saved only when one was produced; the upload starts whether or not
			// it was written.
			if (screenShot != null) {
				BitmapUtils.saveBitmap(screenShot, Bitmap.CompressFormat.JPEG, 90, mmController.getUserMakeScreenShot());
			}

			mmController.startMakeMV(uploadCallBack, 3);
		}
	}

	public void OnSelectPhotoClick(int item) {
		if (popUpListener == null) {
			popUpListener = new MVPhotoPopupListener();
		}

		if (dlg == null) {
			dlg = PhotoActionPopup.CreateDialog.createMVDialog(popUpListener,
					getActivity(), false);
		}
		
		// The controller remembers the tapped slot before the popup opens, so the later crop
		// applies to that slot.
		mmController.setCurrentLayItem(item);
		dlg.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; super is called in every case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001: {
				Uri uri = data.getData();
				if (uri != null && getActivity() instanceof MakeMVActivity) {
					// 获取相册照片绝对路径
					String path = MVPhotoHelper.getAlbumFilePathFromUri(uri, getActivity());
					startClip(path);
				}
				break;
			}
			case 1002:
				if (getActivity() instanceof MakeMVActivity) {
					// 获取临时拍照保存的绝对路径
					String path = MVPhotoHelper.tempCapturePath;
					startClip(path);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startClip(String path) {
		File file = new File(path);
		// Requires an existing, non-empty file, so a zero-byte capture is rejected with a toast
		// and a log line instead of opening the crop screen.
		if(file.exists() && file.length() > 0){
		mmController.setHeadbeforeClip(path);
		((MakeMVActivity) getActivity()).startMVClip(false);
		}else {
			ToastFactory.showLongWarnToast("图片文件不存在!");
			MakeMVController.logger.e("图片文件不存在，path = " + path);
		}
	}

	public void refreshView() {
		// Overlays are rebuilt from scratch on every refresh, so calling it again after a crop
		// does not stack duplicates.
		mv_displayview.clearOverlayItems();
		boolean enableConfirm = false;
		for (int i = 0; i < mmController.getMVTemplate().avatars.size(); i++) {
			MVTemplate.Avatar avatar = mmController.getMVTemplate().avatars.get(i);
			Bitmap clipBitmap = getBitmap(avatar);
			// Geometry fields are strings parsed with a fallback of 0, so a missing or non-numeric
			// xpixel such as "abc" places the overlay at x = 0.
			mv_displayview.addOverlayItem(clipBitmap,
					StringUtil.getIntegerFromStr(avatar.xpixel, 0),
					StringUtil.getIntegerFromStr(avatar.ypixel, 0),
					StringUtil.getIntegerFromStr(avatar.width, 0),
					StringUtil.getIntegerFromStr(avatar.height, 0),
					StringUtil.getIntegerFromStr(avatar.angle, 0));

			if (avatar.hasCliped()) {
				enableConfirm = true;
				isShowConfirmDlg = true;
			}

		}

		mv_preview_confirm.setSelected(enableConfirm);
	}

	private Bitmap getBitmap(MVTemplate.Avatar avatar) {
		Bitmap clipBitmap = avatar.getClipBitmap();
		// Slots without a crop show a placeholder. Any sex value other than "2", including null,
		// gets the male mask.
		if (clipBitmap == null) {
			if (StringUtil.equals(avatar.sex, "2")) {// 女性
				if (femaleMask == null || femaleMask.isRecycled()) {
					femaleMask = BitmapFactory.decodeResource(getResources(),
							R.drawable.displaymask_f);
				}
				clipBitmap = femaleMask;
			} else {// 男和默认情况都加载男 ^-^
				if (maleMask == null || maleMask.isRecycled()) {
					maleMask = BitmapFactory.decodeResource(getResources(),
							R.drawable.displaymask);
				}
				clipBitmap = maleMask;
			}
		}
		return clipBitmap;
	}

	@Override
	public boolean onBackPress() {
		EventLogUtil.onEvent("click_mvpre_back");
		boolean handled = false;
		// With nothing clipped, false is returned so the back press is handled elsewhere.
		// Otherwise a give-up dialog consumes it and finishes the activity only on confirmation.
		if (isShowConfirmDlg) {
			DialogFactory
					.create(DialogFactory.DialogType.GIVE_UP, getActivity(), "确认放弃本次制作？",
							new DialogFactory.DialogListener() {
								@Override
								public void onClickResult() {
									getActivity().finish();
								}
							}).show();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the DialogFactory dialog and the photo popup when the fragment is destroyed.
		DialogFactory.dismiss();
		if(dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	/**
	 * The request codes match onActivityResult: 1002 for the camera, whose output path is read
	 * from MVPhotoHelper.tempCapturePath, and 1001 for the gallery, whose Uri is resolved to a
	 * file path.
	 */
	public class MVPhotoPopupListener implements PhotoActionPopup.MVDlgListener {
		@Override
		public void onTakePhotoChosen() {
			startActivityForResult(MVPhotoHelper.getCameraIntent(),
					1002);
		}

		@Override
		public void onPickFromGalleryChosen() {
			startActivityForResult(MVPhotoHelper.getAlbumIntent(),
					1001);
		}

		@Override
		public void onContinueClip() {
			if (getActivity() instanceof MakeMVActivity) {
				// 点击了确认继续裁剪的地方
				// 将已裁剪确认过的图片路径放入待裁剪图片的路径中
				mmController.getMVTemplate().getNeedClipAvatar().pathBeforeClip = mmController.getMVTemplate().getNeedClipAvatar().pathBeforeClipConfirm;
				((MakeMVActivity) getActivity()).startMVClip(true);
			}
		}

		@Override
		public void onDlgShowViewChange(View v) {
			// The continue-cropping option is shown only when the current slot already has a crop,
			// and the camera icon switches colour to match.
			if(mmController.getMVTemplate().getNeedClipAvatar().hasCliped()) {
				v.findViewById(R.id.mv_continue_clip).setVisibility(View.VISIBLE);
				((ImageView)v.findViewById(R.id.from_take_photo)).setImageResource(R.drawable.dialog_from_take_photo_white);
			}else {
				v.findViewById(R.id.mv_continue_clip).setVisibility(View.GONE);
				((ImageView)v.findViewById(R.id.from_take_photo)).setImageResource(R.drawable.dialog_from_take_photo_yellow);
			}
		}
	}

	/**
	 * onStart shows a cancellable loading dialog. Cancelling it stops the download and finishes
	 * the activity, because the preview cannot work without the template.
	 */
	public class TemplateDownloadCallBack implements MakeMVController.LoadTempListener {
		@Override
		public void onLoading(long total, long current) {
		}

		@Override
		public void onSuccess(File tmpFile) {
			DialogFactory.dismiss();
			loadSuccess(tmpFile.getAbsolutePath());
		}

		@Override
		public void onFailure(String msg) {
			DialogFactory.dismiss();
			ToastFactory.showWarnToast(msg);
			// After a failed template download, the confirm button is hidden, so no upload can be
			// started from this screen.
			mv_preview_confirm.setVisibility(View.GONE);
		}

		@Override
		public void onStart() {
			Dialog downloadDlg = DialogFactory.createLoadingDlg(getActivity(),
					"", true);
			downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mmController.stopDownloadTemplate();
					getActivity().finish();
				}
			});
			downloadDlg.show();
		}
	}

	public class UploadCallBack implements MakeMVController.UploadMVListener {
		@Override
		public void onUploading(long total, long current) {

		}

		@Override
		public void onSuccess(MVInfo mvInfo) {
			DialogFactory.dismiss();
			// Opens the finished work page for the returned MVInfo, then closes this activity if
			// the fragment is still attached.
			ActivityJumper.startMyMvWork(MakeMVPreviewFragment.this, mvInfo);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void onStart() {
			Dialog uploadDlg = DialogFactory.createLoadingDlg(getActivity(),
					"正在上传", true);
			uploadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mmController.stopMakeMV();
				}
			});
			uploadDlg.show();
		}

		@Override
		public void onFailure(String msg) {
			DialogFactory.dismiss();
			ToastFactory.showLongWarnToast(msg);
			// After a failed upload, the confirm button shows a retry image and stays enabled, so
			// tapping it runs the same upload path again.
			mv_preview_confirm.setImageResource(R.drawable.mv_upload_retry);
		}
	}
}
