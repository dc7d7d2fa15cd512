/*
 * Collects ad logs per AdSource in an AdLogDao and uploads them in batches from one scheduled
 * thread. register pairs a source with its UploadTask and DAO and starts the schedule. insertLog
 * stores normal-priority logs on the IO pool, or sends max-priority logs straight to the task.
 * Each sweep of uploadAll moves every IDLE task to RUNNING, queries a batch, hands it to the task
 * and deletes the batch once the callback reports success. A failure sets retryPending and
 * restarts the schedule with a longer delay, and the schedule stops once no task has stored logs
 * or an upload in flight.
 */
package com.velmera.common.log.scheduler;

import com.velmera.AdLogDao;
import com.velmera.AdSource;
import com.velmera.ThreadPriority;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.media.AdLog;
import com.velmera.media.Logger;
import com.velmera.utils.VelmeraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportScheduler {

    private static final String TAG = "ReportScheduler";
    /**
     * 处理数量
     */
    private static int LIMIT = 20;
    /**
     * 默认每 5 秒执行一次
     */
    private static int SCHEDULE_INTERVAL = 5;

    /**
     * 最大时长
     */
    private static int MAX_INTERVAL = 600;

    /**
     * When true, insertLog treats MIN_PRIORITY logs as NORM_PRIORITY so they are stored and
     * uploaded.
     */
    private static boolean reportMinPriority = false;

    /**
     * Each key is read through safeToInt. A positive value is taken and anything else restores the
     * default, so report_scheduler of -3 gives SCHEDULE_INTERVAL 5. New intervals only take effect
     * at the next startScheduler. If an exception escapes, fields already assigned keep their new
     * values and later ones keep the old.
     */
    public static void updateConfig(Map<String, Object> config) {
        try {
            if (config == null || config.isEmpty()) return;
            if (VelmeraUtils.safeToInt(config.get("report_scheduler")) > 0) {
                SCHEDULE_INTERVAL = VelmeraUtils.safeToInt(config.get("report_scheduler"));
            } else {
                SCHEDULE_INTERVAL = 5;
            }
            if (VelmeraUtils.safeToInt(config.get("report_scheduler_max")) > 0) {
                MAX_INTERVAL = VelmeraUtils.safeToInt(config.get("report_scheduler_max"));
            } else {
                MAX_INTERVAL = 600;
            }
            if (VelmeraUtils.safeToInt(config.get("report_scheduler_limit")) > 0) {
                LIMIT = VelmeraUtils.safeToInt(config.get("report_scheduler_limit"));
            } else {
                LIMIT = 20;
            }
            // Only the exact value 1 enables remapping of low-priority logs.
            reportMinPriority = VelmeraUtils.safeToInt(config.get("report_min_priority")) == 1;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * 初始间隔
     */
    private int currentInterval = SCHEDULE_INTERVAL;  // 初始间隔

    /**
     * 数据库集合
     */
    private final ConcurrentHashMap<AdSource, AdLogDao> databases = new ConcurrentHashMap<>();

    /**
     * 运行中标识
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Replaced on every start, and each one runs uploadAll on its single thread.
     */
    private ScheduledExecutorService executor;


    /**
     * 上报任务
     */
    private final ConcurrentHashMap<AdSource, UploadTask> tasks = new ConcurrentHashMap<>();

    /**
     * The holder class is initialized on the first call, so the JVM's class-initialization rules
     * create the instance lazily and once.
     */
    public static ReportScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        static final ReportScheduler INSTANCE = new ReportScheduler();

        private SingletonHolder() {
        }
    }

    /**
     * Set by a failed batch upload, and while set each restart adds SCHEDULE_INTERVAL to the
     * delay. A later successful upload clears it and restarts at the base interval.
     */
    private final AtomicBoolean retryPending = new AtomicBoolean(false); // 重试请求标志

    private synchronized void startScheduler() {
        try {
            // The CAS makes a call while already running do nothing, and stopScheduler resets the
            // flag so a later call can start again.
            if (running.compareAndSet(false, true)) {
                Logger.iInner(TAG, "start scheduler");
                if (executor != null) executor.shutdown(); // 关闭旧实例
                // Worked example with defaults: the first start uses 5 s, after one failure 10 s,
                // after another 15 s, and so on.
                currentInterval = retryPending.get() ?
                        currentInterval + SCHEDULE_INTERVAL :
                        SCHEDULE_INTERVAL; // 首次执行为初始间隔

                // Caps the growth, so with MAX_INTERVAL 600 the delay never exceeds 600 s however
                // many failures pile up.
                currentInterval = Math.min(MAX_INTERVAL, currentInterval);

                executor = Executors.newSingleThreadScheduledExecutor();
                // With a fixed delay, the first sweep runs one interval after start and each later
                // sweep runs one interval after the previous one ends.
                executor.scheduleWithFixedDelay(
                        this::uploadAll,
                        currentInterval,
                        currentInterval,
                        TimeUnit.SECONDS
                );
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Used after a direct upload succeeds. Clearing the flag first means the restart uses the base
     * interval instead of growing it.
     */
    private void restartIfPending() {
        if (retryPending.compareAndSet(true, false)) {
            stopScheduler();
            startScheduler();
        }
    }

    /**
     * 定时上报任务
     */
    private void uploadAll() {
        // Stays false only if no task had logs to send and none was still RUNNING.
        boolean hasData = false;

        try {
            for (Map.Entry<AdSource, UploadTask> entry : tasks.entrySet()) {
                AdSource source = entry.getKey();
                UploadTask task = entry.getValue();

                // The CAS keeps at most one batch in flight per task. NONE tasks are skipped and
                // RUNNING ones are counted as having data.
                if (task.taskStatus.compareAndSet(UploadTask.TaskStatus.IDLE, UploadTask.TaskStatus.RUNNING)) {
                    try {
                        AdLogDao logDao = databases.get(source);
                        if (logDao != null) {
                            List<AdLog> logs = logDao.query(LIMIT);
                            // An empty batch moves the task to NONE, so later sweeps skip it until
                            // insertLog moves it back to IDLE.
                            if (logs.isEmpty()) {
                                // 无数据则停止调度
                                task.taskStatus.set(UploadTask.TaskStatus.NONE);
                                continue;
                            } else {
                                hasData = true; // 仅当确认有数据时设置标志
                            }

                            // The task stays RUNNING until one of these callbacks runs. If neither
                            // runs, later sweeps keep counting it as having data and never query
                            // it again.
                            task.onLogCallback(logs, ThreadPriority.NORM_PRIORITY, new UploadTask.UploadCallback() {
                                @Override
                                public void onSuccess(List<AdLog> list) {
                                    // 删除本次查询出的日志
                                    List<Long> ids = new ArrayList<>();
                                    // Ids come from the batch queried above, not from the list
                                    // passed to onSuccess.
                                    for (AdLog log : logs) {
                                        ids.add(log.getId());
                                    }
                                    // Rows are only deleted on success, so after a failure they
                                    // stay and are queried again.
                                    logDao.delete(ids);
                                    Logger.iInner(TAG, source.name() + " upload success");
                                    // Set back to IDLE before the retry check so the next schedule
                                    // can query this task. If an earlier failure left retryPending
                                    // set, the restart clears it and the delay drops back to
                                    // SCHEDULE_INTERVAL.
                                    task.taskStatus.set(UploadTask.TaskStatus.IDLE);

                                    // 判断是否存在未完成重试, 有则重启调度器
                                    if (retryPending.compareAndSet(true, false)) {
                                        stopScheduler();
                                        startScheduler();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    Logger.iInner(TAG, source.name() + " upload failure");
                                    task.taskStatus.set(UploadTask.TaskStatus.IDLE);
                                    // The CAS leaves the flag set if it already was, so each
                                    // failure lengthens the delay by one more SCHEDULE_INTERVAL on
                                    // the restart below.
                                    retryPending.compareAndSet(false, true); // 标记需要重试

                                    stopScheduler();
                                    startScheduler();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Resetting to IDLE lets the next sweep retry this source instead of
                        // leaving it stuck in RUNNING.
                        Logger.e(TAG, "single sql error: " + e.getMessage());
                        System.err.println(e.getMessage());
                        task.taskStatus.set(UploadTask.TaskStatus.IDLE);
                    }
                } else if (task.taskStatus.get() == UploadTask.TaskStatus.RUNNING) {
                    // 仍在上报中，视为有数据
                    hasData = true;
                }
            }

            // Restarted by register or by an insert that moves a task from NONE to IDLE. An insert
            // that woke a task during this sweep found the scheduler still running, so it starts
            // again here.
            if (!hasData) {
                stopScheduler();
                // A task reset to IDLE by the exception handler above also restarts the schedule
                // here, so a failing query is tried again.
                for (UploadTask task : tasks.values()) {
                    if (task.taskStatus.get() == UploadTask.TaskStatus.IDLE) {
                        startScheduler();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            Logger.e(TAG, "single sql error: " + ex.getMessage());
        }
    }

    /**
     * A second call for the same source replaces its task and DAO. A new task starts IDLE, so the
     * first sweep queries it. If the scheduler is already running, startScheduler does nothing.
     */
    public void register(
            AdSource source,
            UploadTask task,
            AdLogDao dao) {

        tasks.put(source, task);
        databases.put(source, dao);
        startScheduler();
    }

    public void insertHighPriority(AdSource source, AdLog log) {
        insertLog(source, log, ThreadPriority.MAX_PRIORITY);
    }

    public void insertLowPriority(AdSource source, AdLog log) {
        insertLog(source, log, ThreadPriority.MIN_PRIORITY);
    }

    public void insertNormalPriority(AdSource source, AdLog log) {
        insertLog(source, log, ThreadPriority.NORM_PRIORITY);
    }

    /**
     * Logs for a source that lacks either a DAO or a task are ignored. Only NORM_PRIORITY and
     * MAX_PRIORITY have cases, so a MIN_PRIORITY log matches neither unless reportMinPriority
     * remaps it.
     */
    public void insertLog(AdSource source, AdLog log, ThreadPriority priority) {
        try {
            if (priority == ThreadPriority.MIN_PRIORITY && reportMinPriority) {
                priority = ThreadPriority.NORM_PRIORITY;
            }
            AdLogDao dao = databases.get(source);
            UploadTask task = tasks.get(source);
            if (dao != null && task != null) {
                switch (priority) {
                    case NORM_PRIORITY: {
                        // The insert runs on the IO pool, so the call returns before the row is
                        // written.
                        ThreadUtils.getIoTaskPool().execute(() -> {
                            dao.insert(log);
                            // Only the insert that wakes a NONE task starts the schedule. If the
                            // scheduler is still running, this start does nothing and the end of
                            // uploadAll restarts it.
                            if (task.taskStatus.compareAndSet(UploadTask.TaskStatus.NONE, UploadTask.TaskStatus.IDLE)) {
                                startScheduler(); // 启动执行
                            }
                        });
                        break;
                    }
                    case MAX_PRIORITY: {
                        // A max-priority log is sent at once without being stored, and it reaches
                        // the DAO only if this direct upload fails.
                        task.onLogCallback(List.of(log), priority, new UploadTask.UploadCallback() {
                            @Override
                            public void onSuccess(List<AdLog> list) {
                                ReportScheduler.this.restartIfPending();
                            }

                            @Override
                            public void onFailure() {
                                Logger.iInner(TAG, source.name() + " direct log error: " + log.log_type);
                                // On failure the log is stored and queued like a normal-priority
                                // one, waking the task if it was NONE.
                                ThreadUtils.getIoTaskPool().execute(() -> {
                                    dao.insert(log);
                                    if (task.taskStatus.compareAndSet(UploadTask.TaskStatus.NONE, UploadTask.TaskStatus.IDLE)) {
                                        startScheduler(); // 启动执行
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            Logger.e(TAG, "insertLog error: " + ex.getMessage());
        }
    }

    /**
     * Synchronized with startScheduler so the running flag and the executor change together.
     * shutdownNow interrupts a sweep in progress and cancels pending ones, and the cleared flag
     * lets the next startScheduler build a fresh executor.
     */
    public synchronized void stopScheduler() {
        try {
            if (running.compareAndSet(true, false)) {
                Logger.iInner(TAG, "stop scheduler");
                if (executor != null) executor.shutdownNow(); // 立即停止
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
