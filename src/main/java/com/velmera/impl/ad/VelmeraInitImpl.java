/*
 * Initializes the SDK by applying a cached configuration and a freshly fetched one, then starting
 * ad adapters. initAd queues a cache read on a worker pool and also requests the configuration for
 * the application id. Each good response is persisted, pushed into VelmeraConfig and into the
 * extras-driven settings of the client, scheduler, trackers and ad wrappers, and then adapters are
 * initialized. After every response or failure, another fetch with no listener is scheduled on the
 * main thread after refreshIntervalMs.
 */
package com.velmera.impl.ad;

import android.text.TextUtils;

import com.velmera.ResultCallback;
import com.velmera.common.log.scheduler.ReportScheduler;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.AdapterLoader;
import com.velmera.core.loader.processor.LoadResult;
import com.velmera.core.manager.AdClickTracker;
import com.velmera.core.net.AdApiClient;
import com.velmera.core.shell.AdxSdkManager;
import com.velmera.core.wrapper.AdAppOpenWrapper;
import com.velmera.core.wrapper.AdBannerWrapper;
import com.velmera.core.wrapper.InterstitialWrapper;
import com.velmera.core.wrapper.NativeAdWrapper;
import com.velmera.core.wrapper.RewardedWrapper;
import com.velmera.core.wrapper.AdWrapper;
import com.velmera.media.VelmeraAdInit;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.model.BaseBean;
import com.velmera.media.model.config.ConfigBean;
import com.velmera.sdk.VelmeraInitConfig;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.sdk.VelmeraSdkInitListener;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.GsonUtils;
import com.velmera.utils.sp.VelmeRaSpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the SDK configuration from the network or the local cache and applies it.
 */
public class VelmeraInitImpl implements VelmeraAdInit {

    /**
     * Preference key for the data member of the latest response, stored as JSON text by
     * saveConfig, read by loadCachedConfig and preloadCache, and removed by clearCache.
     */
    private static final String CONFIG_CACHE_KEY = "velmera_config";

    /**
     * Delay before each refetch, shared by all instances. It starts at 60 * 1000 = 60000 and is
     * replaced by any nonzero refresh interval in an applied config, whether cached or fetched.
     */
    private static long refreshIntervalMs = 60 * 1000;

