/*
 * Defines an X509 trust manager whose checks accept every certificate chain, and an ignoreSsl
 * entry point that builds a new SSL context and installs its socket factory as the process-wide
 * default for HttpsURLConnection.
 */
package com.velmera.adx.util.http;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS数字证书校验工具
 *
 */
public class SSLUtils {


    /**
     * Passing null for key managers, trust managers and random source makes the context fall back
     * to the installed providers' defaults for each; the new factory applies to connections
     * created afterwards.
     */
    private static void trustAllHttpsCertificates() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * The check methods return without throwing, so any chain passes; getAcceptedIssuers returns
     * null.
     */
    public static class miTM implements TrustManager, X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            return;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            return;
        }
    }

    /**
     * 解决ssl问题
     */
    public static void ignoreSsl() throws KeyManagementException, NoSuchAlgorithmException {
        SSLUtils.trustAllHttpsCertificates();
    }
}
