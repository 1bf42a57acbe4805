/*
 * Reads test resources and streams whole into byte arrays, closing each stream once it is read.
 */
package com.iflytek.musicsearching.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Test data read whole. */
public final class Bytes {
    private Bytes() {
    }

    /** A file under src/test/resources, e.g. "/mp3/sine_stereo_44k.mp3". */
    public static byte[] resource(String name) throws IOException {
        // A name that resolves to nothing gives a null stream, and read then fails on it with a
        // NullPointerException.
        return read(Bytes.class.getResourceAsStream(name));
    }

    public static byte[] read(InputStream in) throws IOException {
        // The caller's stream is closed here.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