    /**
     * Requests the configuration once and schedules the next request. A listener is only passed on
     * the call from initAd, so scheduled refetches report to no one.
     */
    private void fetchConfig(VelmeraInitConfig config, VelmeraSdkInitListener listener) {
        Map<String, String> map = new HashMap<>();
        // Without an application id the request is rejected with BAD_REQUEST and no refetch is
        // scheduled.
        if (config.getApplicationId() != null) {
            map.put("application_id", config.getApplicationId());
        } else {
            if (listener != null) {
                listener.onSdkInitCallback(false, VelmeraAdapterError.BAD_REQUEST);
            }
            return;
        }
        AdApiClient.fetchConfig(map, new ResultCallback<BaseBean<ConfigBean>>() {
            @Override
            public void onSuccess(BaseBean<ConfigBean> bean) {
                try {
                    if (bean != null && bean.getCode() == 200) {
                        if (bean.getData() != null) {
                            // The message string is parsed as JSON by saveConfig, and only its
                            // data member is cached.
                            saveConfig(bean.getMessage());
                            applyConfig(bean.getData(), listener, false);
                            initPlatforms();
                        } else {
                            // A 200 response with no data wipes both the in-memory and the
                            // persisted config, yet still reports success with no error.
                            clearCache();
                            VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "sdk init getData null");
                            if (listener != null) {
                                listener.onSdkInitCallback(true, null);
                            }
                        }
                    } else {
                        // A null body is reported with code 1000, while a non-200 body keeps its
                        // own code and message.
                        VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "startInit fail code " + (bean != null ? bean.getCode() : "1000"));
                        if (listener != null) {
                            listener.onSdkInitCallback(false, new VelmeraAdapterError(
                                    bean != null ? bean.getCode() : 1000, "network error " + (bean != null ? bean.getMessage() : "error")));
                        }
                    }
                } catch (Throwable e) {
                    // Errors while applying are logged and reported with code 2008 but are not
                    // passed to the listener.
                    VelmeraSdkConfiguration.Instance.logger.eLog("VelmeraInitImpl", "http init error: " + e.getMessage());
                    VelmeraReportUtils.adError(new VelmeraAdapterError(2008, e.getMessage()), e);
                }
                // Refresh the configuration periodically
                ThreadUtils.runOnMainDelayed("VelmeraInitImpl init again", () -> fetchConfig(config, null), refreshIntervalMs);
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport failure never reaches the listener; it only logs and retries after
                // the current interval.
                VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "startInit fail code: " + code + "; message: " + message);
                ThreadUtils.runOnMainDelayed("VelmeraInitImpl init again", () -> fetchConfig(config, null), refreshIntervalMs);
            }
        });
    }

    /**
     * Updates the static interval, hands the bean to VelmeraConfig and its extra section to each
     * component that reads settings from it, then reports success. The success log appears only
     * while adapterInitParams is empty, and isFromCache changes only that log text.
     */
    private static void applyConfig(ConfigBean bean, VelmeraSdkInitListener listener, Boolean isFromCache) {
        if (VelmeraConfig.adapterInitParams.isEmpty()) {
            VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "sdk init success" + (isFromCache ? " with cache" : ""));
        }
        // Zero keeps the previous interval; for example, 30000 makes the next refetch wait 30000
        // instead of 60000.
        if (bean.getRefreshInterval() != 0) {
            refreshIntervalMs = bean.getRefreshInterval();
        }
        VelmeraConfig.updateConfig(bean);
        AdApiClient.applyConfig(bean.getExtra());
        ThreadUtils.applyConfig(bean.getExtra());
        ReportScheduler.updateConfig(bean.getExtra());
        VelmeraReportUtils.initParams(bean.getExtra());
        AdClickTracker.applyConfig(bean.getExtra());
        AdAppOpenWrapper.parseBiddingFlag(bean.getExtra());
        NativeAdWrapper.updateBiddingConfig(bean.getExtra());
        InterstitialWrapper.parseLbConfig(bean.getExtra());
        RewardedWrapper.updateLbFlag(bean.getExtra());
        AdBannerWrapper.updateBannerLbFlag(bean.getExtra());
        AdWrapper.updateHttpErrorConfig(bean.getExtra());
        AdxSdkManager.getInstance().update(bean.getExtra());
        if (listener != null) {
            listener.onSdkInitCallback(true, null);
        }
    }

    /**
     * Starts adapters through AdapterLoader and summarizes the results in its callback. For
     * example, A succeeding with no error and B failing with "timeout" gives the log "A" and the
     * report map {A=success, B=timeout}. Null or empty results produce nothing, and entries with
     * null data are skipped.
     */
    private void initPlatforms() {
        AdapterLoader.initPlatform(VelmeraSdkConfiguration.Instance.logger, null, results -> {
            try {
                if (results != null && !results.isEmpty()) {
                    List<String> successPlatformList = new ArrayList<>();
                    Map<String, Object> errorMsgs = new HashMap<>();
                    for (LoadResult<AdapterLoader.InitResult> r : results) {
                        if (r.getData() != null) {
                            if (r.getData().getSuccess()) {
                                successPlatformList.add(r.getData().getName());
                            }
                            VelmeraError error = r.getData().getError();
                            errorMsgs.put(r.getData().getName(), error == null ? "success" : error.getMessage());
                        }
                    }
                    String successPlatforms = String.join(",", successPlatformList);
                    VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "sdk initPlatform success: " + successPlatforms);
                    VelmeraReportUtils.allInit(errorMsgs);
                }
            } catch (Throwable e) {
                // Failures while building the summary are logged and reported with code 2009.
                VelmeraSdkConfiguration.Instance.logger.eLog("VelmeraInitImpl", "initConfig error: " + e.getMessage());
                VelmeraReportUtils.adError(new VelmeraAdapterError(2009, e.getMessage()), e);
            }
        });
    }

    /**
     * Parsing and storing run on the CPU pool. An empty body, or a body whose JSON has no data
     * member, leaves the previous cache in place.
     */
    private void saveConfig(String body) {
        if (!TextUtils.isEmpty(body)) {
            ThreadUtils.getCpuPool().execute(() -> {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    VelmeRaSpUtil.put(CONFIG_CACHE_KEY, jsonObject.getString("data"));
                } catch (Exception exception) {
                    VelmeraSdkConfiguration.Instance.logger.eLog("VelmeraInitImpl", "saveConfig error: " + exception.getMessage());
                }
            });
        }
    }

    /**
     * When no adapter params are held, applies the persisted config if there is one; otherwise
     * reports success at once. Adapters start if params are present afterwards. An empty cache
     * calls no listener, and parse or apply errors report defaultError.
     */
    private void loadCachedConfig(VelmeraSdkInitListener listener, VelmeraError defaultError) {
        ThreadUtils.getCpuTaskPool().execute(() -> {
            try {
                if (VelmeraConfig.adapterInitParams.isEmpty()) {
                    String cachedConfig = VelmeRaSpUtil.getString(CONFIG_CACHE_KEY);
                    if (!TextUtils.isEmpty(cachedConfig)) {
                        ConfigBean configBean = GsonUtils.fromJson(cachedConfig, ConfigBean.class);
                        applyConfig(configBean, listener, true);
                    }
                } else {
                    if (listener != null) {
                        listener.onSdkInitCallback(true, null);
                    }
                }
                if (!VelmeraConfig.adapterInitParams.isEmpty()) {
                    initPlatforms();
                }
            } catch (Exception e) {
                VelmeraSdkConfiguration.Instance.logger.eLog("VelmeraInitImpl", "initCacheConfig error: " + e.getMessage());
                if (listener != null) {
                    listener.onSdkInitCallback(false, defaultError);
                }
            }
        });
    }

    /**
     * Applies the persisted config on a new thread with no listener, without checking
     * adapterInitParams or starting adapters; a null parse result is skipped.
     */
    public static void preloadCache() {
        new Thread(() -> {
            try {
                String cachedConfig = VelmeRaSpUtil.getString(CONFIG_CACHE_KEY);
                if (!TextUtils.isEmpty(cachedConfig)) {
                    ConfigBean configBean = GsonUtils.fromJson(cachedConfig, ConfigBean.class);
                    if (configBean != null) {
                        applyConfig(configBean, null, true);
                    }
                } else {
                    VelmeraSdkConfiguration.Instance.logger.iLog("preloadInitCache", "initCacheConfig no cache");
                }
            } catch (Exception e) {
                VelmeraSdkConfiguration.Instance.logger.eLog("preloadInitCache", "initCacheConfig error: " + e.getMessage());
            }
        }).start();
    }

    @Override
    public void initAd(VelmeraInitConfig config, VelmeraSdkInitListener listener) {
        // Only successful cache results are forwarded, so a cache error never reaches the caller,
        // and the listener may get success from both the cache and fetchConfig.
        loadCachedConfig((result, error) -> {
            if (result && listener != null) {
                listener.onSdkInitCallback(true, error);
            }
        }, new VelmeraAdapterError(1000, "initError"));
        fetchConfig(config, listener);
    }

    @Override
    public void clearCache() {
        // After clearing, the next cache read finds nothing to apply.
        VelmeraSdkConfiguration.Instance.logger.iLog("VelmeraInitImpl", "clear ad cache");
        VelmeraConfig.positionConfigs.clear();
        VelmeraConfig.adapterInitParams.clear();
        VelmeraConfig.adapters.clear();
        VelmeRaSpUtil.remove(CONFIG_CACHE_KEY);
    }
}
