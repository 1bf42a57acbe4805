/*
 * Shows a share panel that lists five share platforms in a grid. When one is tapped, it shares the
 * app's recommend title along with text and a link read from the common config. The constructor
 * inflates the layout, lets xUtils inject the annotated views and handlers, then builds the
 * adapter only when the context is an Activity. Showing and hiding go through setVisibility, so
 * each one runs an enter or exit animation.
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
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.ShareAppGridAdapter;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.share.MessageAppShare;
import com.iflytek.musicsearching.share.QQAppShare;
import com.iflytek.musicsearching.share.QzoneAppShare;
import com.iflytek.musicsearching.share.ShareAppInterface;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.WeiXinAppShare;
import com.iflytek.musicsearching.share.WeiXinCircleAppShare;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * 应用分享控件
 * 
 */
public class AppShareView extends RelativeLayout {

	/**
	 * Set only when the inflating context is an Activity; onItemClick reads it to load the title
	 * string, so sharing needs an Activity host.
	 */
	private Activity mActivity;
	
	@ViewInject(R.id.share_app_layout)
	private View mShareAppLayout;
	@ViewInject(R.id.share_app_bg_layout)
	private View mShareAppBgLayout;

	@ViewInject(R.id.share_app_grid)
	private GrapeGridview mShareAppGridView;
	@ViewInject(R.id.share_app_cancel)
	private TextView mShareAppCancelBtn;
	
	/**
	 * Shared by every share platform; a non-blank error message is shown with the warning toast.
	 */
	private ShareHandleInterface mShareHandleInterface = new ShareHandleInterface() {

		@Override
		public void shareStart() {
			
		}

		@Override
		public void shareComplete() {
			ToastFactory.showSuccess("分享成功");
		}

		@Override
		public void shareError(String errorMsg) {
			if(StringUtil.isNotBlank(errorMsg)){
				ToastFactory.showWarnToast(errorMsg);
			}
		}

	};

	public AppShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dialog_share_app_layout, this);
		// Injection has to follow inflation, because the annotated fields are looked up among the
		// children just inflated into this view, and precede initData, which uses the grid field.
		ViewUtils.inject(AppShareView.this, this);
		initData(context);
	}

	private void initData(Context context){
		if(!(context instanceof Activity)){
			return;
		}
		mActivity = (Activity) context;
		ShareAppGridAdapter adapter = new ShareAppGridAdapter(mActivity,
				new MessageAppShare(mActivity, mShareHandleInterface), 
				new WeiXinAppShare(mShareHandleInterface),
				new WeiXinCircleAppShare(mShareHandleInterface), 
				new QQAppShare(mActivity, mShareHandleInterface),
				new QzoneAppShare(mActivity, mShareHandleInterface));
		mShareAppGridView.setAdapter(adapter);
	}
	
	@OnItemClick(R.id.share_app_grid)
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items are the platform objects themselves, so the tapped position maps
		// straight to the platform that performs the share.
		ShareAppInterface platform = (ShareAppInterface) parent.getItemAtPosition(position);
		String sharingContent = CommonConfig.getConfig("share_third_content");
		String sharingUrl = CommonConfig.getConfig("share_third_url");
		String appName = mActivity.getString(R.string.app_recommend_tilte);
		platform.onClickShare(appName, sharingContent, sharingUrl);	
	}

	@OnClick(R.id.share_app_cancel)
	private void onShareViewHideClick(View view) {
		// Goes through the overridden setVisibility, so the panel animates out before it is
		// actually hidden.
		AppShareView.this.setVisibility(View.GONE);
	}

	/**
	 * VISIBLE shows the view first and then animates the background and panel in. GONE only starts
	 * the exit animation, and the real hide happens when it ends. Other values such as INVISIBLE
	 * apply at once, without animation.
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
		Animation alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.share_alpha_anim_in);
		mShareAppBgLayout.startAnimation(alpha_in);

		Animation translate_in = AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_in);
		mShareAppLayout.startAnimation(translate_in);
	}

	private void startAnimationOut() {
		Animation alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.share_alpha_anim_out);
		alpha_out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls the RelativeLayout version directly, because this class's override would
				// start the exit animation again instead of hiding.
				AppShareView.super.setVisibility(View.GONE);				
			}
		});
		// Only the background fade carries the listener, so its end decides when the whole view is
		// hidden while the panel slides out alongside it.
		mShareAppBgLayout.startAnimation(alpha_out);
		
		Animation translate_out = AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_out);
		mShareAppLayout.startAnimation(translate_out);
	}

}
