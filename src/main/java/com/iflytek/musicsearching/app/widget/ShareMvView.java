/*
 * A bottom share panel over a dimmed background. setVisibility(VISIBLE) shows it and starts the
 * fade-in and slide-in together. setVisibility(GONE), a tap on the background or startAnimationOut
 * starts the exit animations, and the view is hidden only when the background's fade-out ends.
 * isAnimatingOut stops a second exit from starting while one is running. The grid gets its items
 * from the adapter passed to setPlatformAdapter, and getNickName reads the nickname box.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.ShareMvPlatformAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * MV分享面板：可选填的昵称与分享平台列表，从底部滑入；点平台由 ShareMvPlatformAdapter 回调处理。
 */
public class ShareMvView extends RelativeLayout {

	@ViewInject(R.id.share_mv_layout)
	private View mShareMvLayout;
	@ViewInject(R.id.share_mv_bg_layout)
	private View mShareMvBgLayout;
	@ViewInject(R.id.share_mv_nickname)
	private EditText mNickNameEdit;
	@ViewInject(R.id.share_mv_grid)
	private GrapeGridview mShareMvGridView;

	/**
	 * True from the start of an exit until the fade-out's end callback; while it is set,
	 * startAnimationOut returns at once.
	 */
	private boolean isAnimatingOut = false;

	public ShareMvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_share_mv_layout, this);
		// Must come after inflate: the injection binds the @ViewInject fields and the @OnClick
		// handler to children that exist only once the layout is inflated.
		ViewUtils.inject(ShareMvView.this, this);
	}

	public void setPlatformAdapter(ShareMvPlatformAdapter adapter) {
		mShareMvGridView.setAdapter(adapter);
	}

	public String getNickName() {
		// Trimmed, so a box holding only spaces gives "".
		return mNickNameEdit.getText().toString().trim();
	}

	@OnClick(R.id.share_mv_bg_layout)
	private void onBackgroundClick(View view) {
		startAnimationOut();
	}

	/** VISIBLE 显示并滑入；GONE 滑出，动画结束才隐藏 */
	@Override
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			super.setVisibility(visibility);
			startAnimationIn();
			break;
		case View.GONE:
			// super.setVisibility is not called here; the end callback in startAnimationOut does
			// it once the fade-out finishes.
			startAnimationOut();
			break;
		default:
			super.setVisibility(visibility);
			break;
		}
	}

	private void startAnimationIn() {
		mShareMvBgLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.share_alpha_anim_in));
		mShareMvLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_in));
	}

	public void startAnimationOut() {
		// A view that is already GONE or INVISIBLE stays as it is, so a GONE request then changes
		// nothing.
		if (isAnimatingOut || getVisibility() != View.VISIBLE) {
			return;
		}
		isAnimatingOut = true;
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
				isAnimatingOut = false;
				// Calls the superclass directly, because the overridden setVisibility would start
				// the exit animation again instead of hiding the view.
				ShareMvView.super.setVisibility(View.GONE);
			}
		});
		mShareMvBgLayout.startAnimation(alpha_out);
		mShareMvLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.share_translate_anim_out));
	}
}
