/*
 * Drives one shared MediaPlayer for one music-video task at a time, turning its events into an
 * integer play state that is copied into the task's MvPlayingState and reported to one weakly held
 * callback. A caller first sets the task with playOrPause, which marks it WAITING, then passes a
 * view to playInSurfaceView. That builds a new player, attaches a SurfaceView holder or
 * TextureView surface, and starts an asynchronous prepare. The prepared, buffering, completion and
 * error listeners move the state among PREPARING, PLAYING, LOADING and STOP, and a 300 ms handler
 * timer polls the position while PLAYING. A screen wake lock follows the state, and network
 * changes raise toasts unless playback is stopped.
 */
package com.iflytek.musicsearching.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.iflytek.app.BaseApplication;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.MvPlayerView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

import java.lang.ref.WeakReference;

public class MvPlayerCenter implements NetWorkWatcher.INetWorkCallBack {

    /**
     * Message code of the self-rescheduling progress poll posted on mTimerHandler.
     */
    private static final int UPDATE_PROGRESS = 1101;
    private static Logger logger = Logger.log2File("MvPlayerCenter");
    /**
     * Lazily created by gloablInstance; its constructor registers it with NetWorkWatcher.
     */
    private static MvPlayerCenter playerCenter;
    /**
     * Minimum advance of the play position, in milliseconds, before a progress tick notifies the
     * callback again.
     */
    private final long CALLBACK_INTER = 500;
    /**
     * Weak, so this singleton does not keep the UI callback alive; it is replaced on every
     * playOrPause.
     */
    private WeakReference<IMvPlayStateCallBack> callBackRef;
    /**
     * Task identified by its URL; null after stop. Every status change is mirrored into its
     * MvPlayingState.
     */
    private IMvPlayable currentPlayEntity;
    private MediaPlayer mMediaPlayer;
    private int mCurrentBuffering = 0;//当前缓冲进度
    private long lastCallBackTimeInMs = 0;//上次会通知时间
    private Runnable notifyTask;
    private Handler notifyhandler;
    /**
     * Holds one of the MvPlayingState codes and changes only through onPlayStatusChange.
     */
    private int mPlayerState = MvPlayingState.STOP;// 当前播放状态
    /**
     * True from a successful prepareAsync until onPrepared or onError; while it is true,
     * playInSurfaceView only records the view.
     */
    private boolean mPrepareable = false;//是否预加载情况
    /**
     * View handed in during a prepare; onPrepared and onError replay playInSurfaceView with it, so
     * the player is rebuilt on that view.
     */
    private MvPlayerView mPrepareView = null;
    private Handler mTimerHandler = null;
    /**
     * Surface wrapping the current TextureView texture, released by clearView before any
     * replacement; null for SurfaceView output.
     */
    private Object mediaSurface;
    private SurfaceHolder.Callback surfaceViewCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder callback starts a fresh prepare each time the surface is created while a
            // task is current, so the player is reset before a data source is set again.
            if (null == currentPlayEntity) {
                return;
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDisplay(holder);
            startPrepare();
            logger.d("MediaPlayer prepare");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }
    };
    /**
     * Screen wake lock, non-null only while held.
     */
    private PowerManager.WakeLock mWakeLock = null;

    private MvPlayerCenter() {
        NetWorkWatcher.getInstance().addNetWorkCallBack(this);
    }

    /**
     * 获得播放器对象
     */
    public static MvPlayerCenter gloablInstance() {
        if (playerCenter == null) {
            playerCenter = new MvPlayerCenter();
        }
        return playerCenter;
    }

    private boolean isCurrentPlaying(IMvPlayable playable) {
        // Tasks are compared by URL, not identity, so two playables with the same URL count as the
        // same task.
        return null != currentPlayEntity && null != playable && currentPlayEntity.getPlayMvUrl().equals(playable.getPlayMvUrl());
    }

    /**
     * 播放 暂停==待真实的media[player]的时间队列同步时，无暂停状态
     *
     * @return 当前播放状态
     */
    public int playOrPause(IMvPlayStateCallBack callBack,
                           IMvPlayable playEntities) {

        if (isCurrentPlaying(playEntities)) {
            // 相同任务，!pause,执行暂停，pause时执行mediaplay,否则readyPlay;
            callBackRef = new WeakReference<IMvPlayStateCallBack>(callBack);
            logger.d("任务相同，进入play or pause");
            // isWaiting also covers PREPARING, so toggling during a prepare reaches pause's stop
            // branch instead of MediaPlayer.pause.
            if (isPlaying() || isWaiting() || isLoading()) {
                pause();
            } else if (isPaused()) {
                resume();
            } else {// 容错，不可能进入此分支
                logger.d("恢复失败，重启任务列表");
                // Reached from STOP with the same URL; the task is marked WAITING again and needs
                // a new playInSurfaceView.
                playNext(playEntities);
            }
        } else {
            // Clears the previous task and resets its MvPlayingState before the new one is set.
            stop();
            logger.d("添加新播放任务 entities = url>>>"
                    + playEntities.getPlayMvUrl());
            callBackRef = new WeakReference<IMvPlayStateCallBack>(callBack);
            playNext(playEntities);
        }

        // For a new task with a non-blank URL this is WAITING; no loading starts until
        // playInSurfaceView is called.
        return mPlayerState;
    }

    /**
     * 暂停 待真实的mediap[player]的时间队列同步时，无暂停状态
     */
    public void pause() {
        logger.d("暂停 mPlayerState = " + mPlayerState);
        // Returns before asyncNotify, so pausing twice notifies once.
        if (isPaused()) {
            return;
        } else if (isWaiting()) {
            // 当前正在缓存
            stop();
        } else if (isPlaying() || isLoading()) {
            // 真正的执行播放
            mMediaPlayer.pause();
            onPlayStatusChange(MvPlayingState.PAUSE);
        } else {
            // 补发播放，清除播放其它状态，重置为播放实体
            onPlayStatusChange(MvPlayingState.STOP);
        }

        // Calls the callback at once, unlike notifyAllCallBack, which posts.
        asyncNotify();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        logger.d("恢复 mPlayerState = " + mPlayerState);
        // Only PAUSE can resume; any other state is forced to STOP without touching the
        // MediaPlayer.
        if (mPlayerState == MvPlayingState.PAUSE) {
            mMediaPlayer.start();
            onPlayStatusChange(MvPlayingState.PLAYING);
        } else {
            onPlayStatusChange(MvPlayingState.STOP);
        }

        onPlayStatusChange(mPlayerState);
        asyncNotify();
    }

    /**
     * 停止播放
     */
    public void stop() {
        logger.d("停止播放");
        // MediaPlayer is touched only in states where it has been prepared; during WAITING or
        // PREPARING it is left alone, and a pending prepare is dropped by onPrepared.
        if (isPlaying() || isPaused() || isLoading()) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.reset();
        }
        // Releases only the TextureView surface; callbacks registered on a SurfaceView holder stay
        // in place.
        clearMediaDisplay();
        mPrepareView = null;
        // Runs while currentPlayEntity is still set, so the task receives STOP and the timer is
        // cancelled before the task is reset and dropped.
        onPlayStatusChange(MvPlayingState.STOP);
        if (null != currentPlayEntity) {
            currentPlayEntity.getMvPlayState().reset();
            currentPlayEntity = null;
        }

        asyncNotify();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void clearMediaDisplay() {
        clearView();
    }

    /**
     * 拖动滚动条0-100
     */
    public void seekProgress(int progress) {
        if (isPlaying() || isPaused() || isLoading()) {
            // Maps a 0-100 value to milliseconds, e.g. duration 200000 and progress 25 give 50000.
            int seekTime = mMediaPlayer.getDuration() * progress / 100;
            mMediaPlayer.seekTo(seekTime);
            // lastCallBackTimeInMs holds milliseconds, mCurrentBuffering a percentage.
            lastCallBackTimeInMs = seekTime;
            mCurrentBuffering = progress;
        }
    }

    public boolean isPaused() {
        return mPlayerState == MvPlayingState.PAUSE;
    }

    public boolean isStoped() {
        return mPlayerState == MvPlayingState.STOP;
    }

    public boolean isPlaying() {
        return mPlayerState == MvPlayingState.PLAYING;
    }

    public boolean isLoading() {
        return mPlayerState == MvPlayingState.LOADING;
    }

    public boolean isWaiting() {
        // PREPARING is grouped with WAITING, so callers treat a prepare in flight as not yet
        // playing.
        return mPlayerState == MvPlayingState.WAITING || mPlayerState == MvPlayingState.PREPARING;
    }

    /**
     * Every state change passes here, so the wake lock is held for PLAYING, WAITING, PREPARING and
     * LOADING and released for STOP and PAUSE.
     */
    private void setPlayerState(int playState) {
        mPlayerState = playState;
        if (!isPlaying() && !isWaiting() && !isLoading()) {
            releaseWakeLock();
        } else {
            acquireWakeLock();
        }
    }

    /**
     * Only records the task and marks it WAITING; no MediaPlayer call is made. With a blank URL
     * the task is still replaced but the state stays as it was.
     */
    private void playNext(IMvPlayable playEntities) {
        logger.d("playNext");
        if (playEntities != null) {
            // Marks the task being replaced as stopped before the new one takes its place.
            if (null != currentPlayEntity) {
                currentPlayEntity.getMvPlayState().setPlayStatus(
                        MvPlayingState.STOP);
            }
            currentPlayEntity = playEntities;
            String playUrl = currentPlayEntity.getPlayMvUrl();
            logger.d("prepare playUrl = " + playUrl);
            if (StringUtil.isNotBlank(playUrl)) {
                onPlayStatusChange(MvPlayingState.WAITING);
                notifyAllCallBack();
            } else {
                logger.e("play url 不可用！！！");
            }
        }
    }


    public void playInSurfaceView(final MvPlayerView mvPlayerView) {
        logger.d("play in surfaceView");

        // While a prepare runs, the view is only stored; onPrepared or onError rebuilds the player
        // on it.
        if (mPrepareable) {
            // 预加载，On PREPARE
            // 格式发生变化的情况
            mPrepareView = mvPlayerView;
            logger.d("prepare in new surfaceView");
        } else {
            // Builds a fresh MediaPlayer on every call, discarding the old one and its listeners.
            initialPlayer();
            View view = mvPlayerView.getPlayerView();
            // Any view that is not a SurfaceView is cast to TextureView in setTextureView.
            if (view instanceof SurfaceView) {
                setSurfaceView(view);
            } else {
                setTextureView(view);
            }
        }
    }

    public void resetSurface(MvPlayerView mvPlayerView) {
        // Only in PAUSE does this rebind output to the given view, e.g. after the view was
        // recreated; no new prepare is started.
        if (isPaused()) {
            View view = mvPlayerView.getPlayerView();
            if (view instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) view;
                mMediaPlayer.setDisplay(surfaceView.getHolder());
            } else {
                resetTextureView(view);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void resetTextureView(View view) {
        TextureView textureView = ((TextureView) view);
        // If the texture is not yet available, nothing is rebound and no listener is installed.
        if (textureView.isAvailable()) {
            clearView();
            mediaSurface = new Surface(textureView.getSurfaceTexture());
            mMediaPlayer.setSurface((Surface) mediaSurface);
            // Installed after binding, so later texture events rebind the player to the same view.
            textureView.setSurfaceTextureListener(getSurfaceTextureListener());
        }
    }

    private void setSurfaceView(View view) {
        SurfaceView surfaceView = (SurfaceView) view;
        SurfaceHolder holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        // The push-buffers type is required for video on releases before Android 3.0 and is
        // ignored later.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Removing first keeps a single registration when the same holder is passed again.
        holder.removeCallback(surfaceViewCallBack);
        holder.addCallback(surfaceViewCallBack);
        // A surface that already exists will not produce another surfaceCreated, so the callback
        // is invoked directly to start the prepare now.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceViewCallBack.surfaceCreated(holder);
        }
        surfaceView.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setTextureView(View view) {
        logger.d("MediaPlayer set TextureView");
        // Returns the player to idle so setSurface and setDataSource in startPrepare are accepted.
        mMediaPlayer.reset();
        TextureView textureView = ((TextureView) view);
        // Without an available texture the prepare starts with no output, and
        // onSurfaceTextureAvailable attaches one later.
        if (textureView.isAvailable()) {
            clearView();
            mediaSurface = new Surface(textureView.getSurfaceTexture());
            mMediaPlayer.setSurface((Surface) mediaSurface);
        }
        textureView.setSurfaceTextureListener(getSurfaceTextureListener());
        startPrepare();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // While playing or loading, each frame update or resize binds a new Surface to the
                // same texture, releasing the previous one first.
                if (isPlaying() || isLoading()) {
                    setSurfaceTexture(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (isPlaying() || isLoading()) {
                    setSurfaceTexture(surface);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Attaches regardless of play state, which covers a texture that appears after the
                // prepare started.
                setSurfaceTexture(surface);
            }

            private void setSurfaceTexture(SurfaceTexture surface) {
                try {
                    clearView();
                    mediaSurface = new Surface(surface);
                    mMediaPlayer.setSurface((Surface) mediaSurface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return listener;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void clearView() {
        // Releases the Surface wrapper only; the SurfaceTexture stays with its TextureView.
        if (null != mediaSurface) {
            ((Surface) mediaSurface).release();
        }
        mediaSurface = null;
    }

    private void startPrepare() {
        logger.d("MediaPlayer start Prepare");
        // currentPlayEntity must be set here, which playNext guarantees. Exceptions from
        // setDataSource or prepareAsync are logged and the task is stopped.
        Uri uri = Uri.parse(currentPlayEntity.getPlayMvUrl());
        try {
            mMediaPlayer.setDataSource(BaseApplication.globalContext(), uri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag means a later playInSurfaceView builds a new player instead of
            // only storing the view.
            mPrepareable = false;
            stop();
            return;
        }
        // 进入Prepare状态
        onPlayStatusChange(MvPlayingState.PREPARING);
        // Zeroed so the first progress tick and the first buffer rise both notify.
        lastCallBackTimeInMs = 0;
        mCurrentBuffering = 0;
        // 进入预加载
        mPrepareable = true;
        // Drops any view stored earlier, so only a view passed during this prepare causes a
        // rebuild.
        mPrepareView = null;
    }

    private void initialPlayer() {
        // Releasing the old player means its listeners no longer fire.
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
        }

        mMediaPlayer = new MediaPlayer();
        // 设置流媒体类型
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                // Buffering reports are ignored while waiting, preparing or stopped.
                if (!isWaiting() && !isStoped()) {
                    onBufferProgressChange(percent);

                    // Compares buffered percent with played percent: buffered 42 at 40000 of
                    // 100000 ms gives 40, a gap of 2, which goes below; a gap of 5 or more goes to
                    // the resume branch.
                    if (percent - (100L * player.getCurrentPosition() / player
                            .getDuration()) < 5) {
                        // At full buffering the player is never paused for loading, however small
                        // the gap.
                        if (percent == 100) {
                            logger.d("onBufferingUpdate percent = " + percent);
                        } else {
                            if (isPlaying()
                                    && (player.getCurrentPosition() / 1000 > 0)) {
                                // 当前播放状态
                                logger.d("pause to loading = percent:"
                                        + percent);
                                mMediaPlayer.pause();
                                onPlayStatusChange(MvPlayingState.LOADING);
                                notifyAllCallBack();
                            }
                        }
                    } else {
                        if (isLoading()) {
                            logger.d("onBufferingUpdate loading complete = percent:"
                                    + percent);
                            mMediaPlayer.start();
                            onPlayStatusChange(MvPlayingState.PLAYING);
                            notifyAllCallBack();
                        }
                    }
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                logger.d("onCompletion ");
                // Finishing the video stops and clears the task, the same as an explicit stop.
                stop();
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                logger.d("onError what = " + what
                        + "  extra =" + extra);
                mPrepareable = false;
                // If a view arrived during the prepare, the player is rebuilt and prepared again
                // on it instead of stopping.
                if (mPrepareView != null) {
                    logger.d("onError>>>MediaPlayer switch playurl");
                    playInSurfaceView(mPrepareView);
                } else {
                    stop();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });

        /**
         * 准备完成 回掉，判断是否加载完播放，或 取消播放。
         */
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 跳出预加载状态
                mPrepareable = false;
                // A view swapped during the prepare discards this prepared player and starts a new
                // prepare on that view.
                if (mPrepareView != null) {
                    logger.d("prepared>>>MediaPlayer switch playurl");
                    playInSurfaceView(mPrepareView);
                } else if (mPlayerState == MvPlayingState.STOP) {
                    logger.d("MediaPlayer prepared,but stop");
                    mMediaPlayer.reset();
                } else {
                    logger.d("MediaPlayer start loading");
                    mMediaPlayer.start();
                    onPlayStatusChange(MvPlayingState.PLAYING);
                    notifyAllCallBack();
                }
            }
        });

    }

    /**
     * Called on every 300 ms tick while PLAYING: stores progress in the task, pauses into LOADING
     * when play nears the buffered end, otherwise notifies once the position has moved more than
     * CALLBACK_INTER.
     */
    private void onPlayProgressChange(long curtimeinms, long duration) {
        if (null != currentPlayEntity) {
            MvPlayingState playState = currentPlayEntity.getMvPlayState();
            playState.setPlayCurrent(curtimeinms, duration);
            // E.g. buffered 30 and played 27 give a gap of 3, so after the first second playback
            // pauses; resuming from LOADING is left to the buffering listener.
            if (playState.isNearBuffer() && playState.hasBuffering()
                    && (curtimeinms / 1000 > 0)) {
                mMediaPlayer.pause();
                onPlayStatusChange(MvPlayingState.LOADING);
                notifyAllCallBack();
                // Skips the progress notify because a notify was just posted.
                return;
            }
        }

        // After seekProgress this counts from the seek position, so the next tick notifies only
        // past seek time plus 500 ms.
        if (curtimeinms - lastCallBackTimeInMs > CALLBACK_INTER) {
            lastCallBackTimeInMs = curtimeinms;
            notifyAllCallBack();
        }
    }

    /**
     * The null check keeps a single poll chain; the Handler binds to the calling thread's looper.
     */
    private void startTimer() {
        if (mTimerHandler == null) {
            mTimerHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case UPDATE_PROGRESS:
                            onPlayProgressChange(
                                    mMediaPlayer.getCurrentPosition(),
                                    mMediaPlayer.getDuration());
                            if (mTimerHandler != null) {
                                // Reschedules only while the field is set; cancelTimer nulls it
                                // and removes the pending message, which ends the chain.
                                mTimerHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 300);
                            }
                            break;
                    }
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            });
            mTimerHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 300);
        }
    }

    private void cancelTimer() {
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(UPDATE_PROGRESS);
            mTimerHandler = null;
        }
    }

    private void onBufferProgressChange(int percent) {

        if (null != currentPlayEntity) {
            currentPlayEntity.getMvPlayState().setBufferProgress(percent);
        }
        // Notifies only on a rise of more than 2 percent, for example at 13 after 10; after a
        // seek the rise counts from the seek percentage.
        if (percent - mCurrentBuffering > 2) {
            mCurrentBuffering = percent;
            notifyAllCallBack();
        }
    }

    /**
     * With no current task only the state and wake lock change; the timer is neither started nor
     * cancelled.
     */
    private void onPlayStatusChange(int playState) {
        setPlayerState(playState);
        logger.d("onPlayStatusChange entityState = " + playState
                + " player = " + mPlayerState);
        if (null != currentPlayEntity) {
            currentPlayEntity.getMvPlayState().setPlayStatus(playState);
            if (playState == MvPlayingState.PLAYING) {
                startTimer();
            } else {
                cancelTimer();
            }
        }
    }

    /**
     * Posts the notify to the looper of the thread that first called this, reusing one Runnable;
     * each call queues one more run.
     */
    private void notifyAllCallBack() {
        if (notifyhandler == null) {
            notifyhandler = new Handler();
            notifyTask = new Runnable() {
                public void run() {
                    asyncNotify();
                }
            };
        }
        notifyhandler.post(notifyTask);
    }

    private void asyncNotify() {
        // Does nothing when no callback was set or it has been garbage collected.
        if (callBackRef != null) {
            IMvPlayStateCallBack callBack = callBackRef.get();
            if (callBack != null) {
                callBack.onPlayStateChange();
            }
        }
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) PhoneUtil.getSystemService(Context.POWER_SERVICE);
            // A screen-bright lock keeps the screen on during playback, and ON_AFTER_RELEASE keeps
            // it lit briefly after release.
            mWakeLock = powerManager
                    .newWakeLock(
                            PowerManager.ON_AFTER_RELEASE
                                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "DPA");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // Nulling after release means release runs at most once per acquire.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 是当前任务
     */
    public boolean isInPlayTask(String playUrl) {
        if (currentPlayEntity != null) {
            // Matches by URL only.
            return currentPlayEntity.getPlayMvUrl().equals(playUrl);
        } else {
            return false;
        }
    }

    @Override
    public void onNetConnect(NetWorkUtil.NetWorkType type) {
        // Shows a mobile-network tip for any non-Wi-Fi connection while a task is active.
        if (type != NetWorkUtil.NetWorkType.Wifi && !isStoped()) {
            Toast.makeText(BaseApplication.globalContext(),
                    ResourceUtil.getString(R.string.phone_network_tip), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetDisConnect() {
        if (!isStoped()) {
            ToastFactory.showWarnToast(ResourceUtil.getString(R.string.connect_error));
        }
    }

    /**
     * Called with no arguments; the receiver reads details from the task's MvPlayingState.
     */
    public interface IMvPlayStateCallBack {
        void onPlayStateChange();
    }

    /**
     * The URL serves as the task identity and the data source; the returned MvPlayingState is
     * written on every status, progress and buffer change.
     */
    public interface IMvPlayable {

        public MvPlayingState getMvPlayState();

        public String getPlayMvUrl();

    }
}
