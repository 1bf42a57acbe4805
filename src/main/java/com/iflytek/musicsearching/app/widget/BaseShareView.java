/*
 * Base for share panels: it inflates a shared layout, fills the grid with five share platforms
 * from getShareAdapter, and passes the tapped platform to the subclass's onShareItemClick. Input
 * is gated on animation state. Grid taps count only once the fade-in has finished, and background
 * taps start hiding only if no fade-out is under way. Showing and hiding go through setVisibility
 * so each one animates, and the real hide is applied when the fade-out ends.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.DiangeShareAdapter;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.diange.QQDiangeShare;
import com.iflytek.musicsearching.share.diange.QzoneDiangeShare;
import com.iflytek.musicsearching.share.diange.ShareDiangeInterface;
import com.iflytek.musicsearching.share.diange.WeiXinCircleDiangeShare;
import com.iflytek.musicsearching.share.diange.WeiXinDiangeShare;
import com.iflytek.musicsearching.share.diange.WeiboDiangeShare;
import com.iflytek.utils.string.StringUtil;

public abstract class BaseShareView extends RelativeLayout {

	protected Activity mActivity;

	protected View mShareDiangeLayout;
	protected View mShareDiangeBgLayout;
	protected GrapeGridview mShareDiangeGridView;

	/**
	 * Kept so taps can be checked against the running animations: alpha_in stays null until the
	 * first show, and alpha_out is cleared back to null when a fade-out completes.
	 */
	private Animation alpha_in;
	private Animation alpha_out;

	protected ShareHandleInterface mShareHandleInterface = new ShareHandleInterface() {

		@Override
		public void shareStart() {

		}

		@Override
		public void shareComplete() {
			ToastFactory.showSuccess("分享成功");
		}

		@Override
		public void shareError(String errorMsg) {
			if (StringUtil.isNotBlank(errorMsg)) {
				ToastFactory.showWarnToast(errorMsg);
			}
		}

	};

	public BaseShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_share_diange_layout, this);

		initView();
		initData(context);
	}

	private void initView() {
		mShareDiangeLayout = findViewById(R.id.share_diange_layout);
		mShareDiangeBgLayout = findViewById(R.id.share_diange_bg_layout);
		mShareDiangeGridView = (GrapeGridview) findViewById(R.id.share_diange_grid);
		
		// Tapping the dim area outside the panel hides the view.
		mShareDiangeBgLayout.setOnClickListener(mClickBackgroundListener);
	}

	private void initData(Context context) {
		// Without an Activity host, no adapter or item listener is set, so the grid stays empty.
		if (!(context instanceof Activity)) {
			return;
		}
		mActivity = (Activity) context;
		mShareDiangeGridView.setAdapter(getShareAdapter());
		mShareDiangeGridView.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// alpha_in is null before the first show and not yet ended during the fade-in, so taps
			// in either window are dropped.
			if (alpha_in != null && alpha_in.hasEnded()) {
				ShareDiangeInterface platform = (ShareDiangeInterface) parent.getItemAtPosition(position);
				onShareItemClick(platform);
			}
		}
	};

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own field
	 * initializers.
	 */
	protected DiangeShareAdapter getShareAdapter() {
		DiangeShareAdapter adapter = new DiangeShareAdapter(mActivity, 
				new QQDiangeShare(mActivity, mShareHandleInterface),
				new QzoneDiangeShare(mActivity, mShareHandleInterface), 
				new WeiXinCircleDiangeShare(mShareHandleInterface),
				new WeiXinDiangeShare(mShareHandleInterface), 
				new WeiboDiangeShare(mActivity, mShareHandleInterface));
		return adapter;
	}

	protected abstract void onShareItemClick(ShareDiangeInterface platform);

	/**
	 * GONE only starts the exit animation, and the view is hidden when the fade-out ends. VISIBLE
	 * shows the view and then animates it in. Other values apply directly.
	 */
	@Override
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			super.setVisibility(visibility);
			startAnimationIn();
			break;
		case View.GONE:
			startAnimationOut();
			break;
		default:
			super.setVisibility(visibility);
			break;
		}
	}

	private void startAnimationIn() {
		alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.share_alpha_anim_in);
		mShareDiangeBgLayout.startAnimation(alpha_in);

		Animation translate_in = AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_in);
		mShareDiangeLayout.startAnimation(translate_in);
	}

	private void startAnimationOut() {
		alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.share_alpha_anim_out);
		alpha_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				alpha_out = null;
				// Uses the RelativeLayout method directly, since this class's override would just
				// start another exit animation.
				BaseShareView.super.setVisibility(View.GONE);
			}
		});
		mShareDiangeBgLayout.startAnimation(alpha_out);

		Animation translate_out = AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_out);
		mShareDiangeLayout.startAnimation(translate_out);
	}
	
	private OnClickListener mClickBackgroundListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Once a fade-out has started, further background taps are ignored so the exit
			// animation is not restarted; after it ends alpha_out is null again and taps work.
			if (alpha_out == null || !alpha_out.hasStarted()) {
				BaseShareView.this.setVisibility(View.GONE);
			}			
		}
	};

}
