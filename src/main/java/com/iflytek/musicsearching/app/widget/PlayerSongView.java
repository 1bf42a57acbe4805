/*
 * Frame layout that acts as a play or pause button for one or more playables. It finds its child
 * views in onFinishInflate, so it must be inflated from a layout holding playorpause_btn,
 * play_waiting_view and waitingLayout. A tap calls PlayerCenter.playOrPause with the current
 * entity array and this view's callback. When the callback fires it picks the playing or waiting
 * entity, redraws through UpdateView and reports duration and position to PlayTimeListener.
 * Entities must be set before a click or a callback, because both read the array.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;

import java.util.List;

/**
 * 
 * 类描述：播放按钮 <br/>
 */
public class PlayerSongView extends FrameLayout implements View.OnClickListener {

  public ImageView mPlayOrPauseBtn;
  private ImageView mWaitingView;
  private LinearLayout waitingLayout;

  /**
   * Built once in onFinishInflate and reused for every waiting state.
   */
  private Animation mWaitingAnimation;

  /**
   * The last entity seen playing or waiting. Each add method resets it to null when the entity
   * list is replaced.
   */
  private PlayerCenter.IPlayable curSongEntity;
  private PlayerCenter.IPlayable songEntities[];
  private Context mContext;

  private PlayStartListener playStartListener;
  private PlayTimeListener playTimeListener;

  public PlayStartListener getPlayStartListener() {
    return playStartListener;
  }

  public void setPlayStartListener(PlayStartListener playStartListener) {
    this.playStartListener = playStartListener;
  }

  public PlayTimeListener getPlayTimeListener() {
    return playTimeListener;
  }

  public void setPlayTimeListener(PlayTimeListener playTimeListener) {
    this.playTimeListener = playTimeListener;
  }
  
  /**
   * Default drawables; setPlayResId can replace them.
   */
  private int mPauseResId = R.drawable.pause_preview;
  private int mPlayResId = R.drawable.play;
  private int mWaitingResId = R.drawable.waiting_preview;
  

  public PlayerSongView(Context context) {
    super(context);
    mContext = context;
  }

  public PlayerSongView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public PlayerSongView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  private PlayerCenter.IPlayStateCallBack playerCallBack = new PlayerCenter.IPlayStateCallBack() {
    @Override
    public void onPlayStateChange() {
      boolean stopPlay = true;
      // The loop keeps the last match. If entries 0 and 2 are both playing, curSongEntity becomes
      // entry 2. If nothing matches, the previously remembered entity stays, so its new state,
      // such as STOP, is what gets drawn.
      for (int i = 0; i < songEntities.length; i++) {
        if (songEntities[i].getPlayState().getPlayStatus() == PlayingState.PLAYING
            || songEntities[i].getPlayState().getPlayStatus() == PlayingState.WAITING) {
          curSongEntity = songEntities[i];
          stopPlay = false;
        }
      }
      
      if (curSongEntity != null) {
        UpdateView(curSongEntity.getPlayState());
        if (playTimeListener != null) {
          // Negative values are reported as 0; for example, a duration of -1 gives 0.
          playTimeListener.setPlayTime(
              (curSongEntity.getPlayState().getPlayDurationinSecond() >=0 ? curSongEntity.getPlayState().getPlayDurationinSecond() : 0), 
              (curSongEntity.getPlayState().getPlayCurrentinSecond() >=0 ? curSongEntity.getPlayState().getPlayCurrentinSecond() : 0));
        }
      } else {
        // Nothing has played since the list was set, so the first entity's state is drawn. This
        // assumes at least one entity.
        UpdateView(songEntities[0].getPlayState());
      }
      
      // Playback has ended: nothing is playing or waiting and the remembered entity is STOP. This
      // resets the time display to the first entity's duration and position 0, replacing the
      // values reported just above.
      if (stopPlay && playTimeListener != null && curSongEntity != null
          && curSongEntity.getPlayState().getPlayStatus() == PlayingState.STOP) {
        playTimeListener.setPlayTime(songEntities[0].getPlayState().getPlayDurationinSecond(), 0);
      }
    }
  };

  public PlayerCenter.IPlayStateCallBack getPlayerCallBack() {
    return playerCallBack;
  }

  /**
   * Replaces the default callback; only later playOrPause calls receive the new one.
   */
  public void setPlayerCallBack(PlayerCenter.IPlayStateCallBack playerCallBack) {
    this.playerCallBack = playerCallBack;
  }
  
