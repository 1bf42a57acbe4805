/*
 * Binds each of a user's orders to a list row, choosing the status text, color, play control and
 * action buttons from the entity's checkStatus code. getView recycles rows through an injected
 * view holder, stores it in the adapter's shared holder field, then hands it to initView. The
 * holder's setPlayListener reads that shared field, so it acts on the right row only because
 * getView assigns the field first. Only status "3" rows can be played: a tap goes to the global
 * PlayerCenter with a callback that redraws the whole list, and the next bind reads the item's
 * play state to pick the stop, playing, paused or waiting icon. Delete taps open a dialog, and the
 * removal then goes to the entities manager.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.MyOrderAnchorEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @deprecated
 */
@Deprecated
public class MyOrderAnchorAdapter extends AbsEntitiesAdapter<MyOrderAnchorEntity> {

	/**
	 * Row holder most recently bound by getView. setPlayListener in the holder class works through
	 * this field rather than through its own fields, so it must point at the row being bound.
	 */
	private MyOrderAnchorItemViewHolder holder ;
	/**
	 * Passed to PlayerCenter with each play or pause. Any play state change redraws every row, so
	 * the icons follow the player.
	 */
	private PlayerCenter.IPlayStateCallBack mPlayStateCallBack =new PlayerCenter.IPlayStateCallBack() {
		public void onPlayStateChange() {
			MyOrderAnchorAdapter.this.notifyDataSetChanged();
		}

	};
	/**
	 * One instance shared by all rows. Only a row in the waiting state runs it; every other state
	 * clears it from its icon.
	 */
	private Animation mWaitingAnimation;
	private final static String CHECK_FAIL = "审核未通过";
	
