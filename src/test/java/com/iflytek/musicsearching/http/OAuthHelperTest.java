/*
 * Rebuilds OAuthHelper's wire format with plain javax.crypto. The signature header must equal the
 * lowercase hex HMAC-SHA1 of a fixed parameter string. The body must decrypt with DES keyed from
 * the nonce.
 */
package com.iflytek.musicsearching.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The request wire format: HMAC-SHA1 signature header and DES body, checked with plain javax.crypto. */
public class OAuthHelperTest {

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff stops negative bytes from sign-extending, so each byte gives exactly
        // two hex digits.
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @Test
    public void signatureIsHexHmacAndBodyDecryptsWithNonceKey() throws Exception {
        OAuthHelper helper = new OAuthHelper();
        Map<String, String> h = helper.createOAuthMap();
        String nonce = h.get("nonce");

        // Parameter order and the appended secret must match what OAuthHelper signs byte for byte.
        String signed = "consumerKey=" + h.get("consumerKey") + "&nonce=" + nonce + "&timestamp="
                + h.get("timestamp") + "&version=1.0&consumerSecret=sec";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sec".getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(hex(mac.doFinal(signed.getBytes("UTF-8"))), h.get("signature"));

        byte[] body = "{\"base\":{\"osid\":\"Android\"},\"param\":{}}".getBytes("UTF-8");
        // Two fixed characters plus the nonce's last six make the eight bytes a DES key needs.
        String key = "ec" + nonce.substring(nonce.length() - 6);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("US-ASCII"))));
        assertArrayEquals(body, des.doFinal(helper.encrypt(body)));
    }
}
