/*
 * Sends the SDK's three kinds of request (ad configuration, bidding and log reports) through
 * HttpRequester as encrypted POSTs. Endpoint URLs and timeouts live in static fields, which start
 * from a Base64-encoded base URL plus fixed paths and fixed millisecond timeouts. applyConfig can
 * replace each field from a settings map or reset it to its default. All requests share one
 * EncryptionHandler, which encrypts the JSON body, decrypts the response, and supplies headers
 * built fresh from device, system and app details on every call.
 */
package com.velmera.core.net;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.velmera.AdInfoData;
import com.velmera.AesCipher;
import com.velmera.EncryptionHandler;
import com.velmera.ResultCallback;
import com.velmera.common.device.oaid.sm.oaid.DeviceIdentifier;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.model.BaseBean;
import com.velmera.media.model.bidding.BiddingBean;
import com.velmera.media.model.bidding.BiddingParams;
import com.velmera.media.model.config.ConfigBean;
import com.velmera.sdk.VelmeraInitConfig;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.Base64Utils;
import com.velmera.utils.DeviceUtils;
import com.velmera.utils.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AdApiClient {


    // 广告配置请求URL
    private static String configUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/config";
    // 竞价请求URL
    private static String biddingUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/bidding";
    // 日志上报URL
    private static String reportUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/reportLog";

    /**
     * Used instead of reportUrl when reportLogs gets isMax true. By default both point at the same
     * reportLog path, and only url_report_max sets them apart.
     */
    private static String reportMaxUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/reportLog";

    // 日志上报 超时时间（毫秒）
    private static int reportTimeout = 1000;
    // 通用请求超时时间（毫秒）
    private static int requestTimeout = 10000;
    // 竞价请求超时时间（毫秒）
    private static int biddingTimeout = 500;

    /**
     * Shared by every request this class makes. Encryption and decryption failures are rethrown as
     * IllegalStateException, which HttpRequester catches and passes to onFailure with code 500.
     */
    private final static EncryptionHandler requestCodec = new EncryptionHandler() {
        @Override
        public byte[] onEncryption(String request) {
            try {
                // The cipher text from AesCipher is sent as its UTF-8 bytes, and HttpRequester may
                // gzip those bytes afterwards.
                return AesCipher.encrypt(request).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException("request encryption failed", e);
            }

        }

        @Override
        public String onDecryption(String originalResponseStr) {
            try {
                return AesCipher.decrypt(originalResponseStr);
            } catch (Exception e) {
                throw new IllegalStateException("response decryption failed", e);
            }

        }

        @Override
        public Map<String, String> getHeader() {
            // Rebuilt for each request, so device, network and app values reflect the moment of
            // sending.
            return buildDeviceParams();
        }
    };

    /**
     * A null or empty map changes nothing. A non-empty map that lacks a key, or holds an invalid
     * value for it, resets that field to its default rather than keeping an earlier override. URLs
     * must start with http, and timeouts must be positive milliseconds.
     */
    public static void applyConfig(Map<String, Object> setting) {
        try {
            if (setting == null || setting.isEmpty()) return;
            String configUrlValue = asHttpUrl(setting.get("url_config"));
            if (!TextUtils.isEmpty(configUrlValue)) {
                configUrl = configUrlValue;
            } else {
                configUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/config";
            }

            String biddingUrlValue = asHttpUrl(setting.get("url_bidding"));
            if (!TextUtils.isEmpty(biddingUrlValue)) {
                biddingUrl = biddingUrlValue;
            } else {
                biddingUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/bidding";
            }

            String reportUrlValue = asHttpUrl(setting.get("url_report"));
            if (!TextUtils.isEmpty(reportUrlValue)) {
                reportUrl = reportUrlValue;
            } else {
                reportUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/reportLog";
            }

            String reportMaxUrlValue = asHttpUrl(setting.get("url_report_max"));
            if (!TextUtils.isEmpty(reportMaxUrlValue)) {
                reportMaxUrl = reportMaxUrlValue;
            } else {
                reportMaxUrl = Base64Utils.decodeStr(VelmeraConfig.baseUrl) + "api/v1/ad/reportLog";
            }

            int reportTimeoutValue = VelmeraUtils.safeToInt(setting.get("http_report_timeout"));
            if (reportTimeoutValue > 0) {
                reportTimeout = reportTimeoutValue;
            } else {
                reportTimeout = 1000;
            }

            int requestTimeoutValue = VelmeraUtils.safeToInt(setting.get("http_timeout"));
            if (requestTimeoutValue > 0) {
                requestTimeout = requestTimeoutValue;
            } else {
                requestTimeout = 10000;
            }

            int biddingTimeoutValue = VelmeraUtils.safeToInt(setting.get("http_biding_timeout"));
            if (biddingTimeoutValue > 0) {
                biddingTimeout = biddingTimeoutValue;
            } else {
                biddingTimeout = 500;
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Returns the value as text only when it starts with http, which admits both http and https.
     * For example, the number 5 becomes "5" and is rejected with null.
     */
    private static String asHttpUrl(Object value) {
        if (value == null) {
            return null;
        }
        try {
            String url = (value instanceof String)
                    ? (String) value
                    : String.valueOf(value);
            return url.startsWith("http") ? url : null;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return null;
        }
    }

    /**
     * Runs on the IO pool with requestTimeout as both the connect and read timeout; HttpRequester
     * serializes the request map to JSON as the body.
     */
    public static void fetchConfig(
            Map<String, String> request,
            ResultCallback<BaseBean<ConfigBean>> callback
    ) {

        HttpRequester.request(
                ThreadUtils.getIoPool(),
                configUrl,
                request,
                ConfigBean.class,
                callback,
                requestTimeout,
                requestTimeout,
                requestCodec
        );
    }

    /**
     * Copies only four fields of params into the body and uses biddingTimeout, 500 ms unless
     * configured, for both connect and read.
     */
    public static void requestBidding(
            BiddingParams params,
            ResultCallback<BaseBean<BiddingBean>> callback
    ) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("position_id", params.getPositionId());
        paramsMap.put("request_id", params.getRequestId());
        paramsMap.put("platforms", params.getPlatforms());
        paramsMap.put("ad_format", params.getAdFormat());
        HttpRequester.requestWithListener(
                ThreadUtils.getIoPool(),
                biddingUrl,
                paramsMap,
                BiddingBean.class,
                callback,
                biddingTimeout,
                biddingTimeout,
                requestCodec,
                (urlName, dur) -> {
                    // HttpRequester times only 200 responses, from just before the connection
                    // opens to the end of the body. A round trip over 200 ms, such as 350 ms
                    // against the 500 ms default timeout, is reported with the URL's last segment,
                    // such as bidding.
                    if (dur > 200) {
                        VelmeraReportUtils.adUrlTime(new AdInfoData(VelmeraAdFormat.formatFromString(params.getAdFormat()), "", params.getRequestId(), 0.0, 0.0, params.getPositionId(), "", "", dur), Map.of("urlName", urlName));
                    }
                }
        );
    }

    /**
     * Log reports use the report pool rather than the IO pool, and isMax chooses reportMaxUrl over
     * reportUrl.
     */
    public static void reportLogs(
            List<AdLog> logs,
            boolean isMax,
            ResultCallback<BaseBean<String>> callback
    ) {
        ExecutorService executor = ThreadUtils.getReportPool();
        String url = isMax ? reportMaxUrl : reportUrl;

        HttpRequester.request(
                executor,
                url,
                logs,
                String.class,
                callback,
                reportTimeout,
                reportTimeout,
                requestCodec
        );
    }

    /**
     * These values become HTTP request headers through getHeader, which is why Content-Type sits
     * in the same map. Without an init config, appId is -1 and app_channel is left out.
     */
    private static Map<String, String> buildDeviceParams() {
        VelmeraInitConfig initConfig = VelmeraSdk.getInstance(VelmeraSdkConfiguration.getApplication()).getVelmeraCore().getInitConfig();
        String appId;
        if (initConfig == null) {
            appId = "-1";
        } else {
            appId = initConfig.getApplicationId();
        }

        Map<String, String> deviceParams = new HashMap<>();

        // 设备标识
        Application context = VelmeraSdkConfiguration.getApplication();
        deviceParams.put("oa_id", DeviceIdentifier.getOAID(context));
        deviceParams.put("android_id", DeviceIdentifier.getAndroidID(context));
        deviceParams.put("device_language", DeviceUtils.getDeviceLanguage());

        deviceParams.put("appId", appId);

        // 系统参数
        deviceParams.put("os_type", "1");
        deviceParams.put("os_sdk_version", String.valueOf(Build.VERSION.SDK_INT));
        deviceParams.put("os_version", String.valueOf(Build.VERSION.RELEASE));

        // 硬件参数
        deviceParams.put("brand", Build.BRAND);
        deviceParams.put("model", Build.MODEL);
        deviceParams.put("sdk_version", VelmeraSdk.VERSION);
        deviceParams.put("sdk_version_code", String.valueOf(VelmeraSdk.VERSION_CODE));
        // 屏幕参数
        deviceParams.put("sw", DeviceUtils.getScreenWidth());
        deviceParams.put("sh", DeviceUtils.getScreenHeight());

        // 应用参数
        deviceParams.put("appName", DeviceUtils.getAppName());
        deviceParams.put("appPackageName", DeviceUtils.getPackageName());
        // Sends the constant name of the current network type enum.
        deviceParams.put("net_work", NetworkUtils.getNetworkType().name());
        // 请求 header
        deviceParams.put("Content-Type", "application/json; charset=UTF-8");
        if (initConfig != null) {
            deviceParams.put("app_version", initConfig.getAppVersion());
            deviceParams.put("app_channel", initConfig.getAppChannel());
        }

        // Falls back to the version from DeviceUtils when the init config is missing or gives an
        // empty or null version.
        if (TextUtils.isEmpty(deviceParams.get("app_version"))) {
            deviceParams.put("app_version", DeviceUtils.getAppVersion());
        }

        return deviceParams;
    }
}
