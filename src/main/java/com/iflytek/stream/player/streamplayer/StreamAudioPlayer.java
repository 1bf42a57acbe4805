/*
 * Plays a streamed audio file. Bytes from a protocol data source go into a raw queue, a decoder
 * thread turns them into PCM items in a bounded queue, and a play thread writes those items to an
 * audio track. The expected call order is setDataSource, prepare, wait for onPrepared, then play.
 * The state moves from UNINIT to PREPARE in prepare, to READY once the parser reads the format, to
 * PLAYING or PAUSED, and back to READY on stop or completion. Both worker threads share the
 * volatile state and exit flags and the progress fields. Most listener callbacks are posted
 * through the Handler and dropped if the player has gone back to UNINIT by then.
 */
package com.iflytek.stream.player.streamplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.Task.ManualResetEvent;
import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.log.Logger;
import com.iflytek.stream.player.PlayState;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stream播放器，音频流相关定制播放器
 */
public class StreamAudioPlayer implements IPlayComplete,
		OnAudioFormatListener, BaseDataSource.OnStreamDataListener, BaseDataSource.OnDataSourceEventListener {
	// input buffer size, frame size in raw stream for decoder
	public static final int DECODER_INPUT_BUFFER_SIZE = 1024 * 4;
	// minimum buffered raw data length before the audio params are parsed
	public static final int PARSE_FORMAT_DETAIL_MIN_LENGTH = 8192;
	/**
	 * Default buffer size: it is passed to the data source's open call and, when a cache path is
	 * given, used as the raw cache queue's read size.
	 */
	public static final int SAP_RAW_BLOCK_SIZE = 1024 * 4; // 4k
	private static final int PER = 20;
	/**
	 * Period in milliseconds of the progress tick timer, and the amount each tick adds to
	 * mPlayCurProgress while playing.
	 */
	public static final int TIME_INTERVAL = 10;
	/**
	 * Message code for state changes sent to the handler; the message's obj holds the new
	 * PlayState.
	 */
	public static final int STATE_MSG_ID = 16;
	private static final String TAG = "StreamAudioPlayer";

	/**
	 * The notify methods call post on this handler without a null check, so a handler must be
	 * supplied before stream data arrives; setPlayState tolerates null.
	 */
	private Handler mHandler;
	private String mAudioPath;
	private BaseDataSource mDataSource;
	/**
	 * Filled by onStreamData and drained by the decoder thread; parseAudioParams also reads its
	 * whole content through getAllData.
	 */
	private DataBufferQueue mRawDataSource; // 原始数据源
	/**
	 * Bounded queue whose isFull result throttles the decoder and ends the play thread's wait
	 * after a buffer underrun.
	 */
	private DataBufferQueue mPcmDataSource; // 解码后数据源
	private PlayAudioThread mPlayAudioThread; // 数据播放线程
	private DecoderThread mDecoderThread;
	private BaseAudioDecoder mDecoder;
	private BaseAudioParser mAudioParser;
	private IAudioTrack mAudioTrack;
	private AudioParam mAudioParam;
	/**
	 * Stays 0 until setAudioParam asks the parser for a duration.
	 */
	private int mDuration = 0; // 播放总时长单位为毫秒
	private Timer mTimer;
	private PlayTickTask mTimerTask;
	private long mPCMOutputProgress = 0; // 单位为毫秒
	/**
	 * Advanced by each track write and by the tick task; getCurTime falls back to it, and a value
	 * above 0 tells the play thread that playback has already begun.
	 */
	private double mPlayCurProgress = 0; // 单位为毫秒
	/**
	 * Read by both worker threads without a lock, so it is volatile; writes go through
	 * setPlayState so that the handler hears of each change.
	 */
	private volatile PlayState mPlayState = PlayState.UNINIT;
	private volatile boolean mIsStreamOver = false; //数据流是否结束
	private volatile boolean mIsDecodeComplete = false; //解码是否完成
	private volatile boolean mPlayThreadExitFlag = false; // 播放线程退出标志
	private volatile boolean mDecodeThreadExitFlag = false;
	/**
	 * Reported by onDataSourceLength; while it is 0 or less the length is treated as unknown and
	 * buffering is reported as 0 of 0.
	 */
	private long mDataLength; //数据流的总大小
	/**
	 * Bytes of PCM per millisecond, despite its name. For example, 16-bit stereo at 44100 Hz gives
	 * 4 * 44100 / 1000 = 176.4.
	 */
	private double samplePerMs;
	private IPlayAudioItemListener mPlayAudioItemListener = null;

	private OnPreparedListener mPreparedListener; // 准备完成监听器
	private OnErrorListener mOnErrorListener; // 错误监听器
	private OnStartedListener mOnStartedListener; // 开始播放监听器
	private OnStoppedListener mOnStoppedListener; // 停止播放监听器
	private OnBufferingUpdateListener mBufferListener; // 缓冲进度监听器
	private OnCompletionListener mOnCompleteListener; // 播放完成监听器
	private OnStreamDataEndListener mOnStreamDataEndListener; // 网络数据流结束监听器
	private OnRecvHeadersListener mOnRecvHeadersListener; // 接收到网络流头的监听器
	private OnStreamBufferLowListener mOnStreamBufferLowListener; // 网络数据流缓冲低监听器
	private OnStreamBufferEnoughListener mOnStreamBufferEnoughListener; // 网络数据流缓冲够监听器

	/**
	 * Passed to the data source's open call in initStreamSource.
	 */
	private boolean mUseFragmentDownload = true; //是否使用分段下载的方式
	private int mBufferSize; //缓冲大小，主要用于分段下载的方式
	/**
	 * Stored even before a track exists; createAudioTrack applies both values to the new track
	 * only when both are non-negative.
	 */
	private float mVolumeLeft = 5; //左音量
	private float mVolumeRight = 5; //右音量
	private OutputStream mOutputStream = null; // 网络流数据外部保存
	/**
	 * Sized in createAudioTrack to 20 ms of PCM and reused for every chunk written;
	 * releaseAudioTrack sets it to null.
	 */
	private byte[] mOutputDataBuffer; // 写入buffer
	/**
	 * Starts signalled. pause resets it so that a writer blocks in waitOne, and play and stop set
	 * it again so that the writer wakes.
	 */
	private ManualResetEvent mPauseEvent = new ManualResetEvent(true); // 用于暂停的线程控制
	/**
	 * Serialises writes to and the closing of mOutputStream, because data callbacks and closeSaver
	 * can run on different threads.
	 */
	private final Object mOutputStreamLock = new Object();

	/**
	 * Read by copyOutputData for every chunk, so a change takes effect in the middle of an item.
	 */
	private volatile OutputChannel mOutputChannel; //导出音频的声道
	/**
	 * Static, so a single listener is shared by every player instance.
	 */
	private static IAudioListener mIAudioListener;
	/**
	 * Bytes in one sample frame across all channels, set in createAudioTrack: 4 for 16-bit stereo
	 * and 2 for 16-bit mono.
	 */
	private int mPerSampleLength;

	/**
	 * Called on the track writer's caller, the play thread, with each PCM item after all of it was
	 * written to the track.
	 */
	public interface IAudioListener {
		void onAudioPcm(byte[] data, int dataLen);
	}

	public AudioParam getAudioParam() {
		return mAudioParam;
	}

	// 缓冲进度回调接口
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(StreamAudioPlayer mp, long cachedLength, long dataLength);
	}

	// 准备完成回调接口
	public interface OnPreparedListener {
		void onPrepared(StreamAudioPlayer mp);
	}

	// 错误回调接口
	public interface OnErrorListener {
		void onError(StreamAudioPlayer mp, int what, int extra);
	}

	// 开始播放回调接口
	public interface OnStartedListener {
		void onStarted(StreamAudioPlayer mp);
	}

	// 停止播放回调接口
	public interface OnStoppedListener {
		void onStopped(StreamAudioPlayer mp);
	}

	// 播放完成回调接口
	public interface OnCompletionListener {
		void onCompletion(StreamAudioPlayer mp);
	}

	// 数据流结束回调接口
	public interface OnStreamDataEndListener {
		void onStreamDataEnd(StreamAudioPlayer mp);
	}

	// 接收到网络流头的回调回调接口
	public interface OnRecvHeadersListener{
		void OnRecvHeaders(Map<String, List<String>> headers);
	}

	// 网络数据流缓冲低监听器
	public interface OnStreamBufferLowListener{
		void OnStreamBufferLow(StreamAudioPlayer streamAudioPlayer);
	}

	// 网络数据流缓冲够监听器
	public interface OnStreamBufferEnoughListener{
		void OnStreamBufferEnough(StreamAudioPlayer streamAudioPlayer);
	}

	/**
	 * Set by the play loop; its value when the loop ends chooses the exit runnable in
	 * getExitProcess.
	 */
	private enum ThreadWorkState {
		Working, // 跑线程中
		Completed, // 完成
		Interrupt, // 线程被中断
		Error, // 报错
	}

	//声道选择，左声道，右声道，立体声
	public enum OutputChannel {
		/**
		 * Center plays the decoded channels unchanged; Left and Right copy one channel into both,
		 * and only for stereo input.
		 */
		Right, Left, Center
	}

	public StreamAudioPlayer(Handler handler){
		this(handler, null);
	}

	/**
	 * 构造播放器类
	 * cachePath缓存的地址,默认缓存为1024*4.
	 */
	public StreamAudioPlayer(Handler handler, String cachePath) {
		this(handler,cachePath, SAP_RAW_BLOCK_SIZE);
	}

	/**
	 * 使用自定义大小的缓存
	 */
	public StreamAudioPlayer(Handler handler, int bufferSize) {
		this(handler, null, bufferSize);
	}

	/**
	 * mBufferSize must be stored before newDataSource runs, because the cache queue takes its read
	 * size from it; the queues made here are what prepare checks for.
	 */
	public StreamAudioPlayer(Handler handler, String cachePath, int bufferSize) {
		mHandler = handler;
		mIsStreamOver = false;
		mOutputChannel = OutputChannel.Center;
		mBufferSize = bufferSize;
        // create buffer data source
		newDataSource(cachePath);
	}

	/**
	 * 设置数据源
	 */
	public void setDataSource(String path) {
		this.mAudioPath = path;
	}

	/**
	 * 是否使用分段下载方式进行下载
	 */
	public void setUseFragmentDownload(boolean fragmentDownload) {
		mUseFragmentDownload = fragmentDownload;
	}

	/**
	 * 设置网络流保存目录FileOutputStream或BufferedOutputStream
	 */
	public void setAudioSaver(OutputStream os) {
		// A previous saver is closed before being replaced, so at most one stream stays open.
		if(mOutputStream != null) {
			this.closeSaver();
		}
		this.mOutputStream = os;
	}

	/**
	 * 获取音频时长
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * 获取当前音频的时间,单位为毫秒
	 */
	public int getCurTime() {
		// Falls back to the tick-based estimate when there is no track or the track returns
		// UNABLE_READ_TIME.
		if (mAudioTrack == null || mAudioTrack.getCurrentTime()==IAudioTrack.UNABLE_READ_TIME){
			return (int) mPlayCurProgress;
		}
		return mAudioTrack.getCurrentTime();
	}

	public void setPlayAudioItemListener(IPlayAudioItemListener listener) {
		mPlayAudioItemListener = listener;
	}

	/**
	 * 准备
	 */
	public boolean prepare() {
		if (mAudioPath == null || mRawDataSource == null || mPcmDataSource == null) {
			return false;
		}
		if (mPlayState == PlayState.UNINIT) {
			mPlayCurProgress = 0;
			mPCMOutputProgress = 0;
			this.setPlayState(PlayState.PREPARE);
			if(!this.initStreamSource()) {
				this.setPlayState(PlayState.UNINIT);
				return false;
			}
		}
		return true;
	}

	/**
	 * 释放资源
	 */
	public boolean release() {
		// Stops the threads first so that neither uses the decoder or queues while they are
		// released. Setting UNINIT before later steps makes any callbacks still queued on the
		// handler drop themselves.
		this.stop();
		this.closeStreamSource();
		this.setPlayState(PlayState.UNINIT);
		if (mDecoder != null) {
			mDecoder.release();
			mDecoder = null;
		}
		this.closeSaver();
		this.clearDataSource();
		return true;
	}

	/**
	 * 开始播放
	 */
	public boolean play() {
		switch (mPlayState) {
			case UNINIT:
			case PREPARE:
				Log.w(TAG, "cannot play, illegal state");
				return false;
			// READY resets progress and starts both threads, then falls through so that the pause
			// event is set and onStarted fires.
			case READY:
				mPCMOutputProgress = 0;
				mPlayCurProgress = 0;
				// PLAYING before the threads start: a writer that finds any other state stops
				this.setPlayState(PlayState.PLAYING);
				startThread();
			// PLAYING also lands here, so calling play while playing sets the state again and
			// fires onStarted again.
			case PAUSED:
			default:
				this.setPlayState(PlayState.PLAYING);
				mPauseEvent.set();
				if (mOnStartedListener != null) {
					mOnStartedListener.onStarted(this);
				}
				break;
		}
		return true;
	}

	/**
	 * 暂停播放
	 */
	public boolean pause() {
		switch (mPlayState) {
			case UNINIT:
			case PREPARE:
			case READY:
				Log.w(TAG, "cannot pause, illegal state");
				return false;
			case PLAYING:
			default:
				// The event is reset before PAUSED is published. A writer that sees PAUSED then
				// always blocks, instead of passing an event that is still signalled.
				mPauseEvent.reset();
				this.setPlayState(PlayState.PAUSED);
				break;
		}
		return true;
	}

	/**
	 * 停止播放
	 */
	public boolean stop() {
		switch (mPlayState) {
			case UNINIT:
			case PREPARE:
				Log.w(TAG, "cannot stop, illegal state");
				return false;
			default:
				// READY is set before the event, so a writer blocked in waitOne wakes, sees that
				// the state is neither PLAYING nor PAUSED, and returns RESULT_INTERRUPT. Each join
				// waits at most 100 ms, so the threads may still be finishing after this returns.
				this.setPlayState(PlayState.READY);
				mPauseEvent.set();
				this.stopThread();
				if (mOnStoppedListener != null) {
					mOnStoppedListener.onStopped(this);
				}
				break;
		}
		return true;
	}

	/**
	 * 获取最大音量
	 */
	public float getMaxVolume() {
		// Uses the static limits of the platform AudioTrack, whatever IAudioTrack is in use.
		return AudioTrack.getMaxVolume();
	}

	/**
	 * 获取最小音量
	 */
	public float getMinVolume() {
		return AudioTrack.getMinVolume();
	}

	/**
	 * 设置音量
	 */
	public void setVolume(float left, float right) {
		mVolumeLeft = left;
		mVolumeRight = right;
		if (null != mAudioTrack) {
			mAudioTrack.setStereoVolume(left, right);
		}
	}

	/**
	 * 获取左声道的音量
	 */
	public float getVolumeLeft(){
		return mVolumeLeft;
	}

	/**
	 * 获取右声道的音量
	 */
	public float getVolumeRight(){
		return mVolumeRight;
	}

	/**
	 * 获取当前播放器的状态
	 */
	public PlayState getPlayState() {
		return mPlayState;
	}

	public boolean isPlaying() {
		return mPlayState == PlayState.PLAYING;
	}

	public boolean isPaused() {
		return mPlayState == PlayState.PAUSED;
	}

	/**
	 * Sends a message on every call, even when the state is unchanged.
	 */
	public synchronized void setPlayState(PlayState state) {
		mPlayState = state;

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(STATE_MSG_ID);
			msg.obj = mPlayState;
			msg.sendToTarget();
		}
	}

	/**
	 * 选择哪个声道输出，默认为两个声道
	 * @param outputChannel the output channel
	 */
	public void setOutputChannel(OutputChannel outputChannel) {
		mOutputChannel = outputChannel;
	}

	/**
	 * 设置音频轨道
	 * @param audioTrack the audio track
	 */
	public void setAudioTrack(IAudioTrack audioTrack) {
		// createAudioTrack keeps a track set here and makes a SystemAudioTrack only when none is
		// set; releaseAudioTrack clears the field, so a supplied track serves a single play run.
		mAudioTrack = audioTrack;
	}

	public static void setIAudioListener(IAudioListener iAudioListener) {
		mIAudioListener = iAudioListener;
	}

	/**
	 * Worked example for 16-bit stereo at 44100 Hz: the frame is 4 bytes, frameSize = 4 * 44100 /
	 * 50 = 3528 bytes (20 ms), and bufferLength = 4 * 44100 / 5 = 35280 bytes (200 ms) unless
	 * minSize is larger.
	 */
	private void createAudioTrack() throws IllegalArgumentException {
		int sampleRate = mAudioParam.getSampleRate();
		int channel = mAudioParam.getChannel();
		int format = mAudioParam.getFormat();

		int minSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
		// getMinBufferSize returns negative error codes for unsupported parameters; the exception
		// reaches initAudioTrack, which records Error.
		if (minSize < 0) {
			throw new IllegalArgumentException("AudioTrack.getMinBufferSize Illegal Argument");
		}
		//判断每一个采样的byte数
		mPerSampleLength = format == AudioFormat.ENCODING_PCM_16BIT ? 4 : 2;
		if (channel == AudioFormat.CHANNEL_CONFIGURATION_MONO){
			mPerSampleLength /= 2;
		}
		this.samplePerMs = mPerSampleLength * sampleRate / 1000.0;
		int frameSize = (mPerSampleLength * sampleRate / 50);
		Logger.log().d("bufferLength: "+frameSize);
		int bufferLength = (mPerSampleLength * sampleRate / 5) > minSize ? (mPerSampleLength * sampleRate / 5)
                : minSize; // 理论上是1s 取了1/5的值

		if (mAudioTrack == null) {
			mAudioTrack = new SystemAudioTrack();
		}
		mAudioTrack.init(AudioManager.STREAM_MUSIC, sampleRate, channel, format, bufferLength, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
		if (mVolumeLeft >= 0 && mVolumeRight >= 0) {
			mAudioTrack.setStereoVolume(mVolumeLeft, mVolumeRight);
		}
		mOutputDataBuffer = new byte[frameSize];
	}

	/**
	 * pause can throw IllegalStateException on a track that is not playing; flush and release
	 * still run because they sit in finally.
	 */
	private void releaseAudioTrack() {
		if (null != mAudioTrack) {
			try {
				mAudioTrack.pause();
			}
			catch (IllegalStateException e) {
				//ignore
			}
			finally {
				mAudioTrack.flush();
				mAudioTrack.release();
				mAudioTrack = null;
			}
			mOutputDataBuffer = null;
		}
	}

	/**
	 * A new thread is made only if none exists or the last one was told to exit. The flag is
	 * cleared before start so that run does not return at once.
	 */
	private void startPlayThread() {
		if (mPlayAudioThread == null || mPlayThreadExitFlag) {
			mPlayThreadExitFlag = false;
			mPlayAudioThread = new PlayAudioThread();
			mPlayAudioThread.start();
		}
	}

	/**
	 * mIsDecodeComplete is cleared here so that the play thread does not treat the new run as
	 * already decoded.
	 */
	private void startDecodeThread() {
		if (null == mDecoderThread || mDecodeThreadExitFlag) {
			mIsDecodeComplete = false;
			mDecodeThreadExitFlag = false;
			mDecoderThread = new DecoderThread();
			mDecoderThread.start();
		}
	}

	private void startThread() {
		startPlayThread();
		startDecodeThread();
	}

	/**
	 * Only raises the flag and waits up to 100 ms; the thread is never interrupted, so a thread
	 * asleep or blocked in a write ends later.
	 */
	private void stopPlayThread() {
		if (null != mPlayAudioThread) {
			mPlayThreadExitFlag = true;
			try {
				mPlayAudioThread.join(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopDecodeThread() {
		if (null != mDecoderThread) {
			mDecodeThreadExitFlag = true;
			try {
				mDecoderThread.join(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopThread() {
		stopPlayThread();
		stopDecodeThread();
	}

	/**
	 * A paused player keeps PAUSED; any other state goes back to PREPARE.
	 */
	@Override
	public void onPlayComplete() {
		this.stopThread();
		if (mPlayState != PlayState.PAUSED) {
			this.setPlayState(PlayState.PREPARE);
		}
	}

	@Override
	public void onAudioFormat(String format) {
	    try {
            if (mAudioParser == null) {
                AudioFormatFactory.AudioFormatItem item = AudioFormatFactory.getInstance().getFormatInfo(format);
                mDecoder = item.generate(DECODER_INPUT_BUFFER_SIZE);
                mAudioParser = item.getParser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		if (mDecoder == null || mAudioParser == null) {
			Log.e(TAG, "创建解码器失败");
		}
	}

	@Override
	public void onStreamData(byte[] data, int length) {
		DataItem dataItem = new DataItem(data, length);
		try {
			mRawDataSource.put(dataItem);
		}
		catch (InterruptedException e) {
			Log.e(TAG, "mRawDataSource put InterruptedException! lost data", e);
		}

		//存储保存网络流数据
		this.saveAudioStream(data, length);

		try {
			int dataLength = mRawDataSource.getDataLength();
			// Format parsing is tried on every chunk until it succeeds; parseAudioParams itself
			// waits until at least PARSE_FORMAT_DETAIL_MIN_LENGTH bytes are buffered.
			if (mAudioParam == null) {
				try {
					this.parseAudioParams(dataLength);
				} catch (IOException e) {
				    //ignore
                }
			}

			if(mDataLength <= 0) {
				this.notifyBuffering(0, 0);
			}
			else {
				this.notifyBuffering(dataLength, mDataLength);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "onStreamData failed", e);
		}
	}

	@Override
	public void onDataSourceOpened() {}

	@Override
	public void onDataSourceClosed() {}

	@Override
	public void onDataSourceEnd() {
		mIsStreamOver = true;
		this.closeSaver();
		try {
			// A length of -1 skips the minimum-length check, so a stream shorter than 8192 bytes
			// is still parsed; if it yields no parameters, an error is reported.
			this.parseAudioParams(-1);
			if(mAudioParam == null) {
				this.notifyError(-1, -1);
				return;
			}
		} catch (IOException e) {
		    //ignore
        }

		// Reports the total length as fully received.
		this.notifyBuffering(mDataLength, mDataLength);

		if (mOnStreamDataEndListener != null) {
			mOnStreamDataEndListener.onStreamDataEnd(this);
		}
	}

	@Override
	public void onDataSourceHeaders(Map<String, List<String>> headers) {
		if(mOnRecvHeadersListener != null) {
			mOnRecvHeadersListener.OnRecvHeaders(headers);
		}
	}

	/**
	 * Synchronized so that onStreamData and onDataSourceEnd cannot both parse. It needs
	 * onAudioFormat to have set a parser first. For example, 4096 bytes do nothing, 8192 bytes
	 * parse, and -1 always parses. Success sets READY and posts onPrepared.
	 */
	private void parseAudioParams(int dateLength) throws IOException {
		synchronized (this) {
			if (mAudioParam == null && mAudioParser != null) {
				if (mRawDataSource != null && (dateLength<0 || (dateLength >= 0 && dateLength >= PARSE_FORMAT_DETAIL_MIN_LENGTH))) {
					AudioParam audioParam = mAudioParser.parseAudioData(mRawDataSource.getAllData());
					if (audioParam != null) {
						this.setAudioParam(audioParam);
						this.setPlayState(PlayState.READY);
						this.notifyPrepare();
					}
				}
			}
		}
	}

	@Override
	public void onDataSourceError(int err) {
		Log.e(TAG, "网络连接出错");
		this.stop();
		this.notifyError(0, -1);
	}

	@Override
	public void onDataSourceLength(long length) {
		mDataLength = length;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompleteListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mBufferListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener = listener;
	}

	public void setOnStartedListener(OnStartedListener listener) {
		mOnStartedListener = listener;
	}

	public void setOnStoppedListener(OnStoppedListener listener) {
		mOnStoppedListener = listener;
	}

	public void setOnStreamDataEndListener(OnStreamDataEndListener listener) {
		mOnStreamDataEndListener = listener;
	}

	public void setOnRecvHeadersListener(OnRecvHeadersListener listener) {
		mOnRecvHeadersListener = listener;
	}

	public void setOnStreamBufferLowListener(OnStreamBufferLowListener listener){
		mOnStreamBufferLowListener = listener;
	}

	public void setOnStreamBufferEnoughListener(OnStreamBufferEnoughListener listener) {
		mOnStreamBufferEnoughListener = listener;
	}

	/**
	 * Posted to the handler thread and checked there against UNINIT, so callbacks queued before
	 * release never reach listeners.
	 */
	private void notifyPrepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPreparedListener != null && mPlayState != PlayState.UNINIT) {
                    mPreparedListener.onPrepared(StreamAudioPlayer.this);
                }
            }
        });
	}

	private void notifyError(final int err, final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null && mPlayState != PlayState.UNINIT) {
                    mOnErrorListener.onError(StreamAudioPlayer.this, err, what);
                }
            }
        });
	}

	private void notifyComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCompleteListener != null && mPlayState != PlayState.UNINIT) {
                    mOnCompleteListener.onCompletion(StreamAudioPlayer.this);
                }
            }
        });
	}

	private void notifyBuffering(final long received, final long totalLength) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBufferListener != null && mPlayState != PlayState.UNINIT) {
                    mBufferListener.onBufferingUpdate(StreamAudioPlayer.this, received, totalLength);
                }
            }
        });
	}

	/**
	 * The field is cleared in finally, so a stream whose close failed is never written again.
	 */
	private void closeSaver() {
		if(mOutputStream != null) {
			try {
				synchronized (mOutputStreamLock) {
					mOutputStream.close();
				}
			}
			catch (IOException e) {
				//ignore
			}
			finally {
				mOutputStream = null;
			}
		}
	}

	private void saveAudioStream(byte[] data, int dataLength) {
		if (mOutputStream != null) {
			try {
				synchronized (mOutputStreamLock) {
					mOutputStream.write(data, 0, dataLength);
				}
			}
			catch (IOException e) {
				//ignore
			}
		}
	}

	private void closeStreamSource() {
		// Closing runs on an AsyncTask rather than the caller's thread; mDataSource becomes null
		// only when that task finishes, after release has returned.
		if (mDataSource != null) {
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						mDataSource.close(); //数据流要关闭掉
					} catch (IOException e) {
						e.printStackTrace();
					}
					mDataSource = null;
					return null;
				}
			};

			if(Build.VERSION.SDK_INT < 11) {
				asyncTask.execute(new Void[0]);
			} else {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	/**
	 * The protocol is chosen from the path. Listeners are registered before open so that callbacks
	 * fired while opening reach the player. An IOException returns false, and prepare then goes
	 * back to UNINIT.
	 */
	private boolean initStreamSource() {
		// 流数据源
		mDataSource = ProtocolFactory.getInstance().getProtocol(this.mAudioPath);
		if (mDataSource != null) {
			mIsStreamOver = false;
			mDataSource.setOnAudioFormatListener(this);
			mDataSource.setOnStreamDataListener(this);
			mDataSource.setOnDataSourceEventListener(this);

			try {
				mDataSource.open(mAudioPath, mBufferSize, mUseFragmentDownload);
				return true;
			} catch (IOException e) {
			    //ignore
			}
		}
		return false;
	}

	private void newDataSource(String cachePath) {
		// 原始数据源
		if (cachePath != null && cachePath.trim().length() > 0){
			DataBufferSaverQueue dataBufferSaverQueue = new DataBufferSaverQueue(cachePath);
			dataBufferSaverQueue.setReadDataSize(mBufferSize);
			mRawDataSource = dataBufferSaverQueue;
		} else {
			mRawDataSource = new DataBufferQueue();
		}
		// Pcm数据源
		mPcmDataSource = new DataBufferQueue(10); // 10帧数据
	}

	private void clearDataSource() {
		if (null != mRawDataSource) {
			mRawDataSource.clear();
		}
		if (null != mPcmDataSource) {
			mPcmDataSource.clear();
		}
	}

	/**
	 * The duration uses whatever mDataLength holds now, which is 0 if the source has not reported
	 * a length yet.
	 */
	private void setAudioParam(AudioParam audioParam) {
		mAudioParam = audioParam;
		mDuration = mAudioParser.parsePlayDuration(mAudioParam, mDataLength);
	}

	/**
	 * Any previous timer is cancelled first. The first tick runs after 10 ms and then every 10 ms.
	 */
	private void startTickTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimerTask = new PlayTickTask();
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, TIME_INTERVAL, TIME_INTERVAL);
	}

	private void stopTimerTick() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}

			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
		} catch (Exception e) {
			//ignore
		} catch (Throwable e) {
			//ignore
		} finally {
			mTimer = null;
			mTimerTask = null;
		}
	}

	/**
	 * 播放进度计时任务
	 */
	class PlayTickTask extends TimerTask {
		@Override
		public void run() {
			if (!isPlaying()) {
				if (mPlayCurProgress > mPCMOutputProgress) {
					mPlayCurProgress = mPCMOutputProgress;
				}
			} else {
				mPlayCurProgress += TIME_INTERVAL;
				// resync when the estimated progress drifts too far from the output progress
				if (mPlayCurProgress - mPCMOutputProgress > 40) {
					Logger.log().d("underrun 1");
					mPlayCurProgress = mPCMOutputProgress;
				} else if (mPCMOutputProgress - mPlayCurProgress > 40) {
					Logger.log().d("underrun 2");
					mPlayCurProgress = mPCMOutputProgress;
				}
			}
		}
	}

	/**
	 * 播放线程
	 */
	class PlayAudioThread extends Thread {
		private volatile ThreadWorkState mThreadWorkState;

		@Override
		public void run() {
			// If stop came before the thread ran, nothing is created and no exit runnable follows.
			if (!mPlayThreadExitFlag) {
				this.initAudioTrack();

                // create write data to audio track thread pool
                ExecutorService trackPool = Executors.newSingleThreadExecutor();

                // 轮询操作
				while (!mPlayThreadExitFlag) {
					try {
						DataItem dataItem = mPcmDataSource.poll();
						if (dataItem != null) {
							byte[] data = dataItem.getData();
							if (null != data) {
                                Future<Integer> result = trackPool.submit(new TrackWriteCallback(dataItem, data));
								switch (result.get()) {
								case TrackWriteCallback.RESULT_FAILED: //写入出错
									mThreadWorkState = ThreadWorkState.Error;
									mPlayThreadExitFlag = true;
									// The loop condition now sees the flag and ends the loop.
									continue;
								case TrackWriteCallback.RESULT_INTERRUPT: //中断
									mThreadWorkState = ThreadWorkState.Interrupt;
									mPlayThreadExitFlag = true;
									continue;
								default: //成功
									if (mIAudioListener != null) {
										mIAudioListener.onAudioPcm(data, data.length);
									}
									if (mPlayAudioItemListener != null) {
										mPlayAudioItemListener.onEndPlayAudioItem(dataItem);
									}
								}
							}
						} else {
							// Completion needs the source ended, the raw queue drained, the decoder
							// finished and, checked after that, the PCM queue still empty: the
							// decoder may have queued its last items since the poll above.
							if (mIsStreamOver && mRawDataSource.isEmpty() && mIsDecodeComplete && mPcmDataSource.isEmpty()) { // 数据传完了
								mAudioTrack.stop(); // 停止播放
								mThreadWorkState = ThreadWorkState.Completed;
								mPlayThreadExitFlag = true;
								if (mPlayAudioItemListener != null) {
									mPlayAudioItemListener.onPlayAudioItemOver();
								}
								continue;
							}

							//数据还没有传完，但是网络阻塞了
							if (mPlayCurProgress > 0) {
								mAudioTrack.pause();
								if (mOnStreamBufferLowListener != null) {
									mOnStreamBufferLowListener.OnStreamBufferLow(StreamAudioPlayer.this);
								}

								// wait for buffer enough
								while (!mPcmDataSource.isFull() && !mIsDecodeComplete && !mPlayThreadExitFlag) {
									Thread.sleep(100);
								}

								mAudioTrack.play();
								if(mOnStreamBufferEnoughListener != null) {
									mOnStreamBufferEnoughListener.OnStreamBufferEnough(StreamAudioPlayer.this);
								}
							}
						}
					} catch (Exception e) {
						mThreadWorkState = ThreadWorkState.Error;
						mPlayThreadExitFlag = true;
					}
				}

				// The exit runnable runs on a fresh thread because it calls stopThread, which
				// joins this play thread.
				trackPool.shutdown();
				releaseAudioTrack();
				Thread exitProcess = new Thread(getExitProcess());
				exitProcess.start();
			}
		}

		private void initAudioTrack() {
			try {
				createAudioTrack();
				mAudioTrack.play();
				mThreadWorkState = ThreadWorkState.Working;
			} catch (Exception e) {
				Log.e(TAG, "Audio Track Create error", e);
				mThreadWorkState = ThreadWorkState.Error;
			}
		}

		/**
		 * Completed sets READY and posts onCompletion. Error sets UNINIT and posts the error
		 * directly, because notifyError would drop it in UNINIT. Any other state only sets READY.
		 */
		private Runnable getExitProcess() {
			Runnable postProcess;
			switch (mThreadWorkState) {
				case Completed:
					postProcess = new Runnable() {
						@Override
						public void run() {
							setPlayState(PlayState.READY);
							stopThread();
							notifyComplete();
						}
					};
					break;
				case Error:
					postProcess = new Runnable() {
						@Override
						public void run() {
						setPlayState(PlayState.UNINIT);
                        stopThread();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnErrorListener != null) {
                                    mOnErrorListener.onError(StreamAudioPlayer.this, -1, -1);
                                }
                            }
                        });
						}
					};
					break;
				default:
					postProcess = new Runnable() {
						@Override
						public void run() {
							setPlayState(PlayState.READY);
							stopThread();
						}
					};
					break;
			}
			return postProcess;
		}

		/**
		 * write data to audio track
		 */
		class TrackWriteCallback implements Callable<Integer> {
			static final int RESULT_SUCCESS = 0;
			static final int RESULT_INTERRUPT = 1;
			static final int RESULT_FAILED = -1;

			private DataItem mDataItem;
			private byte[] mPcmData;

			TrackWriteCallback(DataItem dataItem, byte[] pcmData) {
				mDataItem = dataItem;
				mPcmData = pcmData;
			}

			/**
			 *把多余的字节置成和前面的一样
			 * @param bytes   Byte array input
			 * @param pos     Position to start copy
			 * @param outBuf  Output buffer
			 * @param length  Read length
			 */
			private void copyOutputData(byte[] bytes, int pos, byte[] outBuf, int length) {
				if (mAudioParam.getChannel() == AudioFormat.CHANNEL_CONFIGURATION_STEREO) {
					int channelSize = mPerSampleLength / 2;
					switch (mOutputChannel) {
					case Right:
						for (int i = 0; i < length; i += mPerSampleLength) {
							for (int j = 0; j < channelSize; j++) {
								outBuf[i + j] = bytes[pos + i + j + channelSize];
								outBuf[i + j + channelSize] = bytes[pos + i + j + channelSize];
							}
						}
						break;
					case Left:
						for (int i = 0; i < length; i += mPerSampleLength) {
							for (int j = 0; j < channelSize; j++) {
								outBuf[i + j] = bytes[pos + i + j];
								outBuf[i + j + channelSize] = bytes[pos + i + j];
							}
						}
						break;
					default:
						System.arraycopy(bytes, pos, outBuf, 0, length);
						break;
					}
				}
				else {
					System.arraycopy(bytes, pos, outBuf, 0, length);
				}
			}

			@Override
			public Integer call() throws Exception {
				if (mPlayAudioItemListener != null) {
					mPlayAudioItemListener.onBeginPlayAudioItem(mDataItem);
				}

				int bufferLength = mOutputDataBuffer.length;

				int length; // 数据长度字节数
				for (int pos = 0; pos < mPcmData.length; pos += length) {
					// Checked once per chunk. The track is paused and the thread blocks until play
					// or stop sets the event, then the track resumes.
					if (mPlayState == PlayState.PAUSED) {
						mAudioTrack.pause();
						mPauseEvent.waitOne();
						mAudioTrack.play();
					}

					// After a wake from stop the state is READY, so the item is abandoned.
					if (mPlayState != PlayState.PLAYING && mPlayState != PlayState.PAUSED) {
						return RESULT_INTERRUPT; // 中断
					}

					if(pos + bufferLength > mPcmData.length) {
						length = mPcmData.length - pos;
					}
					else {
						length = bufferLength;
					}

					copyOutputData(mPcmData, pos, mOutputDataBuffer, length);
					int writeSize = mAudioTrack.write(mOutputDataBuffer, 0, length);
					// Progress grows by the requested length, before the result is checked. For
					// example, 3528 / 176.4 adds 20 ms.
					mPlayCurProgress += length / samplePerMs;
					if (writeSize < 0) {
						Log.e(TAG, "AudioTrack write error:" + writeSize);
						return RESULT_FAILED;
					} else if(writeSize < length) {
						Log.w(TAG, "AudioTrack write data lost, pos=" + pos + "real=" + writeSize + ", expect=" + bufferLength);
					}
				}
				return RESULT_SUCCESS; // success
			}
		}
	}

	/**
	 * 解码线程
	 */
	class DecoderThread extends Thread {

		@Override
		public void run() {
			while (!mDecodeThreadExitFlag) {
				if (mPcmDataSource.isFull() || mRawDataSource.isEmpty()) {
					if (mIsStreamOver && mRawDataSource.isEmpty()) {
						mDecodeThreadExitFlag = true;
						break; // 跳出循环，终止解码线程
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						//ignore
					}
				} else {
					DataItem dataItem = mRawDataSource.poll();
					if (dataItem == null)
					{
						continue;
					}

					byte[] oriData = dataItem.getData();
					// Empty raw items are skipped, and a null decode result queues nothing.
					if (oriData != null && oriData.length > 0) {
						byte[] pcmData = mDecoder.decode(oriData, oriData.length, false);
						if (pcmData != null) {
							DataItem pcmItem = new DataItem(pcmData);
							long progress = mDecoder.getDecoderProgress();
							pcmItem.setProgress(progress);
							try {
								mPcmDataSource.put(pcmItem);
							}
							catch (InterruptedException e) {
								Log.e(TAG, "mPcmDataSource put InterruptedException", e);
								break;
							}
						}
					}
				}
			}

			// 释放解码器
			if (null != mDecoder) {
				mDecoder.release();
				mDecoder = null;
			}

			// Set last, after every PCM item is queued and the decoder is released; the play
			// thread reads this flag before its final PCM-emptiness check when deciding on
			// completion.
			mIsDecodeComplete = true;
		}
	}
}
