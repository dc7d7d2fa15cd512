/*
 * Hands out a new TlsSocketFactory on every call and one shared hostname verifier for HTTPS
 * connections to the backend.
 */
package com.velmera.core.shell.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL configuration for the SDK backend hosts.
 * - TlsSocketFactory enables TLS 1.2 and 1.3, where supported, on its sockets.
 * - BACKEND_VERIFIER approves a host ending in the backend domain when the platform's
 *   default verifier accepts the session's certificate for that host.
 */
public class SslConfig {

    /**
     * Each call builds a new factory and therefore a new SSLContext.
     */
    public static SSLSocketFactory createSocketFactory() {
        return new TlsSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return BACKEND_VERIFIER;
    }

    private static final HostnameVerifier BACKEND_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            // Both checks must pass. A host outside the backend domain is rejected even with a
            // valid certificate, and a matching host still needs the platform's usual
            // certificate-to-host check. Because of the leading dot, the bare domain itself does
            // not match.
            return host != null && host.endsWith(".ads-backend.example")
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    };
}
