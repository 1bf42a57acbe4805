/*
 * Compresses and decompresses whole byte arrays in memory with GZIP, returning an empty array
 * instead of throwing on failure, so callers cannot tell a failure from empty output.
 */
package com.iflytek.utils.compression;

import com.iflytek.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPUtil {

	/**
	 * 解压缩.
	 *
	 * @param source 待解压缩的字节码.
	 * @return 解压缩的字节码.
	 */
	public static byte[] decompressGZIP(final byte[] source) {
		// Null or empty input returns an empty array before any stream is built.
		if ((source == null) || (source.length == 0)) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPInputStream ungzip = null;
		try {
			ungzip = new GZIPInputStream(new ByteArrayInputStream(source));
			// Reads in chunks of 102400 bytes until read returns -1, appending only the n bytes
			// each read filled.
			byte[] buffer = new byte[1024 * 100];
			int n;
			while ((n = ungzip.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			try {
				if (ungzip != null) ungzip.close();
				if (out != null) out.close();
			} catch (IOException e) {
				/* Ignore. */
			}
		}
	}

	/**
	 * 压缩.
	 *
	 * @param source 待压缩的字节码.
	 * @return byte[].
	 */
	public static byte[] compressGZIP(final byte[] source) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(out);
			// source must be non-null, since only IOException is caught.
			gzip.write(source, 0, source.length);
			// finish writes the trailer into out, so toByteArray returns the complete stream
			// before close runs in finally.
			gzip.finish();
			return out.toByteArray();
		} catch (IOException e) {
			Logger.log().e("compressGZIP failed!", e);
			return new byte[0];
		} finally {
			try {
				if (gzip != null) gzip.close();
				if (out != null) out.close();
			} catch (IOException e) {
				/* Ignore. */
			}
		}
	}
}