  /**
   * Needs onFinishInflate to have run. The play and waiting icons change at once; the pause icon
   * is used at the next UpdateView.
   */
  public void setPlayResId(int playResId, int pauseResId, int waitingResId) {
    this.mPlayResId = playResId;
    this.mPauseResId = pauseResId;
    this.mWaitingResId = waitingResId;
    this.mPlayOrPauseBtn.setImageResource(playResId);
    this.mWaitingView.setImageResource(mWaitingResId);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mPlayOrPauseBtn = (ImageView) findViewById(R.id.playorpause_btn);
    mPlayOrPauseBtn.setOnClickListener(this);
    mWaitingView = (ImageView) findViewById(R.id.play_waiting_view);
    mWaitingView.setOnClickListener(this);
    waitingLayout =  (LinearLayout) findViewById(R.id.waitingLayout);

    // Rotates about the view's own centre, one turn per 1000 ms, repeating until clearAnimation.
    mWaitingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
        0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    mWaitingAnimation.setInterpolator(new LinearInterpolator());
    mWaitingAnimation.setRepeatCount(Animation.INFINITE);
    mWaitingAnimation.setDuration(1000);

  }

  /**
   * Redraws the button for one state. PLAYING shows the pause icon; STOP and PAUSE show the play
   * icon; WAITING hides the button and spins the waiting view. Any other status leaves the views
   * unchanged.
   */
  public void UpdateView(PlayingState playingState) {
    int playStatus = playingState.getPlayStatus();
    switch (playStatus) {
    case PlayingState.PLAYING:
      mPlayOrPauseBtn.setVisibility(View.VISIBLE);
      mPlayOrPauseBtn.setImageResource(mPauseResId);
      mWaitingView.setVisibility(View.GONE);
      mWaitingView.clearAnimation();
      waitingLayout.setVisibility(View.GONE);
      break;
    case PlayingState.STOP:
    case PlayingState.PAUSE:
      mPlayOrPauseBtn.setVisibility(View.VISIBLE);
      mPlayOrPauseBtn.setImageResource(mPlayResId);
      mWaitingView.setVisibility(View.GONE);
      mWaitingView.clearAnimation();
      waitingLayout.setVisibility(View.GONE);
      break;
    case PlayingState.WAITING:
      waitingLayout.setVisibility(View.VISIBLE);
      mWaitingView.setVisibility(View.VISIBLE);
      mWaitingView.setImageResource(mWaitingResId);
      mWaitingView.startAnimation(mWaitingAnimation);
      mPlayOrPauseBtn.setVisibility(View.GONE);
      break;
    default:
      break;
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.playorpause_btn:
      playMusic();
      break;
    case R.id.play_waiting_view:
      playMusic();
      break;
    }
  }
  
  /**
   * A programmatic click also plays, and super then runs any OnClickListener set on the frame
   * itself.
   */
  @Override
  public boolean performClick() {
    playMusic();
    return super.performClick();
  }
  
  /**
   * The start listener is told before playOrPause is called, so it runs before playback begins.
   */
  private void playMusic() {
    if (playStartListener != null) {
      playStartListener.startPreview();
    }
    PlayerCenter.gloablInstance().playOrPause(playerCallBack, songEntities);
  }

  /**
   * Copies the list into a new array, so later changes to the list do not affect this view.
   */
  public void addSongEntityList(List<PlayerCenter.IPlayable> songEntityList) {
    songEntities = new PlayerCenter.IPlayable[songEntityList.size()];
    for (int i = 0; i < songEntities.length; i++) {
      songEntities[i] = songEntityList.get(i);
    }
    curSongEntity = null;
  }
  
  public void addPlayableEntity(PlayerCenter.IPlayable singleSongEntity) {
    songEntities = new PlayerCenter.IPlayable[1];
    songEntities[0] = singleSongEntity;
    curSongEntity = null;
  }
  
  public PlayerCenter.IPlayable[] getSongEntities() {
    return songEntities;
  }

  public void setSongEntities(PlayerCenter.IPlayable[] songEntities) {
    this.songEntities = songEntities;
  }

  /**
   * Wraps a bare URL in a new SongEntity so it can be played as a single entity.
   */
  public void addSongEntityUrl(String url) {
    SongEntity songEntity = new SongEntity();
    songEntity.playUrl = url;
    songEntities = new SongEntity[1];
    songEntities[0] = songEntity;
    curSongEntity = null;
  }

  /**
   * Called on every tap, before playback starts.
   */
  public interface PlayStartListener {
    public void startPreview();
  }

  /**
   * Receives duration and current position in seconds from the callback, both clamped to at least
   * 0 while playing.
   */
  public interface PlayTimeListener {
    public void setPlayTime(int duration, int curent);
  }
}