	public MyOrderAnchorAdapter(Context mContext,
			IEntitiesManager<MyOrderAnchorEntity> entitiesManager) {
		super(mContext, entitiesManager);
		
		// The linear interpolator keeps the animation at a constant speed, with no easing at the
		// start or end.
		mWaitingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.play_waiting_anim);
		LinearInterpolator lin = new LinearInterpolator();
		mWaitingAnimation.setInterpolator(lin);
		
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// A new row is inflated and has its views injected once. A recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_my_order_anchor_item, null);
			holder = new MyOrderAnchorItemViewHolder();
			initHolder(view,holder);
			view.setTag(holder);
		} else {
			holder = (MyOrderAnchorItemViewHolder) view.getTag();
		}
		
		MyOrderAnchorEntity item = getItem(i);
		initView(i,view ,viewGroup,holder,item);
		return view;
	}
	private void initView(final int i,View view ,ViewGroup viewGroup,MyOrderAnchorItemViewHolder holder,final MyOrderAnchorEntity item){
		holder.anchorpersonName.setText(StringUtil.trimToEmpty(item.anchorpersonName));
		
		holder.orderContent.setText(StringUtil.trimToEmpty(item.orderContent));
		//审核失败的审核文案内容和删除按钮展示
		String statuc=item.checkStatus;
		// Statuses "1" and "2" show text only and hide the fail reason, the play control and the
		// buttons. Status "1" appends the sequenceIndex in square brackets.
		if("1".equals(statuc)){
			holder.checkStatus.setTextColor(mContext.getResources().getColor(R.color.myorder_ing));
			holder.checkFailReason.setVisibility(View.GONE);
			holder.checkStatus.setText("排队中["+item.sequenceIndex+"]");
			holder.setPlayListener(null);
			holder.setOnClickDelAndPointMusic(null, null);
		}else if("2".equals(statuc)){
			holder.checkStatus.setTextColor(mContext.getResources().getColor(R.color.myorder_ing));
			holder.checkFailReason.setVisibility(View.GONE);
			holder.checkStatus.setText("录音中");
			holder.setPlayListener(null);
			holder.setOnClickDelAndPointMusic(null, null);
		}else if("3".equals(statuc)){
			holder.checkStatus.setTextColor(mContext.getResources().getColor(R.color.myorder_completed));
			holder.checkFailReason.setVisibility(View.GONE);
			holder.checkStatus.setText("已完成");
			// setPlayListener shows the play frame, but the switch below hides it again for a
			// stopped item. The switch must therefore run after this call.
			holder.setPlayListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, item);
				}
			});
			// Only the delete button gets a real action. The second button gets a listener that
			// does nothing, but passing it still makes that button visible.
			holder.setOnClickDelAndPointMusic(new View.OnClickListener() {
				public void onClick(View arg0) {
					DialogFactory
					.create(DialogFactory.DialogType.REMOVE, mContext, "",new DialogFactory.DialogListener() {
								public void onClickResult() {
									requestDeleteItem(item);
								}
							}).show();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			// Clearing the animation in every state except waiting stops a recycled row from
			// keeping the spin of the item it showed before.
			switch(item.getPlayState().getPlayStatus()){
				case PlayingState.STOP:	{
					holder.play_status_view.setVisibility(View.GONE);
					holder.play_status.clearAnimation();
					break;
				}
				case PlayingState.PLAYING:	{
					holder.play_status_view.setVisibility(View.VISIBLE);
					holder.play_status.clearAnimation();
					holder.play_status.setImageResource(PlayStateImageView.getResIdByState(PlayingState.PLAYING));
					break;
				}
			case PlayingState.PAUSE:	{
				holder.play_status_view.setVisibility(View.VISIBLE);
				holder.play_status.clearAnimation();
				holder.play_status.setImageResource(PlayStateImageView.getResIdByState(PlayingState.PAUSE));
				break;
			}
				case PlayingState.WAITING:	{
					holder.play_status_view.setVisibility(View.VISIBLE);
					holder.play_status.setImageResource(PlayStateImageView.getResIdByState(PlayingState.WAITING));
					holder.play_status.startAnimation(mWaitingAnimation);
					break;
				}
			}
		}else if("0".equals(statuc)){
			// Status "0" shows the reason line and a delete button behind a confirm dialog, with
			// no play control.
			holder.checkStatus.setText(CHECK_FAIL);
			holder.checkStatus.setTextColor(mContext.getResources().getColor(R.color.myorder_not_pass));
			holder.checkFailReason.setVisibility(View.VISIBLE);
			// A blank reason clears whatever text the recycled view already had.
			if(StringUtil.isNotBlank(item.checkFailReason)){
				holder.checkFailReason.setText(item.checkFailReason);
			}else{
				holder.checkFailReason.setText("");
			}
			holder.setPlayListener(null);
			holder.setOnClickDelAndPointMusic(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					DialogFactory
					.create(DialogFactory.DialogType.CONFRIM, mContext, "确定删除吗？",new DialogFactory.DialogListener() {
								public void onClickResult() {
									requestDeleteItem(item);
								}
							}).show();
				}
			}, null);
		}else{			//0未通过 3已完成 2录制中  1排队中
			// Any other code, including a null status, is shown raw after a fixed prefix, with no
			// buttons and no play control.
			holder.checkStatus.setText("未知状态:"+statuc);
			holder.setOnClickDelAndPointMusic(null, null);
			holder.setPlayListener(null);
		}
		
		holder.createTime.setText(TimestampUtil.getTimeInfo(item.createTime));
		if(StringUtil.isNotBlank(item.anchorpersonAvatar)){
			ImageLoader.getInstance().displayImage(item.anchorpersonAvatar, holder.anchorpersonAvatar);
		}
	}
	
	private void initHolder(View view, MyOrderAnchorItemViewHolder holder){
		ViewUtils.inject( holder,  view);
	}

	private class MyOrderAnchorItemViewHolder {
		@ViewInject(R.id.anchor_person_avatar)
		public ImageView anchorpersonAvatar;
		@ViewInject(R.id.anchor_person_name)
		public TextView anchorpersonName;
		@ViewInject(R.id.check_status)
		public TextView checkStatus;
		@ViewInject(R.id.check_fail_reason)
		public TextView checkFailReason;
		@ViewInject(R.id.order_content)
		public TextView orderContent;
		@ViewInject(R.id.create_time)
		public TextView createTime;
		@ViewInject(R.id.play_status)
		public ImageView play_status;
		@ViewInject(R.id.play_status_view)
		public FrameLayout play_status_view;
		@ViewInject(R.id.bg_box)
		public View bg_box;
		@ViewInject(R.id.order_content_memo)
		public TextView order_content_memo;
		@ViewInject(R.id.btn_layout)
		public LinearLayout btn_layout;
		@ViewInject(R.id.btn_del)
		public Button delBtn;
		@ViewInject(R.id.btn_select_music)
		public Button selectMusicBtn;
		
		/**
		 * Shows the play frame and its background box with the listener attached, or hides both
		 * when the listener is null. The memo text is hidden in either case.
		 */
		public void setPlayListener(View.OnClickListener listener){
			if(listener!=null){
				holder.play_status_view.setVisibility(View.VISIBLE);
				holder.bg_box.setVisibility(View.VISIBLE);
				holder.play_status_view.setOnClickListener(listener);
			}else{
				holder.play_status_view.setVisibility(View.GONE);
				holder.bg_box.setVisibility(View.GONE);
			}
			holder.order_content_memo.setVisibility(View.GONE);	
		}
		
		/**
		 * The button bar shows when either listener is given, and each non-null listener makes its
		 * own button visible. A null listener leaves that button's visibility and its earlier
		 * listener unchanged.
		 */
		public void setOnClickDelAndPointMusic(View.OnClickListener delListener,View.OnClickListener pointListener){
			if(delListener!=null || pointListener!=null){
				btn_layout.setVisibility(View.VISIBLE);
				if(delListener!=null){
					delBtn.setVisibility(View.VISIBLE);
					delBtn.setOnClickListener(delListener);
				}
				if(pointListener!=null){
					selectMusicBtn.setVisibility(View.VISIBLE);
					selectMusicBtn.setOnClickListener(pointListener);
				}
			}else{
				btn_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The loading dialog appears only when the manager accepts the removal. If removeEntity
	 * returns false, nothing is shown.
	 */
	private void requestDeleteItem(MyOrderAnchorEntity item){
		if(entitiesManager.removeEntity(item)){
			DialogFactory.createLoadingDlg(mContext, "", true);
			DialogFactory.show();
		}
	}
}
