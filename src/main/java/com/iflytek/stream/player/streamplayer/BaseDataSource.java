/*
 * Base for stream sources that open a URL and push what they receive to listeners. Subclasses
 * implement open and close and call the notify methods. Data chunks go to the stream-data
 * listener. Open, close, end, error, length and header events go to the event listener. The
 * detected format goes to the format listener. Each notify does nothing when its listener is
 * unset, and each setter replaces the single listener of its kind.
 */
package com.iflytek.stream.player.streamplayer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class BaseDataSource {
	/**
	 * Never reset in this class, so one instance reports a format at most once over its lifetime.
	 */
	private boolean mIsNotifiedFormat = false;
	private OnDataSourceEventListener mEventListener;
	private OnAudioFormatListener mFormatListener;
	private OnStreamDataListener onDataListener;

	public void setOnDataSourceEventListener(
			OnDataSourceEventListener listener) {
		this.mEventListener = listener;
	}

	public void setOnAudioFormatListener(OnAudioFormatListener listener) {
		this.mFormatListener = listener;
	}

	public void setOnStreamDataListener(OnStreamDataListener listener) {
		this.onDataListener = listener;
	}

	public void notifyStreamData(byte[] data, int length) {
		if (onDataListener != null)
			this.onDataListener.onStreamData(data, length);
	}

	public void notifyDataSourceOpend() {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceOpened();
	}

	public void notifyDataSourceClosed() {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceClosed();
	}

	public void notifyDataSourceEnd() {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceEnd();
	}

	public void notifyDataSourceError(int err) {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceError(err);
	}

	public void notifyDataSourceLength(long length) {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceLength(length);
	}
	
	public void notifyDataSourceHeaders(Map<String, List<String>> headers) {
		if (this.mEventListener != null)
			this.mEventListener.onDataSourceHeaders(headers);
	}

	// the format is reported to the listener only once
	public void notifyFormat(String format) {
		// The flag is set only when a listener is present. A format sent before
		// setOnAudioFormatListener is dropped, and the next one is still delivered.
		if (!mIsNotifiedFormat && this.mFormatListener != null) {
			this.mFormatListener.onAudioFormat(format);
			mIsNotifiedFormat = true;
		}
	}

	/**
	 * How bufferSize and useFragmentDownload are used is up to each subclass.
	 */
	public abstract void open(String url, int bufferSize, boolean useFragmentDownload)
			throws IOException;

	public abstract void close() throws IOException;

	/**
	 * Called synchronously from notifyStreamData, on whichever thread the subclass calls it from.
	 */
	public static interface OnStreamDataListener {
		public void onStreamData(byte[] data, int length);
	}

	public static interface OnDataSourceEventListener {
		public void onDataSourceOpened();

		public void onDataSourceClosed();

		public void onDataSourceEnd();

		public void onDataSourceError(int err);

		public void onDataSourceLength(long length);

		public void onDataSourceHeaders(Map<String, List<String>> headers);
	}
}
