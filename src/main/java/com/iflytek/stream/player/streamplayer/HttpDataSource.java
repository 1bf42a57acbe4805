/*
 * Downloads an HTTP resource on a background thread and passes it to BaseDataSource listeners one
 * buffer at a time. open stores the fragment flag and builds the URL, buffer and thread through
 * init, then starts the thread. The thread's run opens a MultiInputStream, reports format and
 * length, and reads until the byte count reaches the content length, the stream ends, or a stop is
 * flagged. Failures go through downloadError and retry, which close the stream and start a fresh
 * thread until the retry limit is spent, then report an error code. mIsCancel, set by cancel or
 * cancelOpen, suppresses the start notifications and any further retries.
 */
package com.iflytek.stream.player.streamplayer;

import android.util.Log;

import com.iflytek.stream.http.MultiInputStream;
import com.iflytek.utils.string.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDataSource extends BaseDataSource implements Runnable {
	private static final boolean DEBUG = false;
	private static final String TAG = "HttpDataSource";
	/**
	 * Running total of bytes delivered to listeners; it is kept across retries and handed to each
	 * new MultiInputStream.
	 */
	private long mBytesRead;
	private URL mUrl;
	private MultiInputStream mIs;
	private int mBufferSize;
	private byte[] mBuffer;
	private boolean mIsStop;
	private boolean mIsCancel;
	private int mRetryCount;
	private int mMaxRetryCount = 3;
	private Thread mDownloadThread;
	private String mDefaultContentType = "mp3";
	private boolean mIsUseFragementDownload;
	
	public HttpDataSource() { }
	
	public HttpDataSource(String defaultContentType) {
		mDefaultContentType = defaultContentType;
	}
	
	private void init(String path, int bufferSize) {
		try {
			String pathEncode = encode(path);
			mUrl = new URL(pathEncode);
		} catch (MalformedURLException e) {
			Log.e(TAG, "http download error.", e);
		}
		mBytesRead = 0;
		mIsStop = false;
		mIsCancel = false;
		mBufferSize = bufferSize;
		mBuffer = new byte[mBufferSize];
		mRetryCount = 0;
		// The thread is only created here; open is what starts it.
		mDownloadThread = new Thread(this);
	}
	
	public String getRealUrl() {
		if (mIs != null) {
			return mIs.getRealUrl();
		}
		return null;
	}
	
	public void setMaxRetryCount(int maxRetryCount) {
		mMaxRetryCount = maxRetryCount;
	}
	
	public int getMaxRetryCount() {
		return mMaxRetryCount;
	}
	
	public void setStopped(boolean isStop) {
		mIsStop = isStop;
	}
	
	public boolean isStopped() {
		return mIsStop;
	}

	public void cancelOpen() {
		mIsCancel = true;
	}
	
	public void cancel() {
		stopDownload(true);
	}
	
	/**
	 * With true, the source is marked cancelled and listeners hear of the close. With false, the
	 * read loop is stopped and the stream closed silently, as before a retry or a final error
	 * report.
	 */
	private void stopDownload(boolean isCompletelyStopped) {
		if (isCompletelyStopped) {
			mIsCancel = true;
		}
		setStopped(true);
		closeStream(isCompletelyStopped);
	}
	
	private void closeStream(boolean isNotify) {
		try {
			if (mIs != null) {
				mIs.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "http download error.", e);
		}
		if (isNotify) {
			notifyDataSourceClosed();
		}
	}
	


	@Override
	public void open(String path, int bufferSize, boolean useFragmentDownload) throws IOException {
		mIsUseFragementDownload = useFragmentDownload;
		init(path, bufferSize);
		if (mDownloadThread != null) {
			mDownloadThread.start();
		}
	}

	@Override
	public void close() {
		cancel();
	}

	@Override
	public void run() {
		performDownload();
	}
	
	private void performDownload() {
		try {
			boolean ret = openConnection(true);
			if (ret) {
				long contentLength = mIs.getContentLength();
				// A content length of zero or less is not read at all; it goes down the failure
				// path with code 0.
				if (contentLength > 0) {
					String contentType = mIs.getContentType();
					if (StringUtil.isEmpty(contentType)) {
						contentType = mDefaultContentType;
					}
					onStart(contentType, contentLength, mIs.getRealUrl());
					readInputStream(contentLength);
				} else {
					downloadError(0);
				}
			}
		} catch (IOException e) {
			downloadError(0);
			Log.e(TAG, "http download error.", e);
		} catch (Exception e) {
			downloadError(0);
			Log.e(TAG, "http download error.", e);
		}
	}
	
	private void onStart(String type, long contentLength, String realUrl) {
		if (mIsCancel) {
			return;
		}
		
		notifyFormat(type);
		notifyDataSourceLength(contentLength);
	}
	
	private void downloadError(int errorCode) {
		if (mIsCancel) {
			return;
		}
		retry(errorCode);
	}
	
	private boolean openConnection(boolean isOpen) throws IOException {
		boolean ret = false;
		// Each attempt builds a new stream from mBytesRead, with a retry count of 5 and 10-second
		// connect and read timeouts.
		mIs = new MultiInputStream(mUrl, mBytesRead, null);
		mIs.setUseFragmentDownload(mIsUseFragementDownload);
		mIs.setRetryCount(5);
		mIs.setConnTimeout(10000); // 设置http链接超时为10秒
		mIs.setReadTimeout(10000); // 设置http读超时为10秒
		mIs.open();
		
		notifyDataSourceHeaders(mIs.getHeads());
		
		int responseCode = mIs.getResponseCode();
		// 200 and 206 proceed. 404 reports code 1 and any other status reports code 0, both
		// through the retry path, and the method then returns false.
		if (responseCode == 200 || responseCode == 206) {
			ret = true;
		} else if (responseCode == 404) {
			downloadError(1);
		} else {
			downloadError(0);
		}
		return ret;
	}
	
	private void readInputStream(long contentLength) throws IOException {
		while (!isStopped()) {
			// The count is checked before reading, so the loop ends once contentLength bytes are
			// counted, even if the stream has more.
			if (mBytesRead >= contentLength) {
				notifyDataSourceEnd();
				break;
			}
			int length = mIs.read(mBuffer);
			if (length == -1) {
				notifyDataSourceEnd();
				break;
			}
			mBytesRead += length;
			notifyStreamData(mBuffer, length);
		}
	}
	
	private String encode(String str) {
		// Only characters from U+4E00 to U+9FA5 are percent-encoded as UTF-8, for example 中
		// becomes %E4%B8%AD. Full-width parentheses lie outside that range, so they get the fixed
		// replacements below.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher m = p.matcher(str);
		while (m.find()) {
			String ss = m.group();
			try {
				str = str.replaceAll(ss, URLEncoder.encode(ss, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "http download error.", e);
			}
		}
		str = str.replaceAll("（", "%EF%BC%88");
		str = str.replaceAll("）", "%EF%BC%89");
		return str;
	}
	
	private void retry(int errorCode) {
		if (!mIsCancel) {
            // With the default limit of 3, failures at counts 0, 1 and 2 each start a new thread.
            // That gives one first attempt plus three retries before the fourth failure calls
            // notifyDataSourceError.
            if (mRetryCount < mMaxRetryCount) {
                stopDownload(false);
                doRetry();
            } else {
                stopDownload(false);
                notifyDataSourceError(errorCode);
            }
        }
	}
	
	private void doRetry() {
		// This runs on the failing download thread, so the new thread starts while the old one
		// unwinds; mIsStop is reset so the new read loop runs.
		mDownloadThread = new Thread(this);
		mRetryCount++;
		mIsStop = false;
		mDownloadThread.start();
	}
	
	public void setDefaultContentType(String defaultContentType) {
		mDefaultContentType = defaultContentType;
	}

}
