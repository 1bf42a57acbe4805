/*
 * Binds each MVTemplate to a list row showing a title, a person-count label, an optional fee flag,
 * a tag icon, a cover picture and an inline video area whose widgets follow the entity's
 * MvPlayingState. Row taps go through the ViewHolder to the shared MvPlayerCenter instance, whose
 * state callback calls notifyDataSetChanged so getView redraws every row from the new states. On a
 * mobile network, a first play from STOP is held back: the template id goes into
 * noWifiMvIdSelected, the redraw shows a tip on that row, and its continue button starts playback.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.MvPlayerView;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MVTemplateAdapter extends AbsEntitiesAdapter<MVTemplate> {

	// 使用移动网络时，点击状态的mv id
	private String noWifiMvIdSelected = "";
	/**
	 * Created once in the constructor and reused for the tag icon of every row.
	 */
	private DisplayImageOptions displayIconOptions;

	public MVTemplateAdapter(Context context,
			IEntitiesManager<MVTemplate> entitiesManager) {
		super(context, entitiesManager);
		displayIconOptions = DisplayImageOptions.createSimple();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as a tag, so injection and surface sizing
		// run only when a view is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_mv_template, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MVTemplate entity = getItem(position);
		// Holders are reused across positions, so each clickable view stores the current entity as
		// its tag, and the click handlers read the entity from the clicked view.
		viewHolder.mPlayBtn.setTag(entity);
		viewHolder.mMvSendBtn.setTag(entity);
		viewHolder.mConformBtn.setTag(entity);
		viewHolder.mSurfaceLayout.setTag(entity);
		viewHolder.mMvTitle.setText(entity.name);
		// A personnum of "1" gives the single-person label; any other value, e.g. "3", gives
		// "3人版".
		if (entity.personnum.equals("1")) {
			viewHolder.mNumberTag.setText("单人版");
		} else {
			viewHolder.mNumberTag.setText(entity.personnum + "人版");
		}
		// 显示收费的tag
		if (Boolean.valueOf(CommonConfig.getConfig("fee_switch"))
				&& "1".equals(entity.feestatus)
				&& "1".equals(CommonConfig.getConfig("fee_range"))) {
			// The flag needs all three checks: fee_switch parsing as true (Boolean.valueOf gives
			// false for anything but "true", ignoring case), feestatus "1" and fee_range "1".
			viewHolder.mMvVipFlag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mMvVipFlag.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(entity.tag, viewHolder.mMvTag,
				displayIconOptions);

		MvPlayingState lastState = entity.getMvPlayState();
		// Every widget a state can change is set here for the current entity, because a recycled
		// view still shows the previous entity's state.
		switch (lastState.getCurrentState()) {
		// 没有播放
		case MvPlayingState.STOP:
			// STOP restores the cover picture and clears the buffering bar left from an earlier
			// state.
			viewHolder.mVideoPicture.setVisibility(View.VISIBLE);
			viewHolder.mMVPlayerView.setVisibility(View.GONE);
			viewHolder.mMvProgressBar.setSecondaryProgress(0);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.GONE);
			viewHolder.mPlayBtn.clearAnimation();
			viewHolder.mPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);
			break;
		// 下载中，但还未开始播放
		case MvPlayingState.WAITING:
			// On every redraw of a waiting row, its current MvPlayerView is passed to the shared
			// player through playInSurfaceView.
			viewHolder.mMVPlayerView.setVisibility(View.VISIBLE);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.GONE);
			viewHolder.mPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.mVideoPicture.setVisibility(View.VISIBLE);
			viewHolder.mPlayBtn
					.setBackgroundResource(R.drawable.anchor_gallery_loading);
			viewHolder.mPlayBtn.startAnimation();
			MvPlayerCenter.gloablInstance().playInSurfaceView(
					viewHolder.mMVPlayerView);
			break;
		// 暂停
		case MvPlayingState.PAUSE:
			// PAUSE keeps the seek layout with the saved play and buffer progress and shows the
			// static play icon.
			viewHolder.mPlayBtn.clearAnimation();
			viewHolder.mPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
			viewHolder.mMvProgressBar.setProgress(lastState.getPlayProgress());
			viewHolder.mMvProgressBar.setSecondaryProgress(lastState
					.getBufferingProgress());
			viewHolder.mVideoPicture.setVisibility(View.GONE);
			viewHolder.mMVPlayerView.setVisibility(View.VISIBLE);
			viewHolder.mPlayerTime.setText(lastState.getPlayerTimeLabel());
			viewHolder.mTotalTime.setText(lastState.getTotalTimeLabel());
			break;
		// 正在播放
		case MvPlayingState.PLAYING:
			viewHolder.mPlayBtn.setVisibility(View.GONE);
			viewHolder.mVideoPicture.setVisibility(View.GONE);
			viewHolder.mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
			viewHolder.mMvProgressBar.setProgress(lastState.getPlayProgress());
			viewHolder.mMvProgressBar.setSecondaryProgress(lastState
					.getBufferingProgress());
			viewHolder.mMVPlayerView.setVisibility(View.VISIBLE);
			viewHolder.mPlayerTime.setText(lastState.getPlayerTimeLabel());
			viewHolder.mTotalTime.setText(lastState.getTotalTimeLabel());
			break;
		// 缓冲中，未播放
		case MvPlayingState.LOADING:
			// Unlike the other states, LOADING sets the visibility of the seek bar and time label
			// directly rather than of their enclosing layout.
			viewHolder.mMVPlayerView.setVisibility(View.VISIBLE);
			viewHolder.mMvProgressBar.setVisibility(View.VISIBLE);
			viewHolder.mMvProgressBar.setProgress(lastState.getPlayProgress());
			viewHolder.mMvProgressBar.setSecondaryProgress(lastState
					.getBufferingProgress());
			viewHolder.mPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.mVideoPicture.setVisibility(View.GONE);
			viewHolder.mPlayerTime.setVisibility(View.VISIBLE);
			viewHolder.mPlayBtn
					.setBackgroundResource(R.drawable.anchor_gallery_loading);
			viewHolder.mPlayBtn.startAnimation();
			break;
		}

		// The tip appears only on the row whose templateid matches; an empty id matches no row.
		if (StringUtil.isNotBlank(noWifiMvIdSelected)
				&& noWifiMvIdSelected.equals(entity.templateid)) {
			viewHolder.mPhoneNetworkTipView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mPhoneNetworkTipView.setVisibility(View.GONE);
		}
		// 防止重复加载同等图片
		Object object = viewHolder.mVideoPicture.getTag();
		// The URL is kept as the picture's tag, so redraws triggered by state callbacks skip
		// reloading the same image; a recycled view showing another URL loads the new one.
		if (object == null || !((String) object).equals(entity.videopicurl)) {
			ImageLoader.getInstance().displayImage(entity.videopicurl,
					viewHolder.mVideoPicture);
			viewHolder.mVideoPicture.setTag(entity.videopicurl);
		}

		return convertView;
	}

	/**
	 * Inner class, so its handlers read and write the adapter's noWifiMvIdSelected and listeners.
	 */
	class ViewHolder {
		@ViewInject(R.id.mv_title)
		TextView mMvTitle;
		@ViewInject(R.id.mv_number_tag)
		TextView mNumberTag;
		@ViewInject(R.id.mv_surface_view)
		MvPlayerView mMVPlayerView;
		@ViewInject(R.id.video_picture)
		ImageView mVideoPicture;
		@ViewInject(R.id.mv_tag)
		ImageView mMvTag;
		@ViewInject(R.id.mv_send_btn)
		Button mMvSendBtn;
		@ViewInject(R.id.video_seekbar)
		SeekBar mMvProgressBar;
		@ViewInject(R.id.total_time)
		TextView mTotalTime;
		@ViewInject(R.id.player_time)
		TextView mPlayerTime;
		@ViewInject(R.id.player_seek_layout)
		View mPlayerSeekBarLayout;
		@ViewInject(R.id.play_btn)
		PlayStateImageView mPlayBtn;
		@ViewInject(R.id.phone_network_tip_layout)
		View mPhoneNetworkTipView;
		@ViewInject(R.id.continue_btn)
		Button mConformBtn;
		@ViewInject(R.id.mv_vip_flag)
		ImageView mMvVipFlag;
		@ViewInject(R.id.surface_layout)
		View mSurfaceLayout;

		private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// getView sets progress in code, which reports fromUser false, so only user drags
				// seek the player.
				if (fromUser) {
					MvPlayerCenter.gloablInstance().seekProgress(progress);
				}
			}
		};

		@OnClick(R.id.surface_layout)
		private void OnPlayerViewClick(View view) {
			MVTemplate entity = (MVTemplate) view.getTag();
			playEntity(entity);
		}

		private void playEntity(final MVTemplate entity) {
			// The play event is logged before any network check, so taps that are refused are
			// logged too.
			EventLogUtil.onEvent("play_mvtemplate", "templateid",
					entity.templateid);
			if (!NetWorkUtil.isNetWorkConnect()) {
				// When offline and isNearBuffer is true, only a connection warning is shown;
				// otherwise playOrPause is called even without a network.
				if (entity.getMvPlayState().isNearBuffer()) {
					ToastFactory.showWarnToast(ResourceUtil
							.getString(R.string.connect_error));
				} else {
					MvPlayerCenter.gloablInstance().playOrPause(callBack,
							entity);
				}
			} else {
				// 移动网络下且未播放时，先提示用户
				if (NetWorkUtil.isMobileNetActive()
						&& entity.getMvPlayState().getCurrentState() == MvPlayingState.STOP) {
					// The tip is shown on this holder at once, and the stored id keeps it on this
					// entity's row after redraws; returning here leaves playback to the continue
					// button.
					mPhoneNetworkTipView.setVisibility(View.VISIBLE);
					noWifiMvIdSelected = entity.templateid;
					notifyDataSetChanged();
					return;
				}

				// 暂停状态
				if (entity.getMvPlayState().getCurrentState() == MvPlayingState.PAUSE) {
					// When resuming from PAUSE, this row's player view is handed back to the
					// player before playOrPause is called.
					MvPlayerCenter.gloablInstance().resetSurface(
							mMVPlayerView);
				}

				// Clearing the id removes the tip from every row on the next redraw.
				noWifiMvIdSelected = "";
				// Below API level 14, if a listener is set, the host receives the video URL
				// instead of the inline player; without a listener the inline player is used.
				if (Build.VERSION.SDK_INT < 14
						&& null != mOnPlayInViewListener) {
					mOnPlayInViewListener.OnPlayInViewClick(entity.videourl);
				} else {
					MvPlayerCenter.gloablInstance().playOrPause(callBack,
							entity);
				}
			}
		}

		@OnClick(R.id.play_btn)
		private void OnPlayClick(View view) {
			MVTemplate entity = (MVTemplate) view.getTag();
			playEntity(entity);
		}

		@OnClick(R.id.continue_btn)
		private void OnConformPlay(View view) {
			// Confirming skips the mobile-network check and follows the same path as the connected
			// branch of playEntity.
			mPhoneNetworkTipView.setVisibility(View.GONE);
			MVTemplate entity = (MVTemplate) view.getTag();

			// 暂停状态
			if (entity.getMvPlayState().getCurrentState() == MvPlayingState.PAUSE) {
				MvPlayerCenter.gloablInstance().resetSurface(
						mMVPlayerView);
			}

			noWifiMvIdSelected = "";
			if (Build.VERSION.SDK_INT < 14 && null != mOnPlayInViewListener) {
				mOnPlayInViewListener.OnPlayInViewClick(entity.videourl);
			} else {
				MvPlayerCenter.gloablInstance().playOrPause(callBack, entity);
			}
		}

		@OnClick(R.id.mv_send_btn)
		private void OnMadeMv(View view) {
			MVTemplate entity = (MVTemplate) view.getTag();
			EventLogUtil.onEvent("make_mv", "templateid", entity.templateid);
			// Without a listener the tap is only logged.
			if (null != mOnMadeMvListener) {
				mOnMadeMvListener.OnMadeMvTemplateClick(entity);
			}
		}

		/**
		 * Each holder has its own callback, but any state change it reports redraws the whole
		 * list.
		 */
		private MvPlayerCenter.IMvPlayStateCallBack callBack = new MvPlayerCenter.IMvPlayStateCallBack() {
			@Override
			public void onPlayStateChange() {
				notifyDataSetChanged();
			}
		};

		public ViewHolder(View view) {
			// Injection must run first; the listener and the size setup below use the injected
			// fields.
			ViewUtils.inject(this, view);
			mMvProgressBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
			initSurfaceLayout();
		}

		/**
		 * Width is the screen width minus 20dp and height is 16:9 of it; e.g. a 1080px screen at
		 * density 3 gives 1080 - 60 = 1020 wide and 1020 * 9 / 16 = 573 high after integer
		 * division.
		 */
		private void initSurfaceLayout() {
			ViewGroup.LayoutParams lp = mSurfaceLayout.getLayoutParams();
			int margin = DensityUtils.dp2px(mContext, 20f);
			lp.width = PhoneUtil.getScreenWidth() - margin;
			lp.height = lp.width * 9 / 16;
			mSurfaceLayout.setLayoutParams(lp);
		}

	}

	/**
	 * The listener is read when a click happens, so it can be set after rows exist.
	 */
	public void setOnMadeMvListener(OnMadeMvListener listener) {
		this.mOnMadeMvListener = listener;
	}

	/**
	 * Used only when SDK_INT is below 14; a null listener falls back to the inline player.
	 */
	public void setOnPlayInSingleView(OnPlayInViewListener listener) {
		mOnPlayInViewListener = listener;
	}

	public interface OnPlayInViewListener {
		void OnPlayInViewClick(String videoUrl);
	}

	public interface OnMadeMvListener {
		void OnMadeMvTemplateClick(MVTemplate entity);
	}

	/**
	 * Both stay null until their setters are called, and each use checks for null.
	 */
	private OnMadeMvListener mOnMadeMvListener;
	private OnPlayInViewListener mOnPlayInViewListener;
}
