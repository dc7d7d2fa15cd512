/*
 * Finds, caches and initializes per-platform adapters. initPlatform picks which entries of
 * VelmeraConfig.adapterInitParams to initialize and hands them to initAdapters. initAdapters wraps
 * each platform in a LoadTask and runs the batch through LoadTaskManager, so the caller gets one
 * list of results. Each task reuses an adapter from VelmeraConfig.adapters or builds one by
 * reflection and stores it there, then passes the adapter's init completion to its listener.
 * preloadPlatform fills the same cache ahead of time on a background thread without initializing
 * anything, so a later initPlatform can skip reflection for those platforms.
 */
package com.velmera.core.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velmera.AdxDexLoader;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.processor.LoadTask;
import com.velmera.core.loader.processor.LoadTaskManager;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.impl.params.VelmeraInitAdapterParamsImpl;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapter;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Creates platform adapters by reflection and initializes them. Created adapters are cached in
 * VelmeraConfig.adapters, keyed by platform label.
 */
public class AdapterLoader{

    /**
     * The class name is prefix + platform + suffix. For example, platform "Foo" resolves to
     * com.velmera.platform.adapters.FooPlatformAdapter.
     */
    private static final String ADAPTER_PACKAGE_PREFIX = "com.velmera.platform.adapters.";
    private static final String ADAPTER_CLASS_SUFFIX = "PlatformAdapter";
    private static final String TAG = "VelmeraPlatformInit";

    //region initPlatform

