/*
 * Binds the user's MV items to list rows, choosing which controls show from each item's status
 * string and, for playable items, from its MvPlayingState. Taps are handled in the inner
 * ViewHolder, which plays, pauses or resumes through the shared MvPlayerCenter singleton. It
 * passes a callback that calls notifyDataSetChanged, so each player state change redraws every row
 * from its item's state. The adapter-wide fields isDelete and noWifiMvIdSelected are read only in
 * getView, so they take effect on the next refresh. Retry, update and delete actions cast
 * entitiesManager to MVInfoComponet.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.MvPlayerView;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.MVInfoComponet;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MVWorkAdapter extends AbsEntitiesAdapter<MVInfo>{

	/**
	 * When true, getView shows the delete button on every row and hides the send button. Only
	 * swtichDeleteModel changes it.
	 */
	private boolean isDelete = false;

	/**
	 * Holds the mvid of the one row that shows the mobile-network tip; the empty string means no
	 * row shows it. Because it lives on the adapter rather than on a row, selecting a second item
	 * moves the tip to that item.
	 */
	private String noWifiMvIdSelected = "";

	public MVWorkAdapter(Context mContext,IEntitiesManager<MVInfo> entitiesManager){
		super(mContext,entitiesManager);
	}

	/**
	 * Lets the host play an MV outside the list. Below API level 14, a play tap hands the item's
	 * url here instead of using the inline player, provided a listener is set.
	 */
	public interface OnPlayInViewListener{
		void OnPlayInViewClick(String url);
	}

	/**
	 * Receives the item when its send button is tapped.
	 */
	public interface OnSendWorkListener{
		void OnShareToFriends(MVInfo mvInfo);
	}

	/**
	 * 切换编辑删除MV模式
	 *
	 * @return
	 */
	public boolean swtichDeleteModel() {
		// Rows read this flag only in getView, so the refresh is what switches the buttons over.
		isDelete = !isDelete;
		notifyDataSetChanged();
		return isDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is cached as the view's tag, so recycled rows skip inflation and view
		// injection.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_mv_work_layout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		MVInfo entity  = getItem(position);
		// Every clickable child gets the current item as its tag on each bind. The click handlers
		// read the item back from the tapped view, so a recycled row always acts on the item it
		// now shows.
		viewHolder.mPlayBtn.setTag(entity);
		viewHolder.mMvSendBtn.setTag(entity);
		viewHolder.mConformBtn.setTag(entity);
		viewHolder.mSurfaceLayout.setTag(entity);
		viewHolder.mMvTitle.setText(entity.name);
		viewHolder.mDate.setText(TimestampUtil.getDateTimeInfo(entity.createdtime));
		if (isDelete) {
			viewHolder.mMvSendBtn.setVisibility(View.GONE);
			viewHolder.mDeleteMvBtn.setTag(entity);
			viewHolder.mDeleteMvBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDeleteMvBtn.setVisibility(View.GONE);
			// Outside delete mode, the send button appears only for status "1", the same status
			// that gets the playback controls below.
			if (entity.status.equals("1")) {
				viewHolder.mMvSendBtn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mMvSendBtn.setVisibility(View.GONE);
			}
		}
		if(entity.status.equals("1")){
			viewHolder.mErrorDesLayout.setVisibility(View.GONE);
			viewHolder.updatePlayStatus(entity);
		}else if(entity.status.equals("3") || entity.status.equals("0")){
			viewHolder.mErrorDesLayout.setVisibility(View.VISIBLE);
			viewHolder.mUpdateTip.setTag(entity);
			viewHolder.mRetryTip.setVisibility(View.GONE);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.GONE);
			viewHolder.mMVSurfaceView.setVisibility(View.GONE);
			if (entity.isUpdateStatus) {
				viewHolder.mUpdateTip.setVisibility(View.GONE);
				viewHolder.mPlayBtn.setVisibility(View.VISIBLE);
				viewHolder.mPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_loading);
				viewHolder.mPlayBtn.startAnimation();
			}else {
				viewHolder.mPlayBtn.setVisibility(View.GONE);
				viewHolder.mUpdateTip.setVisibility(View.VISIBLE);
			}
		}else if(entity.status.equals("2")){
			viewHolder.mErrorDesLayout.setVisibility(View.VISIBLE);
			viewHolder.mUpdateTip.setVisibility(View.GONE);
			viewHolder.mRetryTip.setVisibility(View.VISIBLE);
			viewHolder.mRetryTip.setTag(entity);
			viewHolder.mPlayBtn.setVisibility(View.GONE);
			viewHolder.mMVSurfaceView.setVisibility(View.GONE);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.GONE);
			updateRetryInfo(viewHolder.mRetryTip);
		}

		// Only the row whose mvid equals noWifiMvIdSelected shows the tip; an empty selection
		// matches no row.
		if (StringUtil.isNotBlank(noWifiMvIdSelected) && noWifiMvIdSelected.equals(entity.mvid)) {
			viewHolder.mPhoneNetworkTipView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mPhoneNetworkTipView.setVisibility(View.GONE);
		}

		// The image view's tag remembers the last preview URL loaded into it. Rebinding the same
		// item, for example on each refresh from the player callback, therefore does not restart
		// the image load, while a recycled row with a different preurl reloads.
		Object picTag = viewHolder.mVideoPicture.getTag();
		if (picTag == null || !((String)picTag).equals(entity.preurl)) {
			ImageLoader.getInstance().displayImage(entity.preurl, viewHolder.mVideoPicture);
			viewHolder.mVideoPicture.setTag(entity.preurl);
		}
		return convertView;
	}

	private OnSendWorkListener mOnSendWorkListener;

	public void setOnSendWorkListener(OnSendWorkListener l){
		mOnSendWorkListener = l;
	}

	/**
	 * Builds the fixed retry message with a clickable, underlined span over characters 8 to 12,
	 * which are its last four characters. LinkMovementMethod is what lets the TextView pass taps
	 * on to that span.
	 */
	private void updateRetryInfo(TextView mRetryTip) {
		String error = "不知怎么出错了，重新加工";
		SpannableStringBuilder style = new SpannableStringBuilder(error);
		TextViewURLSpan myURLSpan = new TextViewURLSpan();
		style.setSpan(myURLSpan, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRetryTip.setText(style);
		mRetryTip.setMovementMethod(LinkMovementMethod.getInstance()); //设置允许触发点击响应

	}

	/**
	 * updateDrawState sets the colour and underline. A tap reads the MVInfo stored as the
	 * TextView's tag in getView and asks the MVInfoComponet to retry adding it.
	 */
	private class TextViewURLSpan extends ClickableSpan{
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.retry_text_color));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			MVInfo mvInfo = (MVInfo) widget.getTag();
			((MVInfoComponet)entitiesManager).retryAddMv(mvInfo);
		}
	}

	private OnPlayInViewListener mOnPlayInViewListener;
	public void setOnPlayInSingleView(OnPlayInViewListener l){
		mOnPlayInViewListener = l;
	}


	/**
	 * Holds the injected child views of one row and handles their clicks. The handlers write the
	 * adapter's fields, so state they change affects every row.
	 */
	class ViewHolder{

		@ViewInject(R.id.mv_title)
		TextView mMvTitle;

		@ViewInject(R.id.mv_date)
		TextView mDate;

		@ViewInject(R.id.mv_send_btn)
		Button mMvSendBtn;

		@ViewInject(R.id.play_btn)
		PlayStateImageView mPlayBtn;

		@ViewInject(R.id.delete_item_btn)
		Button mDeleteMvBtn;

		@ViewInject(R.id.error_tip_layout)
		View mErrorDesLayout;

		@ViewInject(R.id.update_btn)
		TextView mUpdateTip;

		@ViewInject(R.id.retry_btn)
		TextView mRetryTip;

		@ViewInject(R.id.mv_player_view)
		MvPlayerView mMVSurfaceView;

		@ViewInject(R.id.surface_layout)
		View mSurfaceLayout;

		@ViewInject(R.id.video_picture)
		ImageView mVideoPicture;

		@ViewInject(R.id.player_seek_layout)
		View mPlayerSeekBarLayout;

		@ViewInject(R.id.player_time)
		TextView mPlayerTime;

		@ViewInject(R.id.total_time)
		TextView mTotalTime;

		@ViewInject(R.id.video_seekbar)
		SeekBar mMvProgressBar;

		@ViewInject(R.id.phone_network_tip_layout)
		View mPhoneNetworkTipView;

		@ViewInject(R.id.continue_btn)
		Button mConformBtn;

		/**
		 * Injection has to run first, because attaching the seekbar listener and resizing the
		 * layout both use the injected fields.
		 */
		public ViewHolder(View view){
			ViewUtils.inject(this,view);
			mMvProgressBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
			initSurfaceLayout();
		}

		/**
		 * Sizes the player area to the screen width minus 20 dp, with a 16:9 height. On a 1080 px
		 * wide screen at density 3, 20 dp is 60 px, giving 1020 px wide and 1020*9/16 = 573 px
		 * high after integer division.
		 */
		private void initSurfaceLayout(){
			ViewGroup.LayoutParams lp = mSurfaceLayout.getLayoutParams();
			lp.width = PhoneUtil.getScreenWidth() - DensityUtils.dp2px(mContext, 20.0F);
			lp.height = lp.width * 9 / 16;
			mSurfaceLayout.setLayoutParams(lp);
		}



		private void updatePlayStatus(MVInfo entity){
			MvPlayingState state = entity.getMvPlayState();
			// Rebuilds the row from the player state code kept on the item; WAITING also hands this
			// row's surface view to the shared player, so only rows in that state claim it.
			switch(state.getCurrentState()){
				// STOP shows the preview picture and play icon, hides the surface and clears the
				// buffered progress.
				case MvPlayingState.STOP:
					mVideoPicture.setVisibility(View.VISIBLE);
					mMVSurfaceView.setVisibility(View.GONE);
					mPlayerSeekBarLayout.setVisibility(View.GONE);
					mMvProgressBar.setSecondaryProgress(0);
					mPlayBtn.clearAnimation();
					mPlayBtn.setVisibility(View.VISIBLE);
					mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);

					break;
				case MvPlayingState.PLAYING:
					mVideoPicture.setVisibility(View.GONE);
					mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
					mMvProgressBar.setProgress(state.getPlayProgress());
					mMvProgressBar.setSecondaryProgress(state.getBufferingProgress());
					mPlayBtn.setVisibility(View.GONE);
					mMVSurfaceView.setVisibility(View.VISIBLE);
					mPlayerTime.setVisibility(View.VISIBLE);
					mPlayerTime.setText(state.getPlayerTimeLabel());
					mTotalTime.setText(state.getTotalTimeLabel());

					break;
				case MvPlayingState.PAUSE:
					mPlayBtn.clearAnimation();
					mPlayBtn.setVisibility(View.VISIBLE);
					mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);
					mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
					mMvProgressBar.setProgress(state.getPlayProgress());
					mMvProgressBar.setSecondaryProgress(state.getBufferingProgress());
					mVideoPicture.setVisibility(View.GONE);
					mMVSurfaceView.setVisibility(View.VISIBLE);
					mPlayerTime.setText(state.getPlayerTimeLabel());
					mTotalTime.setText(state.getTotalTimeLabel());

					break;
				case MvPlayingState.WAITING:
					mMVSurfaceView.setVisibility(View.VISIBLE);
					mPlayerSeekBarLayout.setVisibility(View.GONE);
					mPlayBtn.setVisibility(View.VISIBLE);
					mVideoPicture.setVisibility(View.VISIBLE);
					mPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_loading);
					mPlayBtn.startAnimation();
					MvPlayerCenter.gloablInstance().playInSurfaceView(mMVSurfaceView);
					break;
				// Unlike WAITING, LOADING shows the seekbar with the current progress, hides the
				// preview and does not hand the surface to the player again.
				case MvPlayingState.LOADING:
					mMVSurfaceView.setVisibility(View.VISIBLE);
					mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
					mMvProgressBar.setProgress(state.getPlayProgress());
					mMvProgressBar.setSecondaryProgress(state.getBufferingProgress());
					mPlayBtn.setVisibility(View.VISIBLE);
					mVideoPicture.setVisibility(View.GONE);
					mPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_loading);
					mPlayBtn.startAnimation();
					break;
				default:
					break;
			}
		}


		/**
		 * Passed to the shared player with each playOrPause. Any state change redraws the whole
		 * list, and updatePlayStatus rebuilds each row from its item's MvPlayingState.
		 */
		private MvPlayerCenter.IMvPlayStateCallBack callBack = new MvPlayerCenter.IMvPlayStateCallBack() {
			@Override
			public void onPlayStateChange() {
				notifyDataSetChanged();
			}
		};

		/**
		 * The play button and the surface area both route to updateOrPlayEntity, so tapping
		 * anywhere on the video toggles playback.
		 */
		@OnClick(R.id.play_btn)
		private void OnPlayClick(View view){

			MVInfo entity = (MVInfo) view.getTag();
			updateOrPlayEntity(entity);
		}

		@OnClick(R.id.surface_layout)
		private void OnPlayerViewClick(View view){
			MVInfo entity = (MVInfo) view.getTag();
			updateOrPlayEntity(entity);
		}

		@OnClick(R.id.update_btn)
		private void OnPlayUpdate(View view){
			MVInfo entity = (MVInfo) view.getTag();
			// Only statuses "0" and "3" start an update. The refresh then shows the loading
			// indicator if updateByMvInfo has set isUpdateStatus.
			if (entity.status.equals("0") || entity.status.equals("3")) {
				MVInfoComponet component = (MVInfoComponet) entitiesManager;
				component.updateByMvInfo(entity);
				notifyDataSetChanged();
			}
		}

		/**
		 * Logs the tap, then acts only on status "1" items. With no connection, a toast warns when
		 * the state reports isNearBuffer; otherwise playOrPause still runs. On a mobile network, a
		 * stopped item does not play: its mvid is recorded so getView shows the confirm tip, and
		 * continue_btn starts it later. Otherwise, a paused item first gets its surface reset to
		 * this row's view before playOrPause resumes it.
		 */
		private void updateOrPlayEntity(MVInfo entity){
			EventLogUtil.onEvent("play_mymv","mvid",entity.mvid);
			if(entity.status.equals("1")){
				if(!NetWorkUtil.isNetWorkConnect()){
					if(entity.getMvPlayState().isNearBuffer()){
						ToastFactory.showWarnToast(ResourceUtil.getString(R.string.connect_error));
					}else {
						MvPlayerCenter.gloablInstance().playOrPause(callBack,entity);
					}
				} else {
					if (NetWorkUtil.isMobileNetActive() && entity.getMvPlayState().getCurrentState() == MvPlayingState.STOP) {
						mPhoneNetworkTipView.setVisibility(View.VISIBLE);
						noWifiMvIdSelected = entity.mvid;
						notifyDataSetChanged();
					} else {
						if (entity.getMvPlayState().getCurrentState() == MvPlayingState.PAUSE) {
							MvPlayerCenter.gloablInstance().resetSurface(mMVSurfaceView);
						}
						noWifiMvIdSelected = "";
						// Below API level 14 with a listener set, playback is handed to the host
						// with the item's url. Without a listener, the inline player is used even
						// on old versions.
						if(Build.VERSION.SDK_INT < 14 && mOnPlayInViewListener != null){
							mOnPlayInViewListener.OnPlayInViewClick(entity.url);
						}else{
							MvPlayerCenter.gloablInstance().playOrPause(callBack, entity);
						}
					}
				}
			}
		}


		/**
		 * Runs after the user accepts playing over the mobile network. It repeats the play branch
		 * of updateOrPlayEntity without the network checks and clears the selection, so no row
		 * keeps the tip.
		 */
		@OnClick(R.id.continue_btn)
		private void OnConformPlay(View view) {
			mPhoneNetworkTipView.setVisibility(View.GONE);
			MVInfo entity = (MVInfo) view.getTag();
			if (entity.getMvPlayState().getCurrentState() == MvPlayingState.PAUSE) {
				MvPlayerCenter.gloablInstance().resetSurface(mMVSurfaceView);
			}
			noWifiMvIdSelected = "";
			if(Build.VERSION.SDK_INT < 14 && mOnPlayInViewListener != null){
				mOnPlayInViewListener.OnPlayInViewClick(entity.url);
			}else{
				MvPlayerCenter.gloablInstance().playOrPause(callBack, entity);
			}
		}

		@OnClick(R.id.mv_send_btn)
		private void OnMadeMv(View view){
			MVInfo entity = (MVInfo) view.getTag();
			EventLogUtil.onEvent("order_mymv","mvid",entity.mvid);
			if(mOnSendWorkListener != null){
				mOnSendWorkListener.OnShareToFriends(entity);
			}
		}

		@OnClick(R.id.delete_item_btn)
		private void OnMvInfoDelete(View view){
			// The shared player is stopped first unless it is already stopped, so playback does
			// not continue while the item is removed. Deletion then goes through MVInfoComponet,
			// and a loading dialog is shown.
			MVInfo entity = (MVInfo) view.getTag();
			EventLogUtil.onEvent("click_mymv_delete","mvid",entity.mvid);
			if(!MvPlayerCenter.gloablInstance().isStoped()){
				MvPlayerCenter.gloablInstance().stop();
			}
			((MVInfoComponet)entitiesManager).deleteMvInfo(entity);
			DialogFactory.createLoadingDlg(mContext, "删除中...", true).show();
		}


		/*进度条相关处理逻辑*/

		private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are forwarded as seeks. updatePlayStatus sets the progress in
				// code on every refresh, and those calls arrive with fromUser false.
				if(fromUser){
					MvPlayerCenter.gloablInstance().seekProgress(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
	}

}
