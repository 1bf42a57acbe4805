/*
 * uploadFile opens one POST connection, hands its output stream and connection to the listener,
 * writes a single multipart part holding the whole file, and reads the reply only on HTTP 200.
 * Every failure is caught and gives "". The finally block closes the streams, disconnects and
 * calls onEndUpload whether or not the upload worked.
 */
package com.iflytek.musicsearching.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Blocking multipart/form-data POST of one file (form field "file") over HttpURLConnection.
 */
public class FileUploader {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final int TIMEOUT_MS = 30 * 1000;

    /** Hands the live stream and connection out while uploading, so a caller can cancel by closing them. */
    public interface UploadListener {
        void onBeginUpload(DataOutputStream outputStream, HttpURLConnection connection);

        void onEndUpload();
    }

    /** Returns the response body on HTTP 200, else "". */
    public static String uploadFile(File file, String url, UploadListener listener) {
        String result = "";
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        InputStream fileIn = null;
        try {
            // A random UUID as the boundary, so it is unlikely to appear inside the file bytes.
            String boundary = UUID.randomUUID().toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            out = new DataOutputStream(conn.getOutputStream());
            if (listener != null) {
                // Called before any body bytes are written, so if the listener closes the stream,
                // the next write throws and the result is "".
                listener.onBeginUpload(out, conn);
            }
            // The part header: the opening boundary, the field name "file" with the file's name,
            // the octet-stream type, and then the blank line that comes before the data.
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            fileIn = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            // Copies the file 4 KB at a time instead of loading it whole.
            while ((n = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The closing boundary ends with an extra "--", which marks the last part.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();

            // getResponseCode waits for the server's reply; any status other than 200 leaves
            // result as "".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readAll(conn.getInputStream());
            }
        } catch (Exception e) {
            result = "";
        } finally {
            close(fileIn);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (listener != null) {
                // Runs on success and on failure alike, after the connection has been released.
                listener.onEndUpload();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The whole reply is held in memory and decoded as UTF-8; the stream is closed even
            // when reading fails.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
