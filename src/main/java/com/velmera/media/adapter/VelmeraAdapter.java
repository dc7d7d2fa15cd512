/*
 * Runs a network adapter's one-time setup and passes its result to every caller who asked for it.
 * initializes queues each completion listener under initLock. It starts the subclass's initialize
 * only when no attempt is running and none has succeeded. The subclass reports back through a
 * callback that records the status and flushes the queue. initStatus and listeners change only
 * while initLock is held, and subclasses also create the per-format adapters and collect bidding
 * signals.
 */
package com.velmera.media.adapter;

import android.app.Activity;
import android.content.Context;

import com.velmera.impl.params.VelmeraSignalCollectParamsImpl;
import com.velmera.media.Logger;
import com.velmera.media.adapter.listener.VelmeraSignalCollectListener;
import com.velmera.media.adapter.params.VelmeraInitAdapterParams;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public abstract class VelmeraAdapter {

    /** 日志 */
    protected final Logger                                                    mLogger;
    protected final String                                                    Tag;
    /**
     * Completion listeners waiting on the current attempt; each notifyCompletion empties it.
     */
    private final   List<OnCompletionListener>                                listeners  = new ArrayList<>();
    private final   ReentrantLock                                             initLock   = new ReentrantLock();
    /**
     * Starts as NOT_INITIALIZED and is written only while initLock is held.
     */
    final            AtomicReference<InitializationStatus>  initStatus = new AtomicReference<>(InitializationStatus.NOT_INITIALIZED);

    public VelmeraAdapter(Logger logger)
    {
        this.mLogger = logger;
        this.Tag = this.getClass().getSimpleName();
    }

    public abstract String getSdkVersion();

    public abstract String getAdapterVersion();

    /**
     * Example: A finds NOT_INITIALIZED and starts setup, and B arrives while INITIALIZING and is
     * only queued. When the subclass reports INITIALIZED_SUCCESS, both are told once, and a later
     * caller C is answered at once.
     */
    public void initializes(VelmeraInitAdapterParams initParams, Activity activity, OnCompletionListener completionListener)
    {
        initLock.lock();
        try
        {
            listeners.add(completionListener);
            InitializationStatus status = initStatus.get();
            if (status == InitializationStatus.INITIALIZED_SUCCESS)
            {
                notifyCompletion(status, null);
                return;
            }
            status = initStatus.get();
            // The running attempt will notify this queued listener, so no second setup starts.
            if (status == InitializationStatus.INITIALIZING)
            {
                return;
            }
            // Any other state, an earlier failure included, starts a fresh attempt, so a failed
            // setup can be retried.
            status = InitializationStatus.INITIALIZING;
            initStatus.set(status);
        } finally
        {
            initLock.unlock();
        }
        // Runs after the lock is released, so other callers are not blocked during the subclass's
        // setup.
        doInitialize(initParams, activity);
    }

    public abstract void initialize(VelmeraInitAdapterParams initParams, Activity activity, OnCompletionListener completionListener);

    private void doInitialize(VelmeraInitAdapterParams initParams, Activity activity)
    {
        try
        {
            // Whatever status the subclass passes becomes initStatus, and later calls act on it.
            initialize(initParams, activity, (status, error) -> {
                initLock.lock();
                try
                {
                    initStatus.set(status);
                    notifyCompletion(status, error);
                } finally
                {
                    initLock.unlock();
                }
            });
        } catch (Exception e)
        {
            // A throw from initialize is reported as a failure carrying the exception message,
            // which may be null.
            initLock.lock();
            try
            {
                initStatus.set(InitializationStatus.INITIALIZED_FAILURE);
                notifyCompletion(InitializationStatus.INITIALIZED_FAILURE, e.getMessage());
            } finally
            {
                initLock.unlock();
            }
        }
    }

    private void notifyCompletion(InitializationStatus status, String error)
    {
        // Walking a copy lets a listener call initializes again on this thread (the lock is
        // reentrant) without changing the list being iterated. Clearing first means each listener
        // is told only once.
        List<OnCompletionListener> listenersCopy = new ArrayList<>(listeners);
        listeners.clear();
        for (OnCompletionListener listener : listenersCopy)
        {
            try
            {
                listener.onCompletion(status, error);
            } catch (Exception e)
            {
                // A failing listener is logged and the remaining listeners are still called.
                log("VelmeraAdapter onCompletion fail: " + e.getMessage());
            }
        }
    }

    public void log(String text)
    {
        mLogger.iLog(Tag, text);
    }

    public Boolean shouldInitializeOnUiThread()
    {
        return null;
    }

    public Boolean shouldCollectSignalsOnUiThread()
    {
        return null;
    }

    public abstract VelmeraInterstitialAdapter createVelmeraInterstitialAdapter();

    public abstract VelmeraRewardedAdapter createRewardedAdapter();

    public abstract VelmeraBannerAdAdapter createBannerAdapter();

    public abstract VelmeraNativeAdAdapter createNativeAdapter();

    public abstract VelmeraAppOpenAdapter createAppOpenAdapter();

    public abstract void collectSignal(VelmeraSignalCollectParamsImpl velmeraSignalCollectParams, Activity activity, VelmeraSignalCollectListener signalCollectListener);

    public Context getApplicationContext()
    {
        return VelmeraSdkConfiguration.getApplication();
    }



    public enum InitializationStatus
    {

        /**
         * 适配器尚未初始化！
         */
        NOT_INITIALIZED(-4),

        /**
         * 此适配器不适用！
         */
        DOES_NOT_APPLY(-3),

        /**
         * 适配器初始化仍在进行中！
         */
        INITIALIZING(-2),

        /**
         * 初始化状态未知！
         */
        INITIALIZED_UNKNOWN(-1),

        /**
         * 适配器初始化失败！
         */
        INITIALIZED_FAILURE(0),

        /**
         * 适配器初始化成功！
         */
        INITIALIZED_SUCCESS(1);

        /**
         * Numeric form of the status, from -4 for NOT_INITIALIZED up to 1 for success.
         */
        private final int code;

        InitializationStatus(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }

    public interface OnCompletionListener
    {
        /**
         * errorMessage is null when an already successful setup answers a new caller immediately.
         */
        void onCompletion(InitializationStatus status, String errorMessage);
    }
}