    /**
     * 初始化渠道适配器
     */
    public static void initPlatform(final Logger logger, final String platform, @NonNull final LoadTaskManager.ListCallback<InitResult> callback) {
        // Without any init params the callback is called at once on the caller's thread with null,
        // not an empty list. Otherwise the rest runs on the CPU task pool and the callback arrives
        // later.
        if (VelmeraConfig.adapterInitParams != null && !VelmeraConfig.adapterInitParams.isEmpty()) {
            ThreadUtils.getCpuTaskPool().execute(() -> {
                logger.iLog(TAG, "initPlatform start");
                final Map<String, VelmeraInitAdapterParamsImpl> params;

                // A non-empty platform narrows the batch to that one entry; an empty or null
                // platform initializes every configured entry.
                if(!TextUtils.isEmpty(platform)){
                    if(VelmeraConfig.adapterInitParams.containsKey(platform)){
                        // containsKey was just checked, so requireNonNull only fails if the key
                        // maps to a null value.
                        params = Map.of(platform, Objects.requireNonNull(VelmeraConfig.adapterInitParams.get(platform)));
                    }else{
                        // A platform without init params gets the same null result as no params.
                        callback.onResult(null);
                        return;
                    }
                }else{
                    params = VelmeraConfig.adapterInitParams;
                }
                initAdapters(params, logger, callback);
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Builds one LoadTask per platform and runs them as a single batch bounded by
     * VelmeraConfig.initTimeout.
     */
    private static void initAdapters(Map<String, VelmeraInitAdapterParamsImpl> adapterParams, @NonNull Logger logger, @NonNull LoadTaskManager.ListCallback<InitResult> callback) {
        List<LoadTask<InitResult>> loadTasks = new ArrayList<>();
        for (Map.Entry<String, VelmeraInitAdapterParamsImpl> entry: adapterParams.entrySet()) {
            final String platformName = entry.getKey();
            loadTasks.add(new LoadTask<>() {

                @Override
                public ThreadMode getThreadMode() {
                    // Returning null means the mode is not MAIN, so LoadTaskManager runs load on
                    // its CPU work pool rather than the main thread.
                    return null;
                }

                @Override
                public void load(LoadListener<InitResult> loadListener) {
                    // check reflect state, if reflect state not create adapter, just like loadfail
                    VelmeraAdapter adapter;

                    // A cached adapter skips reflection, whether it was cached by an earlier init
                    // or by preloadPlatform.
                    if (VelmeraConfig.adapters.containsKey(platformName)) {
                        adapter = VelmeraConfig.adapters.get(platformName);
                    } else {

                        // The LM class comes from AdxDexLoader and is handed to
                        // com.velmera.AdapterLoader.instantiate. Every other platform is looked up by name
                        // through com.velmera.AdapterLoader.create.
                        if (TextUtils.equals(platformName, VelmeRaPlatform.LM.getLabel())) {
                            // query adx for dex load
                            Class<?> cls = AdxDexLoader.loadAdxAdapter(VelmeraSdkConfiguration.getApplication());

                            //init adx local adapter
                            adapter = com.velmera.AdapterLoader.instantiate(logger, VelmeraAdapter.class, ADAPTER_PACKAGE_PREFIX + platformName + ADAPTER_CLASS_SUFFIX, cls, logger);
                        } else {
                            //init others platform adapter
                            adapter = com.velmera.AdapterLoader.create(logger, VelmeraAdapter.class, ADAPTER_PACKAGE_PREFIX + platformName + ADAPTER_CLASS_SUFFIX, logger);
                        }

                        // Only a created adapter is cached, so a platform whose class could not be
                        // made is tried again on the next call.
                        if (adapter != null) {
                            VelmeraConfig.adapters.put(platformName, adapter);
                        }
                        logger.iLog(TAG, "create adapter " + platformName + " state " + (adapter != null));
                    }

                    if (adapter != null) {
                        VelmeraAdapter.OnCompletionListener listener = (status, message) -> {
                            // Any status other than INITIALIZED_SUCCESS counts as failure, and the
                            // adapter's message becomes the error text under code 1000.
                            boolean success = status == VelmeraAdapter.InitializationStatus.INITIALIZED_SUCCESS;

                            if (success) {
                                loadListener.onSuccess(new InitResult(platformName, true, null));
                            } else {
                                loadListener.onError(new InitResult(platformName, false, new VelmeraAdapterError(1000, message)),
                                        new VelmeraAdapterError(1000, message));
                            }
                            logger.iLog(TAG, "initPlatform init: " + platformName + ", initState:" + status.name());
                        };

                        // Only a TRUE answer posts initialization to the main thread; any other
                        // answer runs it on the current pool thread. In both cases load returns
                        // before completion, and the listener or the batch timeout settles the
                        // task.
                        if (adapter.shouldInitializeOnUiThread() == Boolean.TRUE) {
                            ThreadUtils.runOnMain(TAG + " main init", () -> adapter.initializes(entry.getValue(), null, listener));
                        } else {
                            adapter.initializes(entry.getValue(), null, listener);
                        }
                    } else {
                        // A null adapter is reported as an ordinary error result rather than an
                        // exception, with the same code 1000 used elsewhere.
                        VelmeraAdapterError error = new VelmeraAdapterError(1000, "no such class");
                        loadListener.onError(new InitResult(platformName, false, error),
                                error);
                    }
                }

                // Called by the task managers when load throws or the batch times out. The
                // throwable's message becomes the error text, for example "timeOut 5s" for a 5000
                // ms timeout.
                @Override
                public InitResult handleError(Throwable e) {
                    logger.eLog(TAG, "initPlatform reflect or init error: " + e.getMessage());
                    return new InitResult(platformName, false, new VelmeraAdapterError(1000, e.getMessage()));
                }
            });
        }
        // The callback receives one LoadResult per platform, in completion order, once every task
        // has succeeded, failed or timed out after VelmeraConfig.initTimeout milliseconds.
        LoadTaskManager.getInstance().loadAll(loadTasks, VelmeraConfig.initTimeout, callback);
    }

    /**
     * 预加载渠道，使用反射创建适配器
     */
    public static void preloadPlatform(List<String> platforms) {
        Logger.iInner("VelmeraSdk", "preloadPlatform");

        if (platforms.isEmpty()) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                StringBuilder exists = new StringBuilder();
                for (String platform:platforms) {

                    try {

                        // Already cached platforms and LM are skipped. LM adapters need the class
                        // loaded through AdxDexLoader, which only the init path does.
                        if (!VelmeraConfig.adapters.containsKey(platform) && !TextUtils.equals(platform, VelmeRaPlatform.LM.getLabel())) {
                            VelmeraAdapter adapter = com.velmera.AdapterLoader.create(VelmeraSdkConfiguration.Instance.logger, VelmeraAdapter.class, ADAPTER_PACKAGE_PREFIX + platform + ADAPTER_CLASS_SUFFIX, VelmeraSdkConfiguration.Instance.logger);

                            if (adapter != null) {
                                VelmeraConfig.adapters.put(platform, adapter);
                                exists.append(platform).append(" ");
                            }
                        }

                    } catch (Exception e) {
                        // A failure for one platform is printed and the loop moves on to the next.
                        System.err.println(e.getMessage());
                    }

                }
                // exists lists only the platforms created in this run, space separated, e.g. "Foo
                // Bar ".
                Logger.iInner("VelmeraSdk", "check adapter " + exists + " exist");
            }
        }.start();
    }



    /**
     * Per-platform outcome carried as LoadResult data; error is null when success is true.
     */
    public static class InitResult {

        String name;
        boolean success;
        VelmeraAdapterError error;

        public InitResult(String name, boolean success, VelmeraAdapterError error) {
            this.name = name;
            this.success = success;
            this.error = error;
        }

        public String getName() {
            return name;
        }

        public boolean getSuccess() {
            return success;
        }

        public VelmeraAdapterError getError() {
            return error;
        }
    }
    //endregion


}
