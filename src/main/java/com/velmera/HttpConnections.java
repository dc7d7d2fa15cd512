package com.velmera;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connections of the module downloader.
 */
public class HttpConnections {

    public static URLConnection open(String url, int timeoutMs) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        return connection;
    }
}
