/*
 * Hosts the video surface. On API 14 and above it inflates a layout and looks up the view with id
 * textureView; below that it inflates a layout holding a SurfaceView. getPlayerView exposes
 * whichever of the two was found.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.musicsearching.R;

/**
 * 为了兼容，textureview只有在android 4.0以上版本支持
 */
public class MvPlayerView extends FrameLayout {
	private View mTextureView;
	private SurfaceView mSurfaceView;
	/**
	 * Field initializers run after super() and before the constructor body, so this is already set
	 * when it is checked.
	 */
	private final int currentapiVersion = Build.VERSION.SDK_INT;

	public MvPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (currentapiVersion >= 14) {
			LayoutInflater.from(getContext()).inflate(
					R.layout.texture_mv_player_view, this);
			mTextureView = findViewById(R.id.textureView);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.mv_player_view,
					this);
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		}
	}

	/**
	 * 获取surfaceView或者textureView
	 * 
	 * @return
	 */
	public View getPlayerView() {
		return null == mSurfaceView ? mTextureView : mSurfaceView;
	}

	@Override
	public void setVisibility(int visibility) {
		getPlayerView().setVisibility(visibility);
	}
}
