/*
 * Compresses a repetitive JSON-like text with GZIPUtil and checks that the standard
 * GZIPInputStream reads it back unchanged. It also checks that GZIPUtil's own decompressor inverts
 * the compressor.
 */
package com.iflytek.utils.compression;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** Request/response gzip (JsonRequest): real gzip that a standard reader accepts, and back. */
public class GZIPUtilTest {

    @Test
    public void roundTripIsStandardGzip() throws Exception {
        StringBuilder sb = new StringBuilder();
        // 500 small JSON objects give repetitive UTF-8 input of several kilobytes, large enough to
        // span more than one read buffer.
        for (int i = 0; i < 500; i++) sb.append("{\"returncode\":\"000000\",\"n\":").append(i).append('}');
        byte[] src = sb.toString().getBytes("UTF-8");

        byte[] gz = GZIPUtil.compressGZIP(src);
        // Reading through the JDK's GZIPInputStream shows the output has a valid gzip header and
        // trailer, not just raw deflate data.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);

        assertArrayEquals(src, out.toByteArray());
        assertArrayEquals(src, GZIPUtil.decompressGZIP(gz));
    }
}
