/*
 * Signs request data: key and data are taken as UTF-8 bytes, and the 20-byte MAC becomes 40 hex
 * characters.
 */
package com.iflytek.musicsearching.http;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1，结果为小写十六进制。
 */
class SHA1Util {

    static String hex_hmac_sha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] d = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff makes each byte non-negative, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null key or null data, comes out as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
