/*
 * Signs request URLs with HMAC-SHA256. signUrl pulls the query string and the "time" parameter
 * from a URL and passes them to hmacSha256, which returns raw MAC bytes, or null when signing
 * cannot proceed.
 */
package com.velmera;

import android.net.Uri;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 接口签名处理
 */
public class UrlSigner {

    public static byte[] hmacSha256(String payload, String key) {
        // Key and payload both use the platform default charset.
        byte[] byteKey = key.getBytes();
        final String HMAC_ALGO = "HmacSHA256";
        SecretKeySpec signingKey = new SecretKeySpec(byteKey, HMAC_ALGO);
        try {
            Mac mac = Mac.getInstance(HMAC_ALGO);
            mac.init(signingKey);
            return mac.doFinal(payload.getBytes());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        }
        // Null is returned when the algorithm is unavailable or the key is rejected.
        return null;
    }

    // signs the query string with the "time" parameter as HMAC key
    public static byte[] signUrl(String url) {
        final Uri uri = Uri.parse(url);
        String time = uri.getQueryParameter("time");
        String requestParameters = uri.getQuery();
        if (requestParameters != null && time != null) {
            return hmacSha256(requestParameters, time);
        }
        return null;
    }

}
