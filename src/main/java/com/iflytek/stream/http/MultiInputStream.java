/*
 * Presents an HTTP resource, from a starting byte offset, as one InputStream that reconnects on
 * its own. connect retries connectOnce. connectOnce sends a Range request from mPos, keeps the
 * status, headers, content type and final URL of the first response only, and sets mIn. Because
 * read advances mPos by every byte it returns, each reconnect, whether after a read error or at a
 * fragment's end, asks for exactly the next unread byte. Setters take effect on the next
 * connection.
 */
package com.iflytek.stream.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP 下载流：从 startPos 起用 Range 续传，连接失败重试，读中断时从已读位置重连；
 * 分段下载时每次只请求 FRAGMENT_SIZE 字节，读完一段再请求下一段。
 * getContentLength 返回整个资源的长度。
 */
public class MultiInputStream extends InputStream {

    private static final long FRAGMENT_SIZE = 512 * 1024;

    private final URL mUrl;
    private final Map<String, String> mRequestHeaders;
    private long mPos;
    private boolean mUseFragmentDownload;
    /**
     * The number of attempts per connect call, at least 1; read also bounds its reconnects by it.
     */
    private int mRetryCount = 1;
    private int mConnTimeout;
    private int mReadTimeout;

    private HttpURLConnection mConn;
    private InputStream mIn;
    private boolean mOpened;
    private int mResponseCode = -1;
    /**
     * Stays -1 until a response gives the full length. Once it is known, read stops at it and
     * fragment ranges are clipped to it.
     */
    private long mTotalLength = -1;
    private String mContentType;
    private String mRealUrl;
    private Map<String, List<String>> mHeads;
    /**
     * Volatile so that a close on another thread is seen by the read and connect loops.
     */
    private volatile boolean mClosed;

    /** requestHeaders：附加请求头，可为 null */
    public MultiInputStream(URL url, long startPos, Map<String, String> requestHeaders) {
        mUrl = url;
        mPos = startPos;
        mRequestHeaders = requestHeaders;
    }

    public void setUseFragmentDownload(boolean use) {
        mUseFragmentDownload = use;
    }

    public void setRetryCount(int count) {
        mRetryCount = count;
    }

    public void setConnTimeout(int ms) {
        mConnTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    public void open() throws IOException {
        connect();
    }

    public Map<String, List<String>> getHeads() {
        return mHeads;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public long getContentLength() {
        return mTotalLength;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getRealUrl() {
        return mRealUrl;
    }

    /** 连接（含重试）；首次连接的非 2xx 响应只记下响应码，之后的则抛出 */
    private void connect() throws IOException {
        // Thrown as it is when close has already happened and no attempt is made.
        IOException last = new IOException("stream closed");
        for (int i = 0; i < Math.max(1, mRetryCount) && !mClosed; i++) {
            try {
                connectOnce();
                return;
            } catch (IOException e) {
                last = e;
                disconnect();
            }
        }
        throw last;
    }

    private void connectOnce() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        mConn = conn;
        conn.setConnectTimeout(mConnTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setInstanceFollowRedirects(true);
        if (mRequestHeaders != null) {
            for (Map.Entry<String, String> h : mRequestHeaders.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (mUseFragmentDownload) {
            // The range end is inclusive. From mPos 0 the request is bytes=0-524287, and with a
            // known total of 600000 the next one is bytes=524288-599999.
            long end = mPos + FRAGMENT_SIZE - 1;
            if (mTotalLength > 0) end = Math.min(end, mTotalLength - 1);
            conn.setRequestProperty("Range", "bytes=" + mPos + "-" + end);
        } else if (mPos > 0) {
            conn.setRequestProperty("Range", "bytes=" + mPos + "-");
        }
        int code = conn.getResponseCode();
        boolean first = !mOpened;
        if (first) {
            mOpened = true;
            mResponseCode = code;
            mHeads = conn.getHeaderFields();
            mContentType = conn.getContentType();
            mRealUrl = conn.getURL().toString();
        }
        if (code != 200 && code != 206) {
            // A failing first response leaves mIn null without throwing. open therefore succeeds
            // and the caller can inspect getResponseCode, while read returns -1.
            if (first) return;
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        if (code == 206) {
            // For example, "bytes 0-524287/3000000" yields 3000000. A "*" total or a missing
            // header parses to -1, and the length already known is kept.
            long total = parseTotal(conn.getHeaderField("Content-Range"));
            if (total > 0) mTotalLength = total;
        } else {
            // 服务器忽略了 Range：返回整个资源，跳过已读部分
            mUseFragmentDownload = false;
            long len = parseLong(conn.getHeaderField("Content-Length"));
            if (len > 0) mTotalLength = len;
            // When skip makes no progress, a single byte is read instead; reaching the end before
            // mPos fails this attempt.
            long toSkip = mPos;
            while (toSkip > 0) {
                long n = in.skip(toSkip);
                if (n <= 0) {
                    if (in.read() < 0) throw new IOException("unexpected end of stream");
                    n = 1;
                }
                toSkip -= n;
            }
        }
        mIn = in;
    }

    /** "bytes a-b/total" 中的 total，未知为 -1 */
    private static long parseTotal(String contentRange) {
        if (contentRange == null) return -1;
        int slash = contentRange.lastIndexOf('/');
        return slash < 0 ? -1 : parseLong(contentRange.substring(slash + 1));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking keeps the byte 0xFF as 255 so it is not mistaken for the end-of-stream value -1.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int resumes = 0;
        while (true) {
            if (mClosed) return -1;
            if (mTotalLength >= 0 && mPos >= mTotalLength) return -1;
            if (mIn == null) {
                if (mOpened && mResponseCode != 200 && mResponseCode != 206) return -1;
                connect();
                if (mClosed) {
                    disconnect();
                    return -1;
                }
            }
            InputStream in = mIn;
            // mIn is still null after a failing first response; looping back reaches the
            // response-code check, which returns -1.
            if (in == null) continue;
            int n;
            try {
                n = in.read(b, off, len);
            } catch (IOException e) {
                // A read error reconnects at mPos up to mRetryCount times within one call, then
                // the error is rethrown.
                if (mClosed || ++resumes > mRetryCount) throw e;
                disconnect();
                continue;
            }
            if (n < 0) {
                // 一段读完（或连接提前结束）：总长已知且未读完时从当前位置继续
                if (mTotalLength < 0 || ++resumes > mRetryCount + 1) return -1;
                disconnect();
                continue;
            }
            mPos += n;
            return n;
        }
    }

    /**
     * Synchronized because close may run on another thread during a reconnect. Nulling mIn and
     * mConn makes the next read connect again.
     */
    private synchronized void disconnect() {
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException e) {
                /* ignore */
            }
            mIn = null;
        }
        if (mConn != null) {
            mConn.disconnect();
            mConn = null;
        }
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
        disconnect();
    }
}
