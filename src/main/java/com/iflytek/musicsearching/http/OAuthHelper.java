/*
 * Builds signed OAuth-style header values and encrypts or decrypts payloads with a DES key tied to
 * each nonce. createOAuthMap makes a new nonce and derives the key from it. It also stamps a
 * clock-corrected timestamp and signs the fields with SHA1Util keyed by the consumer secret.
 * encrypt and decrypt use the current key, so they only work after createOAuthMap has run on the
 * same instance. The clock offset is static and shared by every instance.
 */
package com.iflytek.musicsearching.http;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class OAuthHelper {

    private static final String consumerKey = "YOUR_CONSUMER_KEY";

    private static final String version = "1.0";

    private static final String consumerSecret = "sec";

    private String uuid = "";

    private String desCryKey;
    // 服务器时间与本地时间的误差
    private static long mistiming = 0;

    /**
     * headers must be mutable. The returned string only formats the added entries for logging.
     */
    public String addOAuthHeaders(Map<String, String> headers) {
        Map<String, String> oAuthMap = createOAuthMap();
        headers.putAll(oAuthMap);

        Set<Map.Entry<String, String>> entries = oAuthMap.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append(" ; ");
        }
        return sb.toString();
    }

    public Map<String, String> createOAuthMap() {
        // Produces a 32-character hex nonce once the dashes are removed.
        uuid = UUID.randomUUID().toString().replace("-", "");

        // The key is the last 2 characters of the consumer secret plus the last 6 of the nonce,
        // giving 8 characters, the minimum DESKeySpec accepts. It is replaced on every call.
        desCryKey = consumerSecret.substring(consumerSecret.length() - 2) + uuid.substring(uuid.length() - 6);
        // TreeMap keeps the header keys sorted. The signed string lists the same fields in that
        // alphabetical order, then appends the secret.
        Map<String, String> argToSignatureMap = new TreeMap<String, String>();

        // 添加consumer key值在header中
        argToSignatureMap.put("consumerKey", consumerKey);

        argToSignatureMap.put("nonce", uuid);

        // Example: with mistiming 500, the timestamp is local time minus 500 ms, matching the
        // server clock.
        String timestamp = String.valueOf(new Date().getTime() - mistiming);
        argToSignatureMap.put("timestamp", timestamp);

        // 添加OAuth版本
        argToSignatureMap.put("version", version);

        //使用uuid和timestamp做签名
        String sigInfo = "consumerKey=" + consumerKey + "&" +
                "nonce=" + uuid + "&" +
                "timestamp=" + timestamp + "&" +
                "version=" + version + "&consumerSecret=" + consumerSecret;

        argToSignatureMap.put("signature", signature(sigInfo));

        return argToSignatureMap;
    }

    /**
     * 签名
     */
    public String signature(String content) {
        return SHA1Util.hex_hmac_sha1(consumerSecret, content);
    }

    public static void setMistiming(long mistiming) {
        OAuthHelper.mistiming = mistiming;
    }

    public byte[] encrypt(byte[] datasource) {
        try {
            SecureRandom random = new SecureRandom();

            // A null key throws here. The Throwable is caught and null is returned, which callers
            // treat as "send plain data".
            DESKeySpec desKey = new DESKeySpec(desCryKey.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);

            return cipher.doFinal(datasource);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] decrypt(byte[] src) {

        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom random = new SecureRandom();

            // Only bytes encrypted under the same key, that is the same createOAuthMap call,
            // decrypt correctly.
            DESKeySpec desKey = new DESKeySpec(desCryKey.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);

            return cipher.doFinal(src);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
