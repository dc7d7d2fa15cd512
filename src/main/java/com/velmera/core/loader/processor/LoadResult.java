/*
 * Immutable outcome of one LoadTask: a status, the task's data, and an error that is null for
 * SUCCESS.
 */
package com.velmera.core.loader.processor;

import com.velmera.media.VelmeraAdapterError;

public class LoadResult<T> {
    /**
     * TIMEOUT results carry VelmeraAdapterError.LOAD_TIMEOUT and data from handleError.
     */
    public enum ResultStatus {
        SUCCESS,   // 任务成功完成
        ERROR,     // 任务执行过程中发生异常
        TIMEOUT    // 任务未在规定时间内完成
    }

    private final ResultStatus status;
    private final T data;
    private final VelmeraAdapterError error;

    public LoadResult(ResultStatus status, T data, VelmeraAdapterError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public VelmeraAdapterError getError() {
        return error;
    }

}
