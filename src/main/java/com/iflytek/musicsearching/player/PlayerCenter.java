/*
 * Single shared controller that plays a list of IPlayable items one after another through a
 * DiskCachePlayer and copies player events into each item's PlayingState. playOrPause either
 * toggles the loaded list, when the same PlayingState objects arrive in the same order, or stops
 * and loads a new list. playNext polls items from playTemp and prepares them, and the prepared
 * listener starts playback only if the state is still WAITING. Completion moves on to the next
 * queued item, while an error ends the sequence. One weakly held observer is notified directly or
 * through a Handler post, and a screen wake lock is held while the state is PLAYING or WAITING.
 */
package com.iflytek.musicsearching.player;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.stream.player.DiskCachePlayer;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class PlayerCenter {


    /**
     * Receives no data: the observer must read the PlayingState objects itself after each change.
     */
    public interface IPlayStateCallBack {
        public void onPlayStateChange();
    }

    /**
     * Created lazily by gloablInstance; the constructor is public, so separate instances can still
     * be made.
     */
    private static PlayerCenter playerCenter;

    /**
     * Weak so the player never keeps an observer alive; replaced on every playOrPause.
     */
    private WeakReference<IPlayStateCallBack> callBackRef;

    public static PlayerCenter gloablInstance() {

        if (playerCenter == null)
            playerCenter = new PlayerCenter();

        return playerCenter;
    }


    private static Logger logger = Logger.log2File("PlayerCenter");
    /**
     * Boxed Integer; comparing it with the int constants via == unboxes it, so values are
     * compared. Change it only through setPlayerState so the wake lock follows.
     */
    private Integer mPlayerState = PlayingState.STOP;
    private DiskCachePlayer mPlayer;

    /**
     * Item receiving player events; null before the first play and after stop.
     */
    private IPlayable currentPlayEntity;
    /**
     * Position in ms at the last throttled notify, reset to 0 whenever a track or user action
     * starts.
     */
    private long lastCallBackTimeInMs = 0;
    private final long CALLBACK_INTER = 500;//毫秒


    private PowerManager.WakeLock mWakeLock;
    /**
     * Items still to be played; shrinks as playNext polls and returns null when empty.
     */
    private Queue<IPlayable> playTemp;
    /**
     * Full list in the order given, kept for checkIsSame and isInPlayTask while playTemp drains.
     */
    private List<IPlayable> playTask;

    /**
     * Called once from the constructor to create the player and wire all five listeners to the
     * current item.
     */
    private void initialPlayer() {


        mPlayer = new DiskCachePlayer(MainApplication.globalContext());
        mPlayer.setUseFragmentDownload(false); //不使用分段下载

        mPlayer.setOnPreparedListener(new DiskCachePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(DiskCachePlayer player) {
                logger.d("onPrepared");
                // If pause or stop ran while preparing, the state is no longer WAITING and the
                // prepared track must not start.
                if (PlayingState.WAITING != mPlayerState)
                    return;

                if (mPlayer.start()) {
                    int playDurationinms = player.getDuration();

                    logger.d("playDurationinms= " + playDurationinms);

                    if (currentPlayEntity != null)
                        currentPlayEntity.getPlayState().setPlayDuration(playDurationinms);

                    PlayerCenter.this.onPlayStatusChange(PlayingState.PLAYING);
                } else {
                    PlayerCenter.this.onPlayStatusChange(PlayingState.STOP);
                }

                notifyAllCallBack();
            }
        });

        mPlayer.setOnBufferingUpdateListener(new DiskCachePlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(DiskCachePlayer player, int percent) {
                PlayerCenter.this.onBufferProgressChange(percent);
                if (percent == 100) {
                    logger.d("onBufferingUpdate percent = " + percent);
                }
            }
        });

        mPlayer.setPlayTimeListener(new DiskCachePlayer.PlayTimeListener() {
            @Override
            public void onCurrentTime(int curtime) {

                // Example: last at 0, tick at 300 gives no notify; tick at 600 notifies and sets
                // last to 600, so the next notify needs a tick above 1100.
                long range = curtime - lastCallBackTimeInMs;

                // Progress is stored on every tick; only the observer call is throttled.
                PlayerCenter.this.onPlayProgressChange(curtime, mPlayer.getDuration());

                if (range > CALLBACK_INTER) {
                    lastCallBackTimeInMs = curtime;
                    notifyAllCallBack();
                }
            }
        });

        mPlayer.setOnCompletionListener(new DiskCachePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(DiskCachePlayer player) {
                logger.d("onCompletion ");
                // Clears position but keeps other fields, then playNext starts the next queued
                // item or does nothing if none is left.
                PlayerCenter.this.onPlayStatusChange(PlayingState.STOP);
                PlayerCenter.this.onPlayComlepte(false);
                notifyAllCallBack();
                PlayerCenter.this.playNext();
            }
        });

        mPlayer.setOnErrorListener(new DiskCachePlayer.OnErrorListener() {
            @Override
            public boolean onError(DiskCachePlayer player, int what, int extra) {
                logger.d("onError what = " + what + "  extra =" + extra);

                // Unlike completion, the item's state is fully reset and playNext is not called,
                // so remaining queued items wait for another playOrPause.
                PlayerCenter.this.onPlayStatusChange(PlayingState.STOP);
                PlayerCenter.this.onPlayComlepte(true);
                notifyAllCallBack();
                PlayerCenter.this.onPlayError(what, extra);
                return true;
            }
        });


    }

    /**
     * Codes outside the checked set show no toast; the listener has already logged them.
     */
    private void onPlayError(int what, int extra) {

        // connection-related error codes
        if((what>=0&&what<=5)
                ||what==261){
            ToastFactory.showWarnToast(ResourceUtil.getString(R.string.connect_error));
        }
    }

    /**
     * setPlayCurrent(0, 0) zeroes position and progress; on error reset also clears status, buffer
     * and duration.
     */
    private void onPlayComlepte(boolean bError) {

        if (currentPlayEntity != null) {

            PlayingState state = currentPlayEntity.getPlayState();

            state.setPlayCurrent(0, 0);

            if (bError) {
                state.reset();
            }
        }
    }

    private void onPlayProgressChange(long curtimeinms, long duration) {

        if (currentPlayEntity != null) {

            PlayingState state = currentPlayEntity.getPlayState();

            state.setPlayCurrent(curtimeinms, duration);

        }

    }

    private void onBufferProgressChange(int percent) {
        if (currentPlayEntity != null) {
            currentPlayEntity.getPlayState().setBufferProgress(percent);
        }

    }

    /**
     * Keeps the global state, the wake lock and the current item's status in step; callers notify
     * the observer separately.
     */
    private void onPlayStatusChange(int entityState) {

        setPlayerState(entityState);
        logger.d("onPlayStatusChange entityState = " + entityState + " player = " + mPlayerState);
        if (currentPlayEntity != null) {
            currentPlayEntity.getPlayState().setPlayStatus(entityState);
        }
    }


    /**
     * No Handler is made here; notifyAllCallBack creates it on first use.
     */
    public PlayerCenter() {

        playTemp = new LinkedBlockingDeque<IPlayable>();

        playTask = new ArrayList<IPlayable>();
        initialPlayer();
    }


    public interface IPlayable {
        public String getPlayUrl();

        public PlayingState getPlayState();
    }

    /**
     * Linear scan stopping at the first equalsIgnoreCase match; PlayingState.obtain uses it to
     * decide whether a URL keeps its own state.
     */
    public boolean isInPlayTask(String url) {
        boolean ret = false;
        for (IPlayable item : playTask) {
            if (StringUtil.equalsIgnoreCase(item.getPlayUrl(), url)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the state after dispatch, e.g. WAITING when a new list starts with a non-blank URL,
     * STOP if that URL is blank.
     */
    public int playOrPause(IPlayStateCallBack observer, IPlayable... playables) {

        resetLastSaveProgress();


        if (checkIsSame(playables)) {
            callBackRef = new WeakReference<IPlayStateCallBack>(observer);

            logger.d("任务相同，进入play or pause");
            // isPlaying also counts WAITING, so a second tap during preparation goes to pause and
            // stops it.
            if (isPlaying()) {
                pause();
            } else if (isPaused()) {
                resume();
            } else {
                logger.d("恢复失败，重启任务列表");
                createNewPlay(playables);
            }

        } else {

            // Clears both queues and resets the old item's state before the new list replaces it.
            stop();

            StringBuilder sb = new StringBuilder("添加新播放任务 entities = ");

            for (IPlayable playable : playables) {
                sb.append("url : ").append(playable.getPlayUrl()).append("  ");
            }
            logger.d(sb.toString());

            callBackRef = new WeakReference<IPlayStateCallBack>(observer);
            createNewPlay(playables);
        }

        return mPlayerState;
    }

    public void pause() {
        logger.d("暂停 mPlayerState = " + mPlayerState);

        resetLastSaveProgress();

        if (mPlayerState == PlayingState.PAUSE) {
            return;
        }

        // Nothing to pause yet, so it becomes STOP and onPrepared will ignore the later prepared
        // event.
        if (mPlayerState == PlayingState.WAITING) {
            onPlayStatusChange(PlayingState.STOP);
        } else if (mPlayer.isPlaying() && mPlayer.pause()) {
            onPlayStatusChange(PlayingState.PAUSE);
        } else {
            onPlayStatusChange(PlayingState.STOP);
        }

        asyncNotify();
    }

    /**
     * 目标任务在列表中暂停
     */
    public boolean pauseIfinPlayList(IPlayable... playables) {
        boolean ret = false;
        // Returns true whenever the list matches, even if nothing was playing.
        if (checkIsSame(playables)) {
            ret = true;
            if (isPlaying()) {
                pause();
            }
        }

        return ret;
    }

    public void resume() {
        logger.d("恢复 mPlayerState = " + mPlayerState);

        resetLastSaveProgress();
        // If the player is already playing or start fails, the state becomes STOP.
        if (!mPlayer.isPlaying() && mPlayer.start()) {
            onPlayStatusChange(PlayingState.PLAYING);
        } else {
            onPlayStatusChange(PlayingState.STOP);
        }

        onPlayStatusChange(mPlayerState);
        asyncNotify();
    }

    public void stop() {
        logger.d("停止播放");

        resetLastSaveProgress();
        mPlayer.stop();

        // Clearing playTemp keeps a late completion from chaining into an old item.
        playTask.clear();
        playTemp.clear();

        onPlayStatusChange(PlayingState.STOP);

        if (currentPlayEntity != null) {
            currentPlayEntity.getPlayState().reset();
            currentPlayEntity = null;
        }

        asyncNotify();
    }

    private boolean isPaused() {
        // Both must agree; a player paused while the state says otherwise counts as not paused.
        return mPlayer.isPaused() && (mPlayerState == PlayingState.PAUSE);
    }

    private boolean isPlaying() {
        return mPlayer.isPlaying() || (mPlayerState == PlayingState.WAITING);
    }

    private void setPlayerState(int state) {
        mPlayerState = state;

        // WAITING keeps the lock too, so the device stays awake while the stream prepares.
        if (mPlayerState == PlayingState.PLAYING || mPlayerState == PlayingState.WAITING) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }

    /**
     * 判断任务是否相同
     */
    private boolean checkIsSame(IPlayable... playables) {
        // Compares PlayingState references by identity at each index. Example: two arrays of
        // length 2 whose states are the same objects in the same order match; a reordered array
        // does not; two empty lists match.
        boolean isSame = true;

        if (playables.length == playTask.size()) {
            for (int i = 0; i < playables.length && isSame; i++) {
                PlayingState leftState = playables[i].getPlayState();
                PlayingState rightState = playTask.get(i).getPlayState();

                if (leftState != rightState) {
                    isSame = false;
                }
            }
        } else {
            isSame = false;
        }
        return isSame;
    }

    /**
     * Copies the array into playTask, refills playTemp from it in order and starts the first item.
     */
    private void createNewPlay(IPlayable[] playables) {
        playTask.clear();
        Collections.addAll(playTask, playables);

        //重启任务列表
        playTemp.clear();
        playTemp.addAll(playTask);
        playNext();
    }

    private void resetLastSaveProgress() {
        lastCallBackTimeInMs = 0;
    }

    /**
     * Synchronized because it runs from both user calls and the completion listener.
     */
    private synchronized void playNext() {

        logger.d("playNext");

        IPlayable next = playTemp.poll();
        if (next != null) {

            // Marks the previous item STOP so it no longer shows as playing.
            if (currentPlayEntity != null) {
                currentPlayEntity.getPlayState().setPlayStatus(PlayingState.STOP);
            }
            currentPlayEntity = next;
            String url = currentPlayEntity.getPlayUrl();

            logger.d("prepare playUrl = " + url);

            // With a blank URL the item becomes current but nothing is prepared and the state is
            // unchanged.
            if (checkUrl(url)) {
                mPlayer.setDataSource(url);

                // Resets the throttle so the new track's ticks, which restart near 0, are compared
                // with 0 and not the old track's position.
                resetLastSaveProgress();

                mPlayer.prepare();
                PlayerCenter.this.onPlayStatusChange(PlayingState.WAITING);
                notifyAllCallBack();

            } else {
                logger.e("play url 不可用！！！");
            }
        }

    }

    private boolean checkUrl(String url) {
        return StringUtil.isNotBlank(url);
    }


    private Runnable notifyTask;
    private Handler notifyhandler;

    /**
     * Handler() binds to the Looper of the first calling thread, so later posts run there; one
     * Runnable is reused.
     */
    private void notifyAllCallBack() {

        if (notifyhandler == null) {
            notifyhandler = new Handler();
            notifyTask = new Runnable() {
                @Override
                public void run() {
                    asyncNotify();
                }
            };
        }

        notifyhandler.post(notifyTask);
    }

    /**
     * Runs on the caller's thread; public methods call it directly, while player listeners go
     * through notifyAllCallBack.
     */
    private void asyncNotify() {
        if (callBackRef != null) {
            IPlayStateCallBack callBack = callBackRef.get();
            if (callBack != null)
                callBack.onPlayStateChange();
        }
    }

    private void acquireWakeLock() {
        // Only one lock exists; repeated acquires while it is held do nothing.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) PhoneUtil.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, "DPA");

            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            // Nulled so the next acquire builds and takes a fresh lock.
            mWakeLock.release();
            mWakeLock = null;
        }
    }


}
