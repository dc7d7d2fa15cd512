/*
 * Listener for SingleTaskManager.load. The first of success or error wins the shared done flag,
 * cancels the pending timeout and hands one LoadResult to dispatchResult, which delivers it on the
 * main thread.
 */
package com.velmera.core.loader.processor;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.media.VelmeraAdapterError;

import java.util.concurrent.atomic.AtomicBoolean;

class SingleCallback<T> implements LoadTask.LoadListener<T> {
    final AtomicBoolean done;
    final Runnable timeoutAction;
    final SingleTaskManager.Callback callback;

    public SingleCallback(AtomicBoolean done, Runnable timeoutAction, SingleTaskManager.Callback callback) {
        this.done = done;
        this.timeoutAction = timeoutAction;
        this.callback = callback;
    }

    @Override
    public void onSuccess(T data) {
        // Later reports, or a report after the timeout fired, are ignored by the compare-and-set.
        if (done.compareAndSet(false, true)) {
            ThreadUtils.getMainHandler().removeCallbacks(timeoutAction);
            SingleTaskManager.dispatchResult(new LoadResult<>(LoadResult.ResultStatus.SUCCESS, data, null), callback);
        }
    }

    @Override
    public void onError(T data, VelmeraAdapterError e) {
        if (done.compareAndSet(false, true)) {
            ThreadUtils.getMainHandler().removeCallbacks(timeoutAction);
            SingleTaskManager.dispatchResult(new LoadResult<>(LoadResult.ResultStatus.ERROR, data, e), callback);
        }
    }
}
