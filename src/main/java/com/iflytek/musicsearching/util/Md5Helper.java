/*
 * Computes MD5 digests of text or of a file's contents as lower-case hexadecimal. Every public
 * method gets a fresh MessageDigest from newDigest and formats its 16 bytes with toHex, so calls
 * share no state.
 */
package com.iflytek.musicsearching.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class Md5Helper {

    /** 32-character MD5 of the UTF-8 text. */
    public static String encryptMD5(String text) {
        // A null text is hashed as the empty string rather than failing.
        if (text == null) {
            text = "";
        }
        try {
            return toHex(newDigest().digest(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16-character MD5: the middle 16 of the 32 hex characters. */
    public static String Md516(String text) {
        // Takes hex characters 8 to 23, which are digest bytes 4 to 11.
        return encryptMD5(text).substring(8, 24);
    }

    /** 32-character MD5 of a file's bytes, or "" when it cannot be read. */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = newDigest();
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks so a large file is never held in memory whole; only the n bytes
            // actually read go into the digest.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first. Masking with 0xF drops the sign
            // extension, so the byte 0xAB (-85) becomes "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
