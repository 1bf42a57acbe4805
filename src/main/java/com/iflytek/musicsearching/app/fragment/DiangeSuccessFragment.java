/*
 * Shows the result screen after a song request is sent, using the SendResult that the hosting
 * DiangeActivity's controller holds. A rocket image flies up and reveals a success mark when it
 * stops. Meanwhile a handler loop ticks every 70 ms and shows random digits that settle on the
 * hundreds, tens and units of the result, in that order. The share button renders the same digits
 * and description into two saved images once and then shows the share panel. A back press closes
 * that panel before it closes the activity.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.DiangeActivity;
import com.iflytek.musicsearching.app.widget.ShareDianGeView;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.share.ImageShareHelper;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.NumberIconUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Random;

public class DiangeSuccessFragment extends BaseFragment {
	
	@ViewInject(R.id.rocket_img)
	private ImageView mRocketImg;//火箭
	@ViewInject(R.id.diange_success_flag)
	private ImageView mDiangeSuccessFlag;//成功符号
	@ViewInject(R.id.send_success_des)
	private TextView mSendSuccessDes;//发送成功描述
	@ViewInject(R.id.send_number_single)
	private ImageView mSendNumberSingle;//个位数
	@ViewInject(R.id.send_number_ten)
	private ImageView mSendNumberTen;//十位数
	@ViewInject(R.id.send_number_hundred)
	private ImageView mSendNumberHundred;//百位数
	@ViewInject(R.id.share_diange_view)
	private ShareDianGeView mShareDiangeView;
	
	/**
	 * Read once in onCreateView; the animations and the share images all use its digits and
	 * shareDesc, so they run only when it is non-null.
	 */
	private SendResult mSendResult;
	/**
	 * Created on the first share click only, so later clicks reuse the images already saved.
	 */
	private ImageShareHelper imageShareHelper;

	
	private final int MSG_NUMBER_ANIMATION =1001;//数字变化动画
	private final int TIME_INTERVAL = 70;//ms为单位
	/**
	 * Remaining animation time in ms: set to 2100 in initViews and lowered by TIME_INTERVAL on
	 * each tick until it reaches 0 or less.
	 */
	private int numberAnimationTime;//单位ms
	/**
	 * Handler callback that turns each delayed MSG_NUMBER_ANIMATION back into a
	 * postNumberAnimation call; this forms the tick loop.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NUMBER_ANIMATION:
				postNumberAnimation();
				break;
			default:
				break;
			}
			return false;
		}
	});

	public static DiangeSuccessFragment newInstance() {
		DiangeSuccessFragment fragment = new DiangeSuccessFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_diange_success, container, false);
		ViewUtils.inject(this, rootView);
		mSendResult = ((DiangeActivity)getActivity()).getDiangeController().getSendResult();
		// With no result, the host is finished and the bare view is returned, so initViews never
		// runs and no animation or handler message starts.
		if(mSendResult == null){
			getActivity().finish();
			return rootView;
		}
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		mRocketImg.startAnimation(getRocketAnim());
		numberAnimationTime = 2* 1000 + 100;
		// The on-screen text drops every "|", but the share image at addTextOverLay receives the
		// raw shareDesc.
		mSendSuccessDes.setText(mSendResult.shareDesc.replace("|", ""));
		postNumberAnimation();
	}
	
	@OnClick(R.id.iquery)
	private void onClickIquery(View view){
		EventLogUtil.onEvent("click_inqure_mine");
		ActivityJumper.startHomeMyPage(getActivity());
	}
	
	@OnClick(R.id.share_diange)
	private void onClickShare(View view){
		EventLogUtil.onEvent("click_diange_share");
		if(imageShareHelper == null){
			imageShareHelper = new ImageShareHelper();
			// Overlay indexes 0, 1 and 2 carry the units, tens and hundreds digits.
			imageShareHelper.addNumOverLay(0,mSendResult.getSingle());
			imageShareHelper.addNumOverLay(1,mSendResult.getTen());
			imageShareHelper.addNumOverLay(2,mSendResult.getHundred());
			imageShareHelper.addTextOverLay(mSendResult.shareDesc);
			// The same overlays are saved twice, at full 720x1280 and at a quarter of each side,
			// 180x320.
			imageShareHelper.saveToPath(FilePath.shareDiangePic, 720, 1280,false);
			imageShareHelper.saveToPath(FilePath.shareDiangePicSmall, 180, 320,true);
		}
		mShareDiangeView.setVisibility(View.VISIBLE);
	}

	public Animation getRocketAnim(){
		// Scale factors map design coordinates laid out for a 720x1280 screen onto this screen.
		float xScaleRate = PhoneUtil.getScreenWidth() / 720f;
		float yScaleRate = PhoneUtil.getScreenHeight() / 1280f;
		// Moves x from 0 to 270 and y from 620 to 200 design units; on a 1080x1920 screen, where
		// both factors are 1.5, that is x 0→405 px and y 930→300 px.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 270 * xScaleRate,  620 * yScaleRate, 200 * yScaleRate);
		// Keeps the rocket at its end position instead of snapping back when the animation
		// finishes.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(1000);//1s = 1000
		translateAnimation.setAnimationListener(mRocketAnimationListerner );
		return translateAnimation;
	}

	/**
	 * Trace from 2100 with 70 ms steps: the values 2100 to 910 (18 ticks) randomize all three
	 * digits, 840 to 490 (6 ticks) fix the hundreds, 420 to 70 (6 ticks) also fix the tens, and at
	 * 0 the units digit is fixed and no further message is sent.
	 */
	private void postNumberAnimation(){
		// Last tick: the units digit is set for good and the loop ends because nothing more is
		// scheduled.
		if(numberAnimationTime <= 0){
			mSendNumberSingle.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(mSendResult.getSingle()));
		}else{
			if(numberAnimationTime <= 420){
				mSendNumberTen.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(mSendResult.getTen()));
				// nextInt(9) yields 0 to 8 for each digit that is still rolling.
				mSendNumberSingle.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));
			}else if(numberAnimationTime <= 420 * 2){
				mSendNumberHundred.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(mSendResult.getHundred()));
				mSendNumberTen.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));
				mSendNumberSingle.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));				
			}else{
				mSendNumberHundred.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));
				mSendNumberTen.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));
				mSendNumberSingle.setImageResource(NumberIconUtil.getInstance().getDiangeShareNumberIcon(new Random().nextInt(9)));
			}
			// Schedules the next tick, then lowers the budget; the handler calls back into this
			// method after 70 ms.
			mHandler.sendEmptyMessageDelayed(MSG_NUMBER_ANIMATION, TIME_INTERVAL);
			numberAnimationTime = numberAnimationTime - TIME_INTERVAL;
		}
	}

	private Animation.AnimationListener mRocketAnimationListerner = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The success mark appears only once the rocket has finished moving.
			mDiangeSuccessFlag.setVisibility(View.VISIBLE);
		}

	};

	@Override
	public boolean onBackPress() {
		// An open share panel takes the back press first; it is closed, and the activity stays
		// open.
		if(mShareDiangeView.getVisibility() == View.VISIBLE){
			mShareDiangeView.setVisibility(View.GONE);
		}else{
			getActivity().finish();
		}
		// Always returns true, so the back press is reported as handled on both paths.
		return true;
	}

}
