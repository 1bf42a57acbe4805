/*
 * DES in both directions through one helper, run, which builds the key and the cipher anew on each
 * call in the given mode. A null data or key, or any exception, comes back as null.
 */
package com.iflytek.musicsearching.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with an 8-byte key; both directions return null on any failure.
 */
public class DESEncrypter {

    public static byte[] desEncrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] desDecrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // DESKeySpec uses the first 8 bytes of key; a shorter key throws, and run then returns
            // null.
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, secretKey);
            // PKCS5 padding rounds the ciphertext up to the next multiple of 8: 5 bytes give 8,
            // and 8 bytes give 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
