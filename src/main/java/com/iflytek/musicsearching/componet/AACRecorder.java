/*
 * Records microphone audio as AAC into a temp file and, when a long-enough take is stopped, copies
 * it to a timestamped file fixed for this instance, reporting progress through
 * AACRecorderListener. start and stop only post work to mHandler. startRecord then schedules two
 * repeating handler tasks: a one-second tick that counts duration and stops at the limit, and a
 * 100 ms volume poll. stopRecord removes both. Results go to onRecordOK as an ok type on one
 * reused RecordEntity, except cancel, which calls onRecordCancel. A separate SoundPool plays short
 * cue sounds on request.
 */
package com.iflytek.musicsearching.componet;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AACRecorder implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

	// 播放声音
	public static final int SOUND_START = 0;
	public static final int SOUND_STOP = 1;
	public static final int SOUND_CANCEL = 2;
	public static final int SOUND_DELETE = 3;
	public static final int SOUND_SURE = 4;

	public interface AACRecorderListener {
		public void onRecordStarted(RecordEntity recordEntity);

		public void onRecording(RecordEntity recordEntity);

		public void onRecordVolumn(RecordEntity recordEntity);

		public void onRecordOK(RecordEntity recordEntity);

		public void onRecordCancel(RecordEntity recordEntity);
	}

	protected static final int MAX_TIME = 30; // 最长录音时间，单位秒
	protected static final int mMaxLimit = MAX_TIME; // 到达指定时间，自动停止录音
	protected static final int mMinLimit = 3; // 最小录音时间，单位秒
	public static Logger logger = Logger.log2File("AACRecorder");

	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;
	private int tempRecordedTime = 0; // 临时录音时间，单位秒
	private int recordedTime = 0; // 录制完成后的时间
	private File recordedFile = null; // 录制完成文件
	private File tempFile = null; // 临时文件
	private RecordEntity recordEntity = null;
	private RecordEntity tempRecordEntity = null;
	private AACRecorderListener aacRecorderListener;
	private int maxAmplitude = 0;
	/**
	 * Allows up to 10 simultaneous streams on the music audio stream.
	 */
	private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
	private int soundPoolNum = 0;

	public AACRecorder(Context context, AACRecorderListener listener) {
		init(listener);
	}

	private Runnable volumnRunnable = new Runnable() {
		public void run() {
			try {
				// getMaxAmplitude reports the peak since its previous call, so each poll covers
				// about the last 100 ms; if it throws, the previous value is reused.
				maxAmplitude = mediaRecorder.getMaxAmplitude();
			} catch (Exception e) {
				logger.e("getMaxAmplitude exception");
			}
			// Example: a peak of 9000 scales to 1500, which is level 3 on the 1 to 7 scale.
			tempRecordEntity.setRecordVolumn(getVoiceVolumn(maxAmplitude / 6));
			aacRecorderListener.onRecordVolumn(tempRecordEntity);
			// This reschedules itself every 100 ms until stopRecord removes it.
			mHandler.postDelayed(this, 100);
		}
	};

	private void init(AACRecorderListener listener) {
		tempRecordEntity = new RecordEntity();
		// 系统当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The stamp is taken once here, so every take by this instance targets the same final
		// file.
		Date curDate = Calendar.getInstance(Locale.CHINA).getTime();
		// 录音最终文件
		String recordFileName = "record" + dateFormat.format(curDate) + ".aac";
		recordedFile = new File(FilePath.getModelFilePath(recordFileName, FilePath.soundcacheDir));
		// 录音临时文件
		tempFile = new File(FilePath.getModelFilePath("tempRecord.aac", FilePath.soundcacheDir));
		logger.d("recordedFile path" + recordedFile.getAbsolutePath());
		logger.d("tempFile path" + tempFile.getAbsolutePath());
		// Both files start absent; tempFile.length() then reads 0 until the recorder writes to it.
		tempFile.delete();
		recordedFile.delete();
		aacRecorderListener = listener;

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			// Plays soundPoolNum, the id stored by the latest performSound call.
			@Override
			public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
				// 声音加载完成后立即播放
				soundPool.play(soundPoolNum, 1, 1, 0, 0, 1);
			}
		});

	}

	/**
	 * Loads the chosen raw sound again on each call and gets a new sample id; playback starts
	 * asynchronously when the load-complete listener fires. Unknown values do nothing.
	 */
	public void performSound(int soundEnum) {
		switch (soundEnum) {
		case SOUND_START:
			soundPoolNum = soundPool.load(MainApplication.globalContext(), R.raw.record_start_sound, 1);
			break;
		case SOUND_STOP:
			soundPoolNum = soundPool.load(MainApplication.globalContext(), R.raw.record_stop_sound, 1);
			break;
		case SOUND_CANCEL:
			soundPoolNum = soundPool.load(MainApplication.globalContext(), R.raw.record_cancel_sound, 1);
			break;
		case SOUND_DELETE:
			soundPoolNum = soundPool.load(MainApplication.globalContext(), R.raw.record_delete_sound, 1);
			break;
		case SOUND_SURE:
			soundPoolNum = soundPool.load(MainApplication.globalContext(), R.raw.record_sure_sound, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Recording begins on mHandler after 100 ms, and isRecording stays false until then, so
	 * startRecord checks it again to drop repeated starts.
	 */
	public synchronized void start() {
		if (!isRecording) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startRecord();
				}
			}, 100);
		}
	}

	private void startRecord() {
		if (!isRecording) {
			// 启动录音
			try {
				// The recorder is kept across takes; stopRecord resets it to idle so it can be
				// configured again here.
				if (null == mediaRecorder) {
					mediaRecorder = new MediaRecorder();
				}
				// 降低录音文件大小,只记录音频
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			} catch (Exception e) {
				// OK_FAIL is the failure result used for start, empty file and recorder errors;
				// the others are OK_SUCCESS, OK_UNDERMIN (too short) and OK_CANCEL.
				tempRecordEntity.setOkType(RecordEntity.OK_FAIL);
				aacRecorderListener.onRecordOK(tempRecordEntity);
				return;
			}

			// 8 kHz mono at 16 kbit/s; the 3GPP output format has to be set after the audio source
			// and before the encoder.
			mediaRecorder.setAudioEncodingBitRate(16000);
			mediaRecorder.setAudioSamplingRate(8000);
			mediaRecorder.setAudioChannels(1);

			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			// Every take writes the same temp file; stop copies it out.
			mediaRecorder.setOutputFile(tempFile.getAbsolutePath());
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);

			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (Exception e) {
				// 启动录音异常
				tempRecordEntity.setOkType(RecordEntity.OK_FAIL);
				aacRecorderListener.onRecordOK(tempRecordEntity);
				return;
			}
			// Set only after start succeeds; on failure onRecordOK gets OK_FAIL and no tick or
			// volume task is scheduled.
			isRecording = true;
			startVolumnThread();

			startLimitCheck();
			aacRecorderListener.onRecordStarted(tempRecordEntity);
		}
	}

	private void startVolumnThread() {
		mHandler.postDelayed(volumnRunnable, 100);
	}

	/**
	 * Maps a scaled amplitude to a level from 1 to 7, each level covering two bands; for example
	 * 2500 falls in 2000 to 3000 and gives 4.
	 */
	private int getVoiceVolumn(int voice) {
		int nVolumn = 0;

		if (voice < 600) {
			nVolumn = 1;
		} else if (600 < voice && voice < 1000) {
			nVolumn = 1;
		} else if (1000 < voice && voice < 1200) {
			nVolumn = 2;
		} else if (1200 < voice && voice < 1400) {
			nVolumn = 2;
		} else if (1400 < voice && voice < 1600) {
			nVolumn = 3;
		} else if (1600 < voice && voice < 1800) {
			nVolumn = 3;
		} else if (1800 < voice && voice < 2000) {
			nVolumn = 4;
		} else if (2000 < voice && voice < 3000) {
			nVolumn = 4;
		} else if (3000 < voice && voice < 4000) {
			nVolumn = 5;
		} else if (4000 < voice && voice < 6000) {
			nVolumn = 5;
		} else if (6000 < voice && voice < 8000) {
			nVolumn = 6;
		} else if (8000 < voice && voice < 10000) {
			nVolumn = 6;
		} else if (10000 < voice && voice < 12000) {
			nVolumn = 7;
		} else if (voice > 12000) {
			nVolumn = 7;
		}

		return nVolumn;
	}

	public synchronized void stop() {
		if (isRecording) {
			// Runs on mHandler like the ticks, so tempRecordedTime does not change while it is
			// read; stopRecord removes the pending tick first.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					stopRecord();

					// The first tick runs at start, so the count reaches 3 about 2 s in; a shorter
					// take is reported as OK_UNDERMIN.
					if (tempRecordedTime >= mMinLimit) {
						// 是否含有录音内容
						if (tempFile.length() <= 0) {
							tempRecordEntity.setOkType(RecordEntity.OK_FAIL);
							aacRecorderListener.onRecordOK(tempRecordEntity);
							return;
						}
						// 录音成功
						recordedTime = tempRecordedTime;

						// 把录音文件拷贝到我们指定的目录
						FileUtil.copyFile(tempFile.getAbsolutePath(), recordedFile.getAbsolutePath());

						// 回调结果
						tempRecordEntity.setRecordFile(recordedFile.getAbsolutePath(), recordedTime);
						tempRecordEntity.setOkType(RecordEntity.OK_SUCCESS);
						// recordEntity is set only here, so getRecordedEntity returns null until a
						// take succeeds and again after exit.
						recordEntity = tempRecordEntity;
						aacRecorderListener.onRecordOK(recordEntity);
					} else {
						// 时间太短，当成删除
						tempRecordEntity.setOkType(RecordEntity.OK_UNDERMIN);
						aacRecorderListener.onRecordOK(tempRecordEntity);
					}

				}
			}, 0);
		}
	}

	private void stopRecord() {
		if (null != mediaRecorder) {
			// reset stops any running capture and returns the recorder to idle so the same
			// instance can be reused.
			mediaRecorder.reset();
		}
		isRecording = false;
		stopLimitCheck();

	}

	public void cancel() {
		// Works whether or not a take is running and reports only through onRecordCancel, not
		// onRecordOK.
		resetState();
		tempRecordEntity.setOkType(RecordEntity.OK_CANCEL);
		aacRecorderListener.onRecordCancel(tempRecordEntity);
	}

	private void resetState() {
		stopRecord();
		if (null != tempFile) {
			tempFile.delete();
		}
	}

	/**
	 * ondestroy 时调用，注意不会回调
	 * 
	 */
	public void destroy() {
		// Clears the counter; no listener is called.
		tempRecordedTime = 0;
		if (isRecording) {
			// stopRecord() resets the recorder and removes the tick and volume callbacks; the temp
			// file is deleted afterwards.
			stopRecord();
		}
		if (null != tempFile) {
			tempFile.delete();
		}
	}

	/**
	 * 退出时调用，删除录音文件
	 * 
	 */
	public void exit() {
		// Also deletes the final file, so the path held by the last RecordEntity no longer exists.
		recordEntity = null;
		if (null != tempFile) {
			tempFile.delete();
		}
		if (null != recordedFile) {
			recordedFile.delete();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// 录音出错
		tempRecordEntity.setOkType(RecordEntity.OK_FAIL);
		aacRecorderListener.onRecordOK(tempRecordEntity);
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	private void startLimitCheck() {
		tempRecordedTime = 0;
		// The first tick runs at once, making the count 1 with 29 s left.
		mHandler.post(mRunnable);
	}

	private void stopLimitCheck() {
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(volumnRunnable);
	}

	/**
	 * Created during field initialization with the default constructor, so it binds to the Looper
	 * of the thread that constructs this object; every posted task, and the listener calls made
	 * from those tasks, run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			tempRecordedTime++;
			tempRecordEntity.setDuration(tempRecordedTime);
			tempRecordEntity.setRecordLeftTime(MAX_TIME - tempRecordedTime);
			aacRecorderListener.onRecording(tempRecordEntity);
			// Reschedules every second until the count reaches 30; the 30th tick calls stop(),
			// which posts the finishing work.
			if (tempRecordedTime < mMaxLimit) {
				mHandler.postDelayed(this, 1000);
			} else if (tempRecordedTime >= mMaxLimit) {
				// 到达最大限制，停止录音
				stop();
			}
		}
	};

	public RecordEntity getRecordedEntity() {
		return recordEntity;
	}
}
