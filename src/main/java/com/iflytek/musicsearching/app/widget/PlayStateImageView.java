/*
 * Image view that shows a preview button's playback state. It maps a PlayingState status to a
 * play, pause or waiting drawable, shows it, and spins it with a linear looping rotation while
 * waiting. Hiding the view through setVisibility also clears any running animation.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.player.PlayingState;

/**
 * 
 * 类描述：试听按钮 <br/>
 */
public class PlayStateImageView extends ImageView {
  /**
   * PLAYING shows the pause icon and WAITING shows the waiting icon; every other status, STOP and
   * PAUSE included, falls back to the play icon.
   */
  public static int getResIdByState(int state) {
    int resId = PlayStateImageView.mPlayResId;
    switch (state) {
    case PlayingState.PLAYING:
      resId = PlayStateImageView.mPauseResId;
      break;
    case PlayingState.WAITING:
      resId = PlayStateImageView.mWaitingResId;
      break;
    default:
      break;
    }
    
    return resId;
    
  }
  public PlayStateImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PlayStateImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PlayStateImageView(Context context) {
    super(context);
  }

  private Animation rotate;
  private static final int mPauseResId = R.drawable.pause_preview;
  private static final int mPlayResId = R.drawable.play;
  private static final int mWaitingResId = R.drawable.waiting_preview;

  /**
   * Only builds and stores the animation. It is applied at the next startAnimation() call.
   */
  public void setAnimation(int duration) {
    Animation animation = AnimationUtils.loadAnimation(getContext(),
        R.anim.rotate_infinite);
    animation.setDuration(duration);
    animation.setInterpolator(new LinearInterpolator());
    rotate = animation;
  }

  /**
   * Builds the animation lazily with a 1000 ms duration when setAnimation was never called.
   */
  public void startAnimation() {
    if (rotate == null) {
      setAnimation(1000);
    }
    startAnimation(rotate);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Clears the rotation when the view is hidden, so an invisible view does not keep animating.
    if (visibility != View.VISIBLE) {
      clearAnimation();
    }
  }

  public void setPlayState(PlayingState state) {
    setPlayState(state, false);
  }

  /**
   * With isStopVisable true, STOP shows the play icon; with false, the view is hidden. Statuses
   * not listed below hide the view too.
   */
  public void setPlayState(PlayingState state, boolean isStopVisable) {
    int playState = state.getPlayStatus();

    int resId = getResIdByState(playState);
    
    switch (playState) {
    case PlayingState.STOP:
      if (isStopVisable) {
        clearAnimation();
        setImageResource(resId);
        setVisibility(View.VISIBLE);
      } else {
        setVisibility(View.GONE);
      }
      break;
    case PlayingState.PLAYING:
    case PlayingState.PAUSE:
      // 正在播放和暂停时，移除动画
      clearAnimation();
      setImageResource(resId);
      setVisibility(View.VISIBLE);
      break;
    // The icon is set and made visible before the rotation starts, so the waiting drawable is the
    // one that spins.
    case PlayingState.WAITING:
      // 当前是准备中状态
      setImageResource(resId);
      setVisibility(View.VISIBLE);
      startAnimation();
      break;
    default:
      setVisibility(View.GONE);
      break;
    }
  }
}
