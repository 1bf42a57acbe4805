package com.iflytek.stream.player;

import android.content.Context;

/**
 * 基本播放器接口。<br>
 * 该接口负责播放器的生命周期维护，向外提供基本的资源创建、销毁和播放功能。在该接口中定义的函数为最基本的操作。
 */
public abstract class BasePlayer {

	/**
	 * Return codes of play(). Zero means success and negative values are failures.
	 */
	public interface PlayErrorCode {
		public static final int PLAY_ERROR_NONE = 0;
		/**
		 * 播放错误的原因，可能是：未知
		 */
		public static final int PLAY_ERROR_UNKNOWN = -1;
		/**
		 * 播放错误的原因，可能是：PlayableItem类型不与Player兼容
		 */
		public static final int PLAY_ERROR_NOT_COMPATIBLE = -2;
		/**
		 * 播放错误的原因。可能是：该Player不支持该播放项。<br />
		 * 与PLAY_ERROR_NOT_COMPATIBLE不同，这个错误是指Player和PlayableItem兼容，但是Player不支持PlayableItem的的功能。
		 */
		public static final int PLAY_ERROR_NOT_SUPPORT_ITEM = -3;
		/**
		 * 播放错误的原因。可能是：状态不符合（播放的时候播放器不处于就绪状态）
		 */
		public static final int PLAY_ERROR_STATE = -4;
		/**
		 * 播放错误的原因。可能是：没有构建播放器
		 */
		public static final int PLAY_ERROR_NOT_INITED = -5;
	}

	/**
	 * 创建一个播放器
	 * 
	 * @param ctx
	 *            传入的应用上下文
	 */
	public abstract void create(Context ctx);

	/**
	 * 播放一个文件
	 * 
	 * @param item
	 *            传入的即将播放的文件
	 * @return 错误码，见PlayErrorCode
	 */
	public abstract int play(PlayableItem item);

	/**
	 * 暂停播放
	 */
	public abstract boolean pause();

	/**
	 * 从暂停中恢复播放
	 */
	public abstract boolean resume();

	/**
	 * 从指定的位置开始播放
	 * 
	 * @param ms
	 *            传入的位置，单位为毫秒
	 * @return 设置是否成功
	 */
	public abstract int seekTo(int ms);

	/**
	 * 结束播放
	 */
	public abstract int stop();

	/**
	 * 释放资源
	 */
	public abstract void release();

	/**
	 * 获取当前的状态
	 */
	public abstract PlayState getState();

	/**
	 * 获取播放项目的总时长
	 * 
	 * @return 播放项目的总时长
	 */
	public abstract int getDuration();

	/**
	 * 获取当前播放的位置
	 * 
	 * @return 返回当前播放的位置
	 */
	public abstract int getCurrentTime();

	/**
	 * 调整播放器的音量
	 * 
	 * @param volume
	 *            音量值
	 * @param volmax
	 *            最大音量值
	 */
	public void setVolume(int volume, int volmax) {

	};

	/**
	 * 判断播放器是否正在播放中
	 */
	public abstract boolean isPlaying();
	
	/**
	 * 是否正在请求真实Url
	 */
	public abstract boolean isFetchingRealUrl();

	/**
	 * 检测播放器类型是否与此播放器兼容
	 * 
	 * @param id
	 *            传入的即将播放的播放器类型
	 * @return 如果兼容返回true，否则返回false
	 */
	public abstract boolean isCompatible(PlayerType id);

	/**
	 * 设置播放器事件的监听器
	 * 
	 * @param listener
	 *            传入的监听器对象
	 */
	public abstract void setPlayerListener(PlayerEventListener listener);
}
