/*
 * Base for a per-source uploader. ReportScheduler moves taskStatus between states to keep one
 * batch in flight, and onLogCallback must report each upload's outcome through UploadCallback.
 */
package com.velmera.common.log.scheduler;

import com.velmera.ThreadPriority;
import com.velmera.media.AdLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class UploadTask {
    // 任务状态
    public enum TaskStatus {
        IDLE,   // 空闲
        RUNNING, // 执行中
        NONE    // 无更多数据
    }

    /**
     * Package-private so ReportScheduler can swap it, and it starts IDLE so the first sweep
     * queries the source.
     */
    AtomicReference<TaskStatus> taskStatus = new AtomicReference<>(TaskStatus.IDLE);

    public abstract void onLogCallback(List<AdLog> logs, ThreadPriority priority, UploadCallback callback);

    public interface UploadCallback {
        void onSuccess(List<AdLog> list); // 上报成功回调
        void onFailure();
    }

}
