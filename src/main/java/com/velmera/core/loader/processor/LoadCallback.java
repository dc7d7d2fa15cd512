/*
 * Listener that LoadTaskManager gives to each task in a batch, so that a task's own success or
 * error report is recorded once. It shares the per-task done flag and the timeout runnable with
 * the timeout path. Whichever reports first adds the only result for that task and counts the
 * shared latch down, and any later report is dropped.
 */
package com.velmera.core.loader.processor;

import android.util.Log;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.media.VelmeraAdapterError;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class LoadCallback<T> implements LoadTask.LoadListener<T> {
    final LoadTaskManager owner;
    final AtomicBoolean done;
    final List<LoadTask<T>> tasks;
    final LoadTask<T> task;
    final Runnable timeoutAction;
    final List<LoadResult<T>> results;
    final CountDownLatch latch;

    public LoadCallback(LoadTaskManager owner, AtomicBoolean done, List<LoadTask<T>> tasks, LoadTask<T> task, Runnable timeoutAction, List<LoadResult<T>> results, CountDownLatch latch) {
        this.owner = owner;
        this.done = done;
        this.tasks = tasks;
        this.task = task;
        this.timeoutAction = timeoutAction;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onSuccess(T data) {
        // The compare-and-set makes this the single report for the task; a late onSuccess after a
        // timeout or error does nothing.
        if (done.compareAndSet(false, true)) {
            // Logs the task's position in the batch, e.g. "0 load success" for the first task.
            Log.e("taskRunning", tasks.indexOf(task) + " load success");
            // Removes the pending timeout from the main handler so it does not stay queued after
            // the result is in.
            ThreadUtils.getMainHandler().removeCallbacks(timeoutAction);
            results.add(new LoadResult<>(LoadResult.ResultStatus.SUCCESS, data, null));
            latch.countDown();

        }
    }

    @Override
    public void onError(T data, VelmeraAdapterError e) {
        if (done.compareAndSet(false, true)) {
            ThreadUtils.getMainHandler().removeCallbacks(timeoutAction);
            results.add(new LoadResult<>(LoadResult.ResultStatus.ERROR, data, e));
            latch.countDown();
        }
    }
}
