/*
 * Plays an audio path through one of two engines and keeps a disk copy of streamed MP3s.
 * createPlayer picks the engine. An http MP3 that is already in the disk cache plays through a
 * MediaPlayer reading the cached file's descriptor. An uncached one plays through a
 * StreamAudioPlayer that is given the cache entry's output stream and commits the entry when its
 * stream data ends. Any other path, or a failed cache lookup, goes to a MediaPlayer reading the
 * path directly. The expected order is setDataSource, prepare (which bridges the wrapper's
 * listeners onto the current engine), then start, and finally release, which also closes the
 * cache. A ticker timer derives a smoothed play position, and two timer-driven fades step a 0–100
 * level through a logarithmic curve into setVolume.
 */
package com.iflytek.stream.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.iflytek.cache.DiskCacheUtil;
import com.iflytek.cache.DiskLruCache;
import com.iflytek.stream.player.streamplayer.StreamAudioPlayer;
import com.iflytek.utils.string.StringUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DiskCachePlayer {

	private static final String TAG = "DiskCachePlayer";

	/**
	 * Float bounds are what the engines' setVolume takes; the int bounds are the fade level's step
	 * range.
	 */
	private static final float FLOAT_VOLUME_MIN = 0;
	private static final float FLOAT_VOLUME_MAX = 1;
	private static final int INT_VOLUME_MIN = 0;
	private static final int INT_VOLUME_MAX = 100;

	/**
	 * Each cache entry stores its audio under value index 0, both when written by the stream
	 * player and when read back for MediaPlayer.
	 */
	private static final int DISK_CACHE_INDEX = 0;

	private MusicCache mMusicCache;
	
	/**
	 * Holds a StreamAudioPlayer, a MediaPlayer or null; most methods branch with instanceof, so
	 * with null they fall through to defaults such as 0, false or UNINIT.
	 */
	private Object mPlayer = null;
	/**
	 * Kept so seekTo can rebuild a player for the same source.
	 */
	private String mPath;
	/**
	 * Current fade level in 0..100; written by the fade timer threads and by fadeIn/fadeOut.
	 */
	private int iVolume;

	/**
	 * 只在StreamAudioPlayer边播边写入缓存时使用;
	 */
	private DiskLruCache.Editor mDiskLruCacheEditor = null;

	/**
	 * Copied into every StreamAudioPlayer that createPlayer builds and pushed to the live one by
	 * the setter.
	 */
	private boolean mUseFragmentDownload = true;

	private OnPreparedListener mOnPreparedListener;

	private OnCompletionListener mOnCompletionListener;

	private OnErrorListener mOnErrorListener;

	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	private OnSeekCompleteListener mOnSeekCompleteListener;

	private OnStreamBufferLowListener mOnStreamBufferLowListener;
	

	private OnStreamBufferEnoughListener mOnStreamBufferEnoughListener;

	/**
	 * Read on fade timer threads; clearing it from another thread makes the running fade stop on
	 * its next tick.
	 */
	private volatile boolean mIsFadeIn = false;

	private volatile boolean mIsFadeOut = false;
	
	private static final boolean DEBUG = true;
	 public DiskCachePlayer(Context context) {
		super();
		mMusicCache = new MusicCache(context);
	}
	
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnStreamBufferLowListener(OnStreamBufferLowListener listener) {
		mOnStreamBufferLowListener = listener;
	}

	public void setPlayTimeListener(PlayTimeListener listener) {
		mPlayTimeListener = listener;
	}
	
	public void setOnStreamBufferEnoughListener(OnStreamBufferEnoughListener listener) {
		mOnStreamBufferEnoughListener = listener;
	}
	
	/**
	 * Compares the URL's file extension, as MimeTypeMap extracts it, with "mp3"; e.g.
	 * ".../song.mp3" yields "mp3" and passes.
	 */
	public static boolean isSupportFormat(String path) {
		String mimeType = MimeTypeMap.getFileExtensionFromUrl(path);
		return StringUtil.equals("mp3", mimeType);
	}

	/**
	 * A plain prefix check, so "https" URLs match as well; null gives false.
	 */
	public static boolean isSupportProtocol(String path) {
		return ((path != null) && path.startsWith("http"));
	}
	
	/**
	 * A previous player has its listeners detached and is released here, so it stops reporting
	 * into this wrapper. Returns false when no player could be built.
	 */
	public boolean setDataSource(String path) {
		// Stored before the player is built so a later seekTo can recreate it from the same path.
		mPath = path;
		if (null != mPlayer) {
			delListener(mPlayer);
			releasePlayer(mPlayer);
		}
		// A null result leaves the wrapper with no engine, and later calls return their defaults.
		mPlayer = createPlayer(mPath);
		return (null != mPlayer);
	}
	
	/**
	 * Releases the given player; for a stream player an unfinished cache entry is aborted too.
	 * Returns the stream player's release result, true for a MediaPlayer, false otherwise.
	 */
	private boolean releasePlayer(Object player) {
		boolean result = false;
		if(player instanceof StreamAudioPlayer){
			result = ((StreamAudioPlayer) player).release();
			// Aborting drops the partly written entry, so a later lookup does not find a
			// half-downloaded file as cached.
			if (null != mDiskLruCacheEditor){
				try {
					mDiskLruCacheEditor.abort();
				} catch (Exception e) {
				}
				finally {
					// Cleared even if abort throws, so the next createPlayer does not try to abort
					// the same editor again.
					mDiskLruCacheEditor = null;	
				}
			}
			
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).release();
			result = true;
		} 
		return result;
	}

	private Object createPlayer(String path) {
		
		// A new source restarts the smoothed position count.
		mPlayCurProgress = 0;
		// Only http(s) URLs with an mp3 extension can be cached; everything else skips straight to
		// MediaPlayer.
		final boolean useStreamAudioPlayer = isSupportProtocol(path) && isSupportFormat(path);
		Object playerTemp = null;
		FileDescriptor localFD = null;
		if (useStreamAudioPlayer) {
			final String musicPath = path;
			// The key is derived from the full URL, so the same URL always maps to the same cache
			// entry.
			String key = DiskCacheUtil.hashKeyForDisk(musicPath);
			FileInputStream fin = null;
			if(mMusicCache.avaliable()){
				try {
					final DiskLruCache.Snapshot dwSnapshot = mMusicCache.get(key);
					// A null snapshot means the entry is not yet in the cache.
					if (null == dwSnapshot) {
						// An older unfinished edit is aborted first; DiskLruCache.edit returns
						// null while another edit of an entry is open.
						if (null != mDiskLruCacheEditor) {
							mDiskLruCacheEditor.abort();
							mDiskLruCacheEditor = null;
						}
						//如果cache可用，进行编辑
						final DiskLruCache.Editor editor = mMusicCache.edit(key);
						// When edit returns null no stream player is built; mDiskLruCacheEditor
						// stays null and the MediaPlayer branch below takes over.
						if (null != editor) {
							StreamAudioPlayer streamAudioPlayer = new StreamAudioPlayer(new Handler());
							streamAudioPlayer.setDataSource(musicPath);
							streamAudioPlayer.setUseFragmentDownload(mUseFragmentDownload);
							streamAudioPlayer.setAudioSaver(editor.newOutputStream(DISK_CACHE_INDEX));
							streamAudioPlayer
									.setOnStreamDataEndListener(new StreamAudioPlayer.OnStreamDataEndListener() {
										
										@Override
										public void onStreamDataEnd(StreamAudioPlayer streamAudioPlayer) {
											// 已经下载完毕
											if (editor == mDiskLruCacheEditor) {
												try {
													mDiskLruCacheEditor.commit();
													Log.v("player_dbg", "mDiskLruCacheEditor commit");
												} catch (IOException e) {
													// On a failed commit the finally block still clears
													// the field, so the editor is not reused.
													return;
												} finally {
													mDiskLruCacheEditor = null;
												}
											}
										}
									});
							Log.v("player_dbg", "StreamAudioPlayer download");
							playerTemp = streamAudioPlayer;
							// Set only after the stream player is fully configured; a non-null
							// value marks a download in progress for seekTo and keeps the
							// MediaPlayer branch from running.
							mDiskLruCacheEditor = editor;
						}
					} else {
						//已经在cache ，使用MediaPlay
						fin = (FileInputStream) dwSnapshot.getInputStream(DISK_CACHE_INDEX);
						localFD = fin.getFD();
					}
				}catch (IOException e) {
					Log.e(TAG, "", e);
				} catch (IllegalStateException e) {
					Log.e(TAG, "", e);
				} finally {
					//拿到文件描述符时不关闭流，MediaPlayer还要通过它读取缓存
					if (null != fin && null == localFD) {
						try {
							fin.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		//cache不可用、已经在cache中或者无法写入cache时，使用MediaPlayer
		if (!useStreamAudioPlayer || !mMusicCache.avaliable() || null != localFD || null == mDiskLruCacheEditor) {
			playerTemp = new MediaPlayer();
			try {
				// Without a descriptor the MediaPlayer reads the original path, and nothing is
				// written to the cache.
				if (null == localFD) {
					Log.v("player_dbg", "MediaPlayer download");
					((MediaPlayer) playerTemp).setDataSource(path);
				} else {
					Log.v("player_dbg", "MediaPlayer use cache");
					((MediaPlayer) playerTemp).setDataSource(localFD);
				}
				
			} catch (Exception e) {
				((MediaPlayer) playerTemp).release();
				playerTemp = null;
			}
		}
		return playerTemp;
	}
	
		public void setUseFragmentDownload(boolean useFragmentDownload) {
			mUseFragmentDownload = useFragmentDownload;
			if (mPlayer instanceof StreamAudioPlayer) {
				((StreamAudioPlayer)mPlayer).setUseFragmentDownload(useFragmentDownload); 
			}
		}
		
		public int getDuration() {
			if (mPlayer instanceof StreamAudioPlayer) {
				StreamAudioPlayer streamAudioPlayer = (StreamAudioPlayer) mPlayer;
				return streamAudioPlayer.getDuration();
			} else if (mPlayer instanceof MediaPlayer) {
				MediaPlayer mediaPlayer = (MediaPlayer) mPlayer;
				return mediaPlayer.getDuration();
			}
			// 0 when no engine is set.
			return 0;
		}
		
		/**
		 * Tick period in ms; also the amount the smoothed position advances per tick.
		 */
		public static final int TIME_INTERVAL = 10;
		private Timer mTimer;
		private PlayTickTask mTimerTask;
		/**
		 * Smoothed position in ms, written on the timer thread and returned by getCurrentPosition.
		 */
		private long mPlayCurProgress = 0;
		private PlayTimeListener mPlayTimeListener;
		
		/**
		 * Restarts the ticker, seeding the count from the engine's real position; if that query
		 * throws, counting starts at 0.
		 */
		private void startTickTimer() {
			if(null != mTimer) {
				stopTickTimer();
			}
			mTimerTask = new PlayTickTask();
			mTimer = new Timer();
			try {
				mPlayCurProgress = getCurrentPositionInternal();
			} catch (Exception e){
				mPlayCurProgress = 0;
			}
			// First tick runs at once, then every 10 ms.
			mTimer.schedule(mTimerTask, 0, TIME_INTERVAL);

		}
		
		/**
		 * Advances the count by 10 ms per tick while playing and snaps it back to the engine's
		 * position when it drifts more than 500 ms either way.
		 */
		class PlayTickTask extends TimerTask {
			@Override
			public void run() {
				try {
					// 计数比播放器超前300~500ms时暂停计数，等待播放器追上
					if (mPlayCurProgress <= getCurrentPositionInternal() + 300 || mPlayCurProgress >= getCurrentPositionInternal() + 500) {
						if (mPlayCurProgress > getCurrentPositionInternal() + 500 || mPlayCurProgress < getCurrentPositionInternal() - 500) {
							mPlayCurProgress = getCurrentPositionInternal();
						}
						if (isPlaying()) {
							if (null != mPlayTimeListener) {
								// The listener receives the count before this tick's increment, on
								// the timer thread.
								mPlayTimeListener.onCurrentTime(getCurrentPosition());
							}
							mPlayCurProgress += TIME_INTERVAL;
						}
					}
				}catch (Exception e) {
				}
			}
		}
		
		/**
		 * Fields are nulled in finally so the next startTickTimer always builds a fresh Timer and
		 * task.
		 */
		private void stopTickTimer() {
			try {
				if(null != mTimer){
					mTimer.cancel();
				}
				if(null != mTimerTask){
					mTimerTask.cancel();
				}
			}catch(Exception e){
			}catch(Throwable err) {
			}
			finally {
				mTimer = null;
				mTimerTask = null;
			}
		}
		
		/**
		 * Returns the smoothed count, not the engine's position; it freezes once the ticker stops
		 * and drops to 0 when a new source is created.
		 */
		public int getCurrentPosition() {
			return (int) mPlayCurProgress;
		}
		
		/**
		 * The engine's own position, used to seed and correct the smoothed count; 0 without an
		 * engine.
		 */
		private int getCurrentPositionInternal() {
			if(mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).getCurTime();
			}else if (mPlayer instanceof MediaPlayer) {
				return ((MediaPlayer) mPlayer).getCurrentPosition();
			} 
			return 0;
		}
		
		/**
		 * Listeners are attached here rather than in setDataSource, so prepare must follow every
		 * setDataSource for callbacks to reach this wrapper.
		 */
		public boolean prepare() {
			setListener(mPlayer);
			return prepareInternal();
		}
		
		private boolean prepareInternal() {
			if(mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).prepare();
			}else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).prepareAsync();
				return true;
			} 
			return false;			
		}
		
		/**
		 * Ticker first, then the engine (aborting any unfinished cache entry), then the fades, and
		 * the cache is flushed and closed last.
		 */
		public boolean release() {
			stopTickTimer();
			boolean result = releasePlayer(mPlayer);
			// Clearing the fade flags makes any running fade timer stop on its next tick.
			cancelFadeInTimer();
			cancelFadeOutTimer();
			mPlayer = null;
			mMusicCache.flushCache();
			mMusicCache.closeCache();
			return result;	
		}
		
		/**
		 * The ticker starts before the engine does and keeps running even if play returns false.
		 */
		public boolean start() {
			startTickTimer();
			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).play();
			} else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).start();
				return true;
			}
			return false;
		}
		
		/**
		 * Stopping the ticker freezes getCurrentPosition at its last count.
		 */
		public boolean pause(){
			stopTickTimer();
			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).pause();
			} else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).pause();
				return true;
			}
			return false;
		}

		/**
		 * Listeners are detached first, so no callbacks arrive after stop until prepare attaches
		 * them again.
		 */
		public boolean stop() {
			
			if(mPlayer != null) {
				delListener(mPlayer);
			}
			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).stop();
			} else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).stop();
				return true;
			}
			return false;
		}
		
		public void setVolume(float leftVolume, float rightVolume) {
			if (mPlayer instanceof StreamAudioPlayer) {
				((StreamAudioPlayer) mPlayer).setVolume(leftVolume, rightVolume);
			} else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).setVolume(leftVolume, rightVolume);
			}
		}
		
		/**
		 * MediaPlayer has no volume getter, so that branch leaves the result at 0.
		 */
		public float getVolumeLeft(){
			float result = 0f;
			if (mPlayer instanceof StreamAudioPlayer) {
				result = ((StreamAudioPlayer) mPlayer).getVolumeLeft();
			} else if (mPlayer instanceof MediaPlayer) {
			 
			}
			return result;
		}
		
		public float getVolumeRight(){
			float result = 0f;
			if (mPlayer instanceof StreamAudioPlayer) {
				result = ((StreamAudioPlayer) mPlayer).getVolumeRight();
			} else if (mPlayer instanceof MediaPlayer) {
			 
			}
			return result;
		}
		
		/**
		 * A MediaPlayer reports only PLAYING or UNINIT, so paused and stopped both read as UNINIT.
		 */
		public PlayState getPlayState() {
			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).getPlayState();
			} else if (mPlayer instanceof MediaPlayer) {
				if (((MediaPlayer) mPlayer).isPlaying()) {
					return PlayState.PLAYING;
				} else {
					return PlayState.UNINIT;
				}
			}
			return PlayState.UNINIT;
		}

		public boolean isPlaying() {

			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).isPlaying();
			} else if (mPlayer instanceof MediaPlayer) {
				return ((MediaPlayer) mPlayer).isPlaying();
			}
			return false;
		}
		public boolean isPaused() {
			
			if (mPlayer instanceof StreamAudioPlayer) {
				return ((StreamAudioPlayer) mPlayer).isPaused();
			} else if (mPlayer instanceof MediaPlayer) {
				// For a MediaPlayer this is just "not playing", so it is also true when stopped or
				// only prepared.
				return !((MediaPlayer) mPlayer).isPlaying();
			}
			return false;
		}
		
		/**
		 * A StreamAudioPlayer cannot seek in place. A fresh player is built for the same path. If
		 * the file is now fully cached, the result is a MediaPlayer that replaces the stream only
		 * after it has prepared, then seeks and resumes if the stream was playing. While the stream
		 * is still being written to the cache, the seek has no effect and the download goes on.
		 */
		public void seekTo(int msec) {
			if (mPlayer instanceof StreamAudioPlayer) {
				// The stream is still being written to the cache, so there is no cached copy to
				// seek in.
				if (null != mDiskLruCacheEditor) {
					return;
				}
	            final StreamAudioPlayer streamAudioPlayer = (StreamAudioPlayer) mPlayer;
	            // createPlayer also resets the smoothed position to 0 before the new player is
	            // ready.
	            Object playerTemp = createPlayer(mPath);
	            final int progress = msec;
	            // A stream result means the path is still not cached; that spare player is
	            // released and the current stream carries on unseeked.
	            if (playerTemp instanceof StreamAudioPlayer){
	            	((StreamAudioPlayer) playerTemp).release();
	            	
	            } else if (playerTemp instanceof MediaPlayer) {
	            	final MediaPlayer mediaPlayer = (MediaPlayer) playerTemp;
	            	// Captured now because the stream player is released before the new one can
	            	// start.
	            	final boolean isPlaying = streamAudioPlayer.isPlaying();
					mediaPlayer. setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
					    @Override
					    public void onPrepared(MediaPlayer mp) {  
					    	// The swap happens only once the cached copy is prepared, so the
					    	// stream keeps playing during preparation.
					    	streamAudioPlayer.release();
					    	mPlayer = mediaPlayer;
					    	// Only completion, error and seek callbacks are bridged onto the
					    	// swapped player; prepared and buffering callbacks are not.
					    	setOnCompletionListenerInternal(mediaPlayer);
					    	setOnErrorListenerInternal(mediaPlayer);
							setOnSeekCompleteListenerInternal(mediaPlayer);
							mediaPlayer.seekTo(progress);
							if (isPlaying) {
								mediaPlayer.start();
							}
					    }  
					});
					// Until the swap, a failed preparation only releases the new player, leaving
					// the stream in place; setOnErrorListenerInternal replaces this handler after
					// preparation.
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.release();
							return true;
						}
					});
					mediaPlayer.prepareAsync();
	            }
	            
	            
			} else if (mPlayer instanceof MediaPlayer) {
				((MediaPlayer) mPlayer).seekTo(msec);
			}
		}

	
        
       
       
        
	/**
	 * Each bridge reads the wrapper's listener field when the callback fires, so a listener set
	 * after prepare is still reached without re-registering.
	 */
	private void setOnCompletionListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
					.setOnCompletionListener(new StreamAudioPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(StreamAudioPlayer streamAudioPlayer) {
							if (null != mOnCompletionListener) {
								mOnCompletionListener.onCompletion(DiskCachePlayer.this);
							}
						}
					});
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					if (null != mOnCompletionListener) {
						mOnCompletionListener.onCompletion(DiskCachePlayer.this);
					}
				}
			});

		}
		
		
	}
	
    /**
     * Detaching leaves the engine with no callback, so events from an old or stopped engine are
     * not forwarded.
     */
    private void delOnCompletionListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
			.setOnCompletionListener(null);
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnCompletionListener(null);
		}
		
        
	}
	
	


	private void setOnBufferingUpdateListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnBufferingUpdateListener(new StreamAudioPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(StreamAudioPlayer streamAudioPlayer,
						long receivedLength, long totalLengh) {
					if (null != mOnBufferingUpdateListener) {
						// The product is computed in long before dividing, so large byte counts do
						// not overflow; e.g. 3,000,000 of 6,000,000 bytes gives 50.
						mOnBufferingUpdateListener.onBufferingUpdate(DiskCachePlayer.this,
								(int) (100 * receivedLength / totalLengh));
					}
				}
			});
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
					if (null != mOnBufferingUpdateListener) {
						mOnBufferingUpdateListener.onBufferingUpdate(DiskCachePlayer.this,
								percent);
					}
				}
			});
		}
        
	}
	
	private void delOnBufferingUpdateListenerInternal(Object player) {
	
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnBufferingUpdateListener(null);
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnBufferingUpdateListener(null);
		}  
		
	}

	private void setOnPreparedListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
			.setOnPreparedListener(new StreamAudioPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(StreamAudioPlayer streamAudioPlayer) {
					if (null != mOnPreparedListener) {
						mOnPreparedListener.onPrepared(DiskCachePlayer.this);
					}
				}
			});
			
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player)
			.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (null != mOnPreparedListener) {
						mOnPreparedListener.onPrepared(DiskCachePlayer.this);
					}
				}
			});

		}
        
	}
	
	private void delOnPreparedListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
			.setOnPreparedListener(null);
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player)
			.setOnPreparedListener(null);
		}
        
	}
	

	private void setOnErrorListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
			.setOnErrorListener(new StreamAudioPlayer.OnErrorListener() {

				@Override
				public void onError(StreamAudioPlayer streamAudioPlayer, int error, int lastError) {
					if (null != mOnErrorListener) {
						mOnErrorListener.onError(DiskCachePlayer.this, error, lastError);
					}
				}
			});
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player)
			.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					int error = what;
					// MediaPlayer的0~5错误码统一映射为-1111
					if (what >= 0 && what <= 5) {
						error = -1111;
					}
					
					// Returning false when no listener is set makes MediaPlayer go on to call its
					// completion listener, as Android documents.
					return (null != mOnErrorListener) && mOnErrorListener.onError(DiskCachePlayer.this, error, extra);
				}
			});
		}
        
	}
	
	private void delOnErrorListenerInternal(Object player) {
		
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player)
			.setOnErrorListener(null);
		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player)
			.setOnErrorListener(null);
		}
        
	}
	
	/**
	 * Seek completion is bridged for MediaPlayer only.
	 */
	private void setOnSeekCompleteListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {

		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mediaPlayer) {
					if (null != mOnSeekCompleteListener) {
						mOnSeekCompleteListener.OnSeekComplete(DiskCachePlayer.this);
					}
				}
			});
		}
	}
	
	private void delOnSeekCompleteListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {

		} else if (player instanceof MediaPlayer) {
			((MediaPlayer) player).setOnSeekCompleteListener(null);
		}
	}
	
	/**
	 * Buffer low and enough events exist only on the stream engine; a MediaPlayer gets nothing
	 * here.
	 */
	private void setOnStreamBufferLowListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnStreamBufferLowListener((new StreamAudioPlayer.OnStreamBufferLowListener() {

				@Override
				public void OnStreamBufferLow(StreamAudioPlayer streamAudioPlayer) {
					if (null != mOnStreamBufferLowListener) {
						mOnStreamBufferLowListener.OnStreamBufferLow(DiskCachePlayer.this);
					}
				}
			}));

		} else if (player instanceof MediaPlayer) {
		}
	}
	
	private void delOnStreamBufferLowListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnStreamBufferLowListener(null);
		} else if (player instanceof MediaPlayer) {
			
		}
	}
	
	private void setOnStreamBufferEnoughListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnStreamBufferEnoughListener(new StreamAudioPlayer.OnStreamBufferEnoughListener() {

				@Override
				public void OnStreamBufferEnough(StreamAudioPlayer streamAudioPlayer) {
					if (null != mOnStreamBufferEnoughListener) {
						mOnStreamBufferEnoughListener.OnStreamBufferEnough(DiskCachePlayer.this);
					}
				}
			});

		} else if (player instanceof MediaPlayer) {
		}
	}
	
	private void delOnStreamBufferEnoughListenerInternal(Object player) {
		if (player instanceof StreamAudioPlayer) {
			((StreamAudioPlayer) player).setOnStreamBufferEnoughListener(null);
		} else if (player instanceof MediaPlayer) {
			
		}
	}
		
		
	
	/**
	 * Attaches all seven bridges; delListener clears the same set, so the two must stay in step
	 * when a listener type is added.
	 */
	private void setListener(Object player) {
		setOnBufferingUpdateListenerInternal(player);
		setOnPreparedListenerInternal(player);
		setOnCompletionListenerInternal(player);
		setOnErrorListenerInternal(player);
		setOnSeekCompleteListenerInternal(player);
		setOnStreamBufferLowListenerInternal(player);
		setOnStreamBufferEnoughListenerInternal(player);
	}
	
	private void delListener(Object player) {
		delOnBufferingUpdateListenerInternal(player);
		delOnPreparedListenerInternal(player);
		delOnCompletionListenerInternal(player);
		delOnErrorListenerInternal(player);
		delOnSeekCompleteListenerInternal(player);
		delOnStreamBufferLowListenerInternal(player);
		delOnStreamBufferEnoughListenerInternal(player);
	}
	/**
	 * Only a MediaPlayer reports seekable, although seekTo on a fully cached stream can swap to
	 * one.
	 */
	public boolean canSeek() {
		boolean result = false;
		if (mPlayer instanceof StreamAudioPlayer) {
			result = false;
		} else if (mPlayer instanceof MediaPlayer) {
			result = true;
		}
		return result;
	}

         

	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the DiskCachePlayer that is ready for playback
		 */
		void onPrepared(DiskCachePlayer mp);
	}

	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the DiskCachePlayer that reached the end of the file
		 */
		void onCompletion(DiskCachePlayer mp);
	}

	/**
	 * percent runs 0–100 for both engines.
	 */
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(DiskCachePlayer mp, int percent);
	}

	/**
	 * For MediaPlayer errors, codes 0 through 5 arrive in what as -1111.
	 */
	public interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the DiskCachePlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred:
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(DiskCachePlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void OnSeekComplete(DiskCachePlayer mp);
	}

	/**
	 * Receives the smoothed position in ms, on the ticker thread, about every 10 ms while playing.
	 */
	public interface PlayTimeListener {
		void onCurrentTime(int timeMS);
	}

	public interface OnStreamBufferLowListener {
		void OnStreamBufferLow(DiskCachePlayer mp);
	}

	public interface OnStreamBufferEnoughListener {
		void OnStreamBufferEnough(DiskCachePlayer mp);
	}

    public boolean isFadeIn()
    {
        return mIsFadeIn;
    }
    
    /**
     * Sets both channels to 1.0 without changing the fade level.
     */
    public void resetVolume()
    {
        setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
    }

    public boolean isFadeOut()
    {
        return mIsFadeOut;
    }
    
    /**
     * Steps the level down from 100 by one per tick over about millSecond ms on its own daemon
     * Timer; a non-positive duration just sets the minimum at once.
     */
    public void fadeOut(int millSecond)
    {
        cancelFadeInTimer();
        if (millSecond > 0)
        {
            iVolume = INT_VOLUME_MAX;
        }
        else
        {
            iVolume = INT_VOLUME_MIN;
        }
        // Level 100 makes the logarithm's argument 0, so the curve yields infinity, which is
        // clamped to full volume.
        updateVolume(0);
        if (millSecond > 0)
        {
            final Timer timer = new Timer(true);
            final TimerTask tt = new TimerTask()
            {
                @Override
                public void run()
                {
                    updateVolume(-1);
                    // cancelFadeOut clears mIsFadeOut, and the next tick then stops this timer,
                    // restoring full volume unless a fade-in has taken over.
                    if (iVolume == INT_VOLUME_MIN || !mIsFadeOut)
                    {
                        // If the fade was cancelled and no fade-in is running, full volume is
                        // restored before the timer stops.
                        if (!mIsFadeOut && !mIsFadeIn)
                        {
                            iVolume = INT_VOLUME_MAX;
                            updateVolume(0);
                        }
                        timer.cancel();
                        timer.purge();
                        mIsFadeOut = false;
                    }
                }
            };

            // The fade takes 100 steps; e.g. 2000 ms gives 20 ms per step, while 50 ms gives 0 and
            // is raised to 1, because Timer rejects a zero period.
            int delay = millSecond / INT_VOLUME_MAX;
            if (delay == 0)
            {
                delay = 1;
            }

            // Set before scheduling so the first tick does not read a cleared flag and stop
            // immediately.
            mIsFadeOut = true;
            timer.schedule(tt, delay, delay);
        }
    }

    public void cancelFade()
    {
        cancelFadeInTimer();
        cancelFadeOutTimer();
    }

    /**
     * Only clears the flag; the matching timer stops itself on its next tick.
     */
    private synchronized void cancelFadeInTimer()
    {
        mIsFadeIn = false;
    }

    private synchronized void cancelFadeOutTimer()
    {
        mIsFadeOut = false;
    }

    @SuppressWarnings("static-access")
    private synchronized void updateVolume(int delta)
    {
        iVolume = iVolume + delta;
        if (iVolume < INT_VOLUME_MIN)
        {
            iVolume = INT_VOLUME_MIN;
        }
        else if (iVolume > INT_VOLUME_MAX)
        {
            iVolume = INT_VOLUME_MAX;
        }

        // Logarithmic curve from level to gain: level 0 gives 0, 50 gives about 0.15, 90 gives
        // 0.5, 99 gives 1, so most of the audible change sits near the top of the range.
        float volume = FLOAT_VOLUME_MAX - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX);
        if (volume < FLOAT_VOLUME_MIN)
        {
            volume = FLOAT_VOLUME_MIN;
        }
        else if (volume > FLOAT_VOLUME_MAX)
        {
            volume = FLOAT_VOLUME_MAX;
        }
        try
        {
            // Errors from the engine are swallowed so a fade tick cannot end its Timer thread.
            setVolume(volume, volume);
        }
        catch (Exception e)
        {
            
        }
    }

    /**
     * Mirror of fadeOut: steps the level up from 0 by one per tick over about millSecond ms; a
     * non-positive duration sets full volume at once.
     */
    public void fadeIn(int millSecond)
    {
        cancelFadeOutTimer();

        if (millSecond > 0)
        {
            iVolume = INT_VOLUME_MIN;
        }
        else
        {
            iVolume = INT_VOLUME_MAX;
        }
        updateVolume(0);

        if (millSecond > 0)
        {
            final Timer timer = new Timer(true);
            final TimerTask tt = new TimerTask()
            {
                
                @Override
                public void run()
                {
                    updateVolume(1);
                    if (iVolume == INT_VOLUME_MAX || !mIsFadeIn)
                    {
                        // A cancelled fade-in jumps straight to full volume before its timer
                        // stops.
                        if (!mIsFadeIn)
                        {
                            iVolume = INT_VOLUME_MAX;
                            updateVolume(0);
                        }
                        timer.cancel();
                        timer.purge();
                        mIsFadeIn = false;
                    }
                }
            };
            
            // Same 100-step period rule as fadeOut, with a 1 ms floor.
            int delay = millSecond / INT_VOLUME_MAX;
            if (delay == 0)
            {
                delay = 1;
            }

            mIsFadeIn = true;
            timer.schedule(tt, delay, delay);

        }
        
    }
}
