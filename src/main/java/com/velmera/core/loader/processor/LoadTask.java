/*
 * Contract for asynchronous work run by LoadTaskManager and SingleTaskManager.
 */
package com.velmera.core.loader.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velmera.media.VelmeraAdapterError;

public interface LoadTask<T> {

    enum Action {
        LOAD,
        SHOW,
        DESTROY
    }

    enum ThreadMode {
        MAIN,
        ASYNC
    }

    interface LoadListener<T> {
        void onSuccess(@NonNull T data);
        void onError(@Nullable T data, @NonNull VelmeraAdapterError error);
    }

    /**
     * Only MAIN runs load on the main thread; ASYNC or null uses the CPU work pool.
     */
    ThreadMode getThreadMode();

    /**
     * 执行任务逻辑，通过回调异步返回结果
     */
    void load(@NonNull LoadListener<T> listener);

    /**
     * 处理错误
     */
    T handleError(Throwable t);

}
