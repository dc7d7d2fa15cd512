/*
 * Single-task counterpart of LoadTaskManager, with no latch or result list. The task's listener, a
 * main-thread timeout and a thrown exception race on one done flag, and the winner dispatches the
 * result.
 */
package com.velmera.core.loader.processor;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.VelmeraConfig;
import com.velmera.media.VelmeraAdapterError;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one LoadTask, bounded by VelmeraConfig.showTimeout, and delivers a single LoadResult.
 */
public class SingleTaskManager {


    public interface Callback<T> {
        void onResult(LoadResult<T> result);
    }

    static <T> void dispatchResult(LoadResult<T> result, Callback<T> callback) {
        // Every result, including errors and timeouts, reaches the callback on the main thread.
        ThreadUtils.runOnMain("AdSingleTaskManager Callback", () -> callback.onResult(result));
    }

    /**
     * 执行单个任务，等待完成或超时
     */
    public static <T> void load(LoadTask<T> task, Callback<T> callback) {
        Runnable runnable = () -> {
            AtomicBoolean isDone = new AtomicBoolean(false);
            // 超时回调
            Runnable onTimeout = () -> {
                if (isDone.compareAndSet(false, true)) {
                    // Unlike batches, the limit is the global VelmeraConfig.showTimeout; 3000
                    // gives the message "timeOut3s" with no space.
                    dispatchResult(new LoadResult<>(LoadResult.ResultStatus.TIMEOUT, task.handleError(new TimeoutException("timeOut" + VelmeraConfig.showTimeout / 1000 + "s")), VelmeraAdapterError.LOAD_TIMEOUT), callback);
                }
            };

            // Scheduled before load, so a task that never reports still produces a TIMEOUT result.
            ThreadUtils.runOnMainDelayed("AdSingleTaskManager Timeout", onTimeout, VelmeraConfig.showTimeout);

            try {
                // 执行单个任务的逻辑
                task.load(new SingleCallback<>(isDone, onTimeout, callback));
            } catch (Throwable t) {
                // A throw after the task already reported is ignored, since done is already set.
                if (isDone.compareAndSet(false, true)) {
                    ThreadUtils.getMainHandler().removeCallbacks(onTimeout);
                    dispatchResult(new LoadResult<>(LoadResult.ResultStatus.ERROR, task.handleError(t), new VelmeraAdapterError(1000, t.getMessage())), callback);
                }
            }
        };

        if (task.getThreadMode() == LoadTask.ThreadMode.MAIN) {
            ThreadUtils.runOnMain("AdLoadTaskManager Run", runnable);
        } else {
            ThreadUtils.getCpuWorkPool().execute(runnable);
        }
    }


}
