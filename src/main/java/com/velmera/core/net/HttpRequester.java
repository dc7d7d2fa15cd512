/*
 * Performs one POST per call on a caller-chosen executor using HttpURLConnection. The request
 * object becomes JSON, is encrypted by the given EncryptionHandler, is gzipped when the JSON
 * exceeds 1 KB, and is sent with the handler's headers. A 200 response is read whole, decrypted
 * and parsed into a BaseBean of the requested type. Any other status, and any exception before
 * success is delivered, ends in onFailure. request is requestWithListener without a timing
 * listener.
 */
package com.velmera.core.net;

import android.util.Log;

import com.velmera.EncryptionHandler;
import com.velmera.GzipUtils;
import com.velmera.ResultCallback;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velmera.media.Logger;
import com.velmera.media.model.BaseBean;
import com.velmera.utils.GsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLHandshakeException;

/**
 * 网络请求工具类（无框架依赖）
 */
public class HttpRequester {

    private static final String logTag = "HttpUtils";

    /**
     * Receives the last path segment of the URL and the elapsed milliseconds, and is called only
     * for 200 responses.
     */
    public interface UrlTimeCallback {
        void onTimed(String urlName, long time);
    }

    public static <T, R extends BaseBean<T>> void request(
            ExecutorService executor,
            String url,
            Object request,
            Class<T> responseType,
            ResultCallback<R> callback,
            int connectTimeout,
            int readTimeout,
            EncryptionHandler encryptionHandler
    ) {
        requestWithListener(executor, url, request, responseType, callback, connectTimeout, readTimeout, encryptionHandler,null);
    }

    public static <T, R extends BaseBean<T>> void requestWithListener(
            ExecutorService executor,
            String url,
            Object request,
            Class<T> responseType,
            ResultCallback<R> callback,
            int connectTimeout,
            int readTimeout,
            EncryptionHandler encryptionHandler,
            UrlTimeCallback urlTimeCallback
    ) {
        // All work below, including the callbacks, runs on an executor thread rather than the
        // caller's thread.
        executor.execute(() -> {
            HttpURLConnection connection = null;
            boolean delivered = false;

            // Short name used for logs and timing: .../api/v1/ad/config gives config, and a URL
            // with no slash is kept whole.
            String urlName = url;
            try {
                urlName = url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }


            try {
                String requestString = null;
                if (request != null) {
                    requestString = GsonUtils.toJson(request);
                }

                URL apiUrl = new URL(url);
                // Timing starts before the connection opens, so dur covers connecting, sending and
                // reading, but not decryption or parsing.
                long time = System.currentTimeMillis();
                connection = (HttpURLConnection) apiUrl.openConnection();
                boolean isZip = false;
                // Gzip is decided on the plaintext JSON size, so a 1500-byte body turns it on,
                // even though the bytes actually compressed are the encrypted ones.
                if (requestString != null && requestString.getBytes(StandardCharsets.UTF_8).length > 1024) {
                    isZip = true;
                }

                // 配置连接
                configureConnection(connection, urlName, connectTimeout, readTimeout, encryptionHandler.getHeader(), isZip);

                Logger.iInner(logTag, urlName + " isZip " + isZip + "; request start:" + requestString);

                // With a null request no body is written, yet the method stays POST.
                if (requestString != null) {
                    byte[] input = encryptionHandler.onEncryption(requestString);
                    if (isZip) {
                        input = GzipUtils.gzip(input);
                    }

                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(input);
                    }
                }
                // 读取响应
                int code = connection.getResponseCode();
                // Only 200 counts as success; any other status, including other 2xx codes, goes to
                // onFailure.
                if (code == 200) {
                    try (InputStream is = connection.getInputStream();
                         BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                        StringBuilder result = new StringBuilder();
                        String line;
                        // readLine drops the line breaks, so the text that gets decrypted is the
                        // body joined without them.
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        long dur = System.currentTimeMillis() - time;
                        if (urlTimeCallback != null) {
                            urlTimeCallback.onTimed(urlName, dur);
                        }
                         String decryptedData = encryptionHandler.onDecryption(result.toString());

                        Logger.iInner(logTag, urlName + " response " + dur + " success " + decryptedData);
                        R bean = parseBean(decryptedData, responseType);
                        // A null bean is still passed to onSuccess. When parsing succeeds, the
                        // decrypted text is kept on the bean as its message.
                        if (bean != null) {
                            bean.setMessage(decryptedData);
                        }
                        // Set before onSuccess, so the catch below does not also call onFailure
                        // for a response that was already delivered.
                        delivered = true;
                        callback.onSuccess(bean);
                    }
                } else {
                    // The status and the server's message go to the callback before logging.
                    String errorMsg = "HTTP Error " + code + ": " + connection.getResponseMessage();
                    callback.onFailure(code, errorMsg);
                    Logger.e(logTag, urlName + " request error:" + code + "-" + connection.getResponseMessage());
                }
            } catch (Exception e) {
                // Exceptions map to HTTP-like codes: a timeout gives 504, a refused connection
                // 503, a TLS handshake failure 495, and everything else 500. That includes
                // decryption and JSON parse errors. These reach onFailure the same way as real
                // server statuses. An exception from onSuccess itself is only logged.
                int code = toErrorCode(e);
                String errorMsg = "Request failed: " + Log.getStackTraceString(e);
                Logger.e(logTag, urlName + " request error:" + e.getMessage());
                if (!delivered) {
                    callback.onFailure(code, errorMsg);
                }
            } finally {
                if (connection != null) {
                    // Runs on success, on HTTP error and on exception alike, whenever a connection
                    // was opened.
                    connection.disconnect();
                }
            }
        });
    }

    private static void configureConnection(HttpURLConnection connection,
                                            String urlName,
                                            int connectTimeout,
                                            int readTimeout,
                                            Map<String, String> headers,
                                            boolean isGzip) throws ProtocolException {
        // Always POST with caching off, and output is enabled even when no body follows.
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // Headers carry device details and are logged only in verbose mode.
        if (Logger.isEnableVerbose()) {
            Logger.iInner(logTag, urlName + " request header: " + GsonUtils.toJson(headers));
        }
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (isGzip) {
            // Marks the encrypted body as gzip-compressed.
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        connection.setDoInput(true);
    }

    /**
     * Builds the runtime type BaseBean of the given class, such as BaseBean<ConfigBean>, so Gson
     * knows the type argument; the cast to R is unchecked. A JSON syntax error becomes
     * IllegalArgumentException, which the caller's catch reports as 500.
     */
    private static <T, R> R parseBean(String json, Class<T> type) {
        try {
            // 使用 TypeToken 构造 BaseBean<T> 类型
            Type baseBeanType = TypeToken.getParameterized(BaseBean.class, type).getType();

            return GsonUtils.fromJson(json, baseBeanType);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("JSON 格式错误或字段不匹配", e);
        }
    }


    /**
     * instanceof also matches subclasses, but these three exception types are unrelated, so the
     * order of the checks does not change the result.
     */
    private static int toErrorCode(Exception e) {
        if (e instanceof SocketTimeoutException) return 504;
        if (e instanceof ConnectException) return 503;
        if (e instanceof SSLHandshakeException) return 495;
        return 500;
    }
}
