/*
 * Wraps the socket factory of a freshly initialized TLS context and limits every socket it creates
 * to TLS 1.2 and 1.3. Each createSocket overload delegates to the wrapped factory, then runs the
 * result through enableTls before returning it. Cipher suite queries pass straight through.
 */
package com.velmera.core.shell.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * Used as a filter, not a request: listed versions the platform lacks are dropped rather than
     * set.
     */
    private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");

    // Enables those of the listed versions that the platform supports.
    private static void enableTls(Socket socket) {
        // Non-TLS sockets are returned untouched. For example, a platform supporting TLSv1,
        // TLSv1.1 and TLSv1.2 ends with only TLSv1.2 enabled; if none of the listed versions is
        // supported, an empty array is set.
        if (socket instanceof SSLSocket) {
            List<String> enabled = new ArrayList<>(Arrays.asList(((SSLSocket) socket).getSupportedProtocols()));
            enabled.retainAll(PROTOCOLS);
            ((SSLSocket) socket).setEnabledProtocols(enabled.toArray(new String[0]));
        }
    }

    public TlsSocketFactory() {
        SSLContext sslContext = null;
        // A GeneralSecurityException from getInstance or init becomes an AssertionError, so a
        // constructed factory always has a delegate.
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Default system trust managers
            sslContext.init(null, null, new SecureRandom());
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    @Override
    public String[] getDefaultCipherSuites() { return delegate.getDefaultCipherSuites(); }

    @Override
    public String[] getSupportedCipherSuites() { return delegate.getSupportedCipherSuites(); }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket; autoClose decides whether
        // closing the TLS socket also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is not connected yet, so its protocols are fixed before the caller connects
        // it and the handshake begins.
        Socket socket = delegate.createSocket();
        enableTls(socket);
        return socket;
    }
}
