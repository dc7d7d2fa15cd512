/*
 * Runs a batch of LoadTasks in parallel and reports all their results together. Each task gets its
 * own done flag and a main-thread timeout. The task's listener, the timeout and a thrown exception
 * race through that flag, so exactly one of them adds a result and counts down a latch sized to
 * the batch. An IO pool thread waits on the latch and then calls the callback with the collected
 * list.
 */
package com.velmera.core.loader.processor;

import androidx.annotation.NonNull;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadTaskManager {

    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private String tag;

    public interface ListCallback<T> {
        void onResult(List<LoadResult<T>> results);
    }


    /**
     * Each call returns a new manager, so pendingCount and tag belong to one batch and are not
     * shared.
     */
    public static LoadTaskManager getInstance() {
        return new LoadTaskManager();
    }

    private LoadTaskManager() {
    }


    /**
     * 提交一个批量任务，等待所有任务完成或超时
     */
    public <T> void loadAll(@NonNull List<LoadTask<T>> tasks, long timeoutMs, @NonNull ListCallback<T> callback) {
        tag = "ADLoadTask";
        Logger.iInner(tag, "start load ad");
        // An empty batch is answered synchronously with an empty list, and no threads are used.
        if (tasks == null || tasks.isEmpty()) {
            // 空任务，立即返回空结果
            callback.onResult(Collections.emptyList());
            return;
        }
        pendingCount.addAndGet(tasks.size());

        // Synchronized because results are added from the main thread and pool threads; order is
        // arrival order, not task order.
        List<LoadResult<T>> results = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(tasks.size());

        for (final LoadTask<T> task : tasks) {
            Runnable runnable = () -> {
                AtomicBoolean isDone = new AtomicBoolean(false);
                // 超时回调
                Runnable onTimeout = () -> {
                    // With timeoutMs 2500 the message reads "timeOut 2s", since the division
                    // truncates.
                    if (isDone.compareAndSet(false, true)) {
                        // 处理超时结果
                        results.add(new LoadResult<>(LoadResult.ResultStatus.TIMEOUT, task.handleError(new TimeoutException("timeOut " + timeoutMs / 1000 + "s")), VelmeraAdapterError.LOAD_TIMEOUT));
                        latch.countDown();
                    }
                };
                // The timer starts when this runnable runs, not when the batch is submitted. A
                // task queued behind busy pool threads therefore gets its full timeout after it
                // starts.
                ThreadUtils.runOnMainDelayed("AdMoreTaskManage Timeout", onTimeout, timeoutMs);
                try {
                    // 执行单个任务的逻辑
                    task.load(new LoadCallback<>(this, isDone, tasks, task, onTimeout, results, latch));
                } catch (Throwable t) {
                    if (isDone.compareAndSet(false, true)) {
                        ThreadUtils.getMainHandler().removeCallbacks(onTimeout);
                        results.add(new LoadResult<>(LoadResult.ResultStatus.ERROR, task.handleError(t), new VelmeraAdapterError(1000, t.getMessage())));
                        latch.countDown();
                    }
                }
            };

            // Any mode other than MAIN, including null, goes to the CPU work pool.
            if (task.getThreadMode() == LoadTask.ThreadMode.MAIN) {
                ThreadUtils.runOnMain("AdLoadTaskManager", runnable);
            } else {
                ThreadUtils.getCpuWorkPool().execute(runnable);
            }
        }


        // 在单独的线程中等待所有任务完成
        ThreadUtils.getIoWorkPool().execute(() -> {
            // 等待所有任务完成或超时
            Logger.iInner(tag, "run all start: " + pendingCount);
            try {
                // The wait needs no limit because each task's timeout ensures one count down. An
                // interrupt ends the wait early with whatever results are in.
                latch.await();
            } catch (InterruptedException ignored) {
            }
            try {
                // The callback runs on this IO pool thread. An exception from it is logged and
                // reported under code 2015 instead of escaping the pool.
                callback.onResult(results);
            } catch (Throwable e) {
                VelmeraSdkConfiguration.Instance.logger.eLog("AdLoadTaskManager", e.getMessage());
                VelmeraReportUtils.adError(
                        new VelmeraAdapterError(2015, e.getMessage()),
                        e
                );
            }
            // Drops the count taken at start, so pendingCount returns to zero after the batch.
            pendingCount.addAndGet(-tasks.size());
        });
    }


    public void release() {
    }

}
