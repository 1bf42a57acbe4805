// Stand-in for xUtils 2's HttpHandler: runs one HttpUtils request over HttpURLConnection on a worker thread and reports to its callback on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> {
    /**
     * Progress is sent at most every 200 ms whatever the callback's rate, while xUtils's
     * HttpHandler uses the callback's own rate, 1000 ms by default.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final int connectTimeout;
    private final int readTimeout;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastProgress;

    /**
     * Starts at once. With a target the response body is saved to that file and the result is
     * the File; otherwise the result is the body text.
     */
    public HttpHandler(String method, String url, RequestParams params, String target,
                       int connectTimeout, int readTimeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.target = target;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.callBack = callBack;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /** Stops the request; the callback hears nothing more. */
    public void cancel() {
        // Cancelling here never calls onCancelled, which xUtils's HttpHandler sends to the
        // callback once the request is cancelled.
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancel();
    }

    private void execute() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (cancelled) {
                return;
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            for (String[] header : params.headers) {
                conn.addRequestProperty(header[0], header[1]);
            }
            if ("POST".equals(method)) {
                writeBody(conn);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                String body = readText(conn, conn.getErrorStream());
                String reason = conn.getResponseMessage();
                // The failure message is the error body when there is one, while xUtils passes the
                // status reason phrase as the message.
                String msg = body.length() > 0 ? body : (reason != null ? reason : "HTTP " + code);
                fail(new HttpException(code, reason != null ? reason : "HTTP " + code), msg);
                return;
            }
            final Object result = target != null ? saveBody(conn) : readText(conn, conn.getInputStream());
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (IOException e) {
            if (target != null) {
                new File(target).delete();
            }
            // An I/O error is reported once with an empty message and no retry, while xUtils
            // retries a failed request, 3 times by default, and passes the exception's message.
            fail(new HttpException(e), "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        List<Object> pieces = new ArrayList<Object>();
        if (params.bodyEntity != null) {
            String type = params.contentType;
            if (type == null && params.bodyEntity.getContentType() != null) {
                type = params.bodyEntity.getContentType().getValue();
            }
            if (type != null) {
                conn.setRequestProperty("Content-Type", type);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            params.bodyEntity.writeTo(body);
            pieces.add(body.toByteArray());
        } else if (params.hasFiles()) {
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] param : params.bodyParams) {
                String name = ((String) param[0]).replace("\"", "%22");
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(name).append('"');
                if (param[1] instanceof File) {
                    File file = (File) param[1];
                    String fileType = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName().replace("\"", "%22")).append("\"\r\n")
                            .append("Content-Type: ").append(fileType != null ? fileType : "application/octet-stream");
                    pieces.add(utf8(head.append("\r\n\r\n").toString()));
                    pieces.add(file);
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                    head.append(param[1] == null ? "" : (String) param[1]);
                    pieces.add(utf8(head.toString()));
                }
                pieces.add(utf8("\r\n"));
            }
            pieces.add(utf8("--" + boundary + "--\r\n"));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Object[] param : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : (String) param[1], "UTF-8"));
            }
            pieces.add(utf8(form.toString()));
        }

        long total = 0;
        for (Object piece : pieces) {
            total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode((int) total);
        OutputStream out = conn.getOutputStream();
        long sent = 0;
        try {
            for (Object piece : pieces) {
                if (piece instanceof File) {
                    InputStream in = new FileInputStream((File) piece);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sent += n;
                            progress(total, sent, true, false);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) piece);
                    sent += ((byte[]) piece).length;
                }
            }
            out.flush();
        } finally {
            out.close();
        }
        progress(total, sent, true, true);
    }

    private File saveBody(HttpURLConnection conn) throws IOException {
        File file = new File(target);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = conn.getContentLength();
        long received = 0;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                received += n;
                progress(total, received, false, false);
            }
        } finally {
            out.close();
            in.close();
        }
        progress(total, received, false, true);
        return file;
    }

    private String readText(HttpURLConnection conn, InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return body.toString(charset);
    }

    private void progress(final long total, final long current, final boolean uploading, boolean last) {
        long now = System.nanoTime() / 1000000L;
        if (!last && now - lastProgress < PROGRESS_INTERVAL_MS) {
            return;
        }
        lastProgress = now;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Nothing reaches the callback once the request is cancelled. */
    private void post(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    task.run();
                }
            }
        });
    }

    private static byte[] utf8(String text) throws IOException {
        return text.getBytes("UTF-8");
    }
}
