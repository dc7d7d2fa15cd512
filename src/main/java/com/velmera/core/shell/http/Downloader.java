/*
 * Fetches a URL into a local file, either on the caller's thread or on the shared IO executor.
 * Every entry point funnels into downloadSync, which opens the connection through HttpConnections
 * with a 10-second timeout, unwraps gzip bodies and overwrites the target from its first byte. The
 * outcome is reported through the boolean result and, when one is given, a DownloadCallback.
 */
package com.velmera.core.shell.http;

import com.velmera.HttpConnections;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.shell.AdxSdkManager;
import com.velmera.media.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class Downloader {

    private static final int TIMEOUT_MS = 10000;

    public interface DownloadCallback {
        void onDownloadSuccess(String url);
        void onDownloadFailure(String url);
    }

    /**
     * Blocking form with no callback, so the returned boolean is the only outcome.
     */
    public static boolean download(String urlStr, File target) {
        return downloadSync(urlStr, target, null);
    }

    /**
     * Returns at once; the outcome arrives only through the callback, on an IO executor thread.
     */
    public static void downloadAsync(final String urlStr, final File target, final DownloadCallback callback) {
        ThreadUtils.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadSync(urlStr, target, callback);
            }
        });
    }

    public static boolean downloadSync(String urlStr, File target, DownloadCallback callback) {
        RandomAccessFile raf = null;
        InputStream inputStream = null;
        try {
            final URLConnection connection = HttpConnections.open(urlStr, TIMEOUT_MS);
            final String contentEncoding = connection.getContentEncoding();
            // Only an exact "gzip" encoding header triggers decompression, so the file holds the
            // decoded bytes.
            if ("gzip".equals(contentEncoding)) {
                inputStream = new GZIPInputStream(connection.getInputStream());
            } else {
                inputStream = connection.getInputStream();
            }
            byte[] buffer = new byte[512];
            raf = new RandomAccessFile(target, "rw");
            // An older, longer file at target would otherwise keep its tail.
            raf.setLength(0);
            // Copies in 512-byte chunks until read returns -1; a read of 0 bytes simply loops
            // again.
            while (true) {
                long read = (inputStream).read(buffer);
                if (read == -1) break;
                raf.write(buffer, 0, (int) read);
            }
        } catch (Exception e) {
            // Any failure in opening, reading or writing lands here. The partial file is deleted
            // only on the callback path; without a callback it is left as written.
            Logger.iInner(AdxSdkManager.TAG, "Download Remote Error " + e.getMessage());
            if (callback != null) {
                if (target.exists()) {
                    target.delete();
                }
                callback.onDownloadFailure(urlStr);
            }
            return false;
        } finally {
            // Both streams close on success and on failure; close errors are only logged and do
            // not change the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.iInner(AdxSdkManager.TAG, "Download Remote Close Error " + e.getMessage());
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Logger.iInner(AdxSdkManager.TAG, "Download Remote Close Error " + e.getMessage());
                }
            }
        }
        // The success callback runs only after both streams are closed, so the file is complete
        // when the listener sees it.
        if (callback != null) {
            callback.onDownloadSuccess(urlStr);
        }
        return true;
    }
}
