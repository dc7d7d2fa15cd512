/*
 * Keeps the SDK's shared executors, keyed by kind and thread priority, plus helpers that run work
 * on the Android main thread. Pool sizes start from CPU-based defaults and can be replaced by
 * applyConfig; getOrCreatePool caches each pool and never rebuilds it, so new io and cpu sizes
 * take effect only for pools not yet requested. Each pool's BoundedTaskQueue refuses tasks at its
 * soft capacity while the pool can still grow, which pushes the executor to add threads.
 * startMonitor periodically turns every cached pool into PoolStats, runs ThreadHealthChecker and
 * reports breaches.
 */
package com.velmera.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;
import com.velmera.utils.VelmeraUtils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device io gets core max(8, 9) = 9 and max max(16, 17) = 17 threads, and cpu gets
     * 5 core and 5 max.
     */
    private static int ioCoreSize = Math.max(8, CPU_COUNT * 2 + 1);
    private static int ioMaxSize = Math.max(16, CPU_COUNT * 4 + 1);
    private static int cpuCoreSize = Math.max(4, CPU_COUNT + 1);
    private static int cpuMaxSize = Math.max(4, CPU_COUNT + 1);
    /**
     * Named kinds are negative, so they never collide with fixed kinds, which use a positive
     * thread count as their key.
     */
    private static final byte KIND_SINGLE = -1;
    private static final byte KIND_IO = -4;
    private static final byte KIND_CPU = -8;

    // 固定线程数（服务器端覆盖）
    private static int fixedReportSize = 4;
    private static int fixedVideoCacheSize = 2;
    /**
     * Delay in milliseconds between monitor rounds; 0 disables monitoring.
     */
    private static int monitorPeriod = 0;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The outer key is the kind (a negative named kind or a fixed thread count) and the inner key
     * is the thread priority; each pair maps to one pool, created on first request.
     */
    private static final Map<Integer, Map<Integer, ExecutorService>> pools = new ConcurrentHashMap<>();

    // 应用服务端下发的线程池配置
    public static void applyConfig(Map<String,Object> gatewayConfig) {
        try {
            // A null or empty map leaves every current setting untouched, whereas a non-empty map
            // resets any size key that is missing or not positive back to its default.
            if (gatewayConfig == null || gatewayConfig.isEmpty()) return;
            ioCoreSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_io")) > 0 ? VelmeraUtils.safeToInt(gatewayConfig.get("thread_io")) : Math.max(8, ThreadUtils.CPU_COUNT * 2 + 1);
            ioMaxSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_io_max")) > 0 ? VelmeraUtils.safeToInt(gatewayConfig.get("thread_io_max")) : Math.max(16, ThreadUtils.CPU_COUNT * 4 + 1);
            cpuCoreSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_cpu")) > 0 ? VelmeraUtils.safeToInt(gatewayConfig.get("thread_cpu")) : Math.max(4, ThreadUtils.CPU_COUNT + 1);
            cpuMaxSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_cpu_max")) > 0 ? VelmeraUtils.safeToInt(gatewayConfig.get("thread_cpu_max")) : Math.max(4, ThreadUtils.CPU_COUNT + 1);
            if (VelmeraUtils.safeToInt(gatewayConfig.get("thread_fix_report")) > 0) {
                fixedReportSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_fix_report"));
            } else {
                fixedReportSize = 4;
            }
            if (VelmeraUtils.safeToInt(gatewayConfig.get("thread_fix_video_cache")) > 0) {
                fixedVideoCacheSize = VelmeraUtils.safeToInt(gatewayConfig.get("thread_fix_video_cache"));
            } else {
                fixedVideoCacheSize = 2;
            }
            if (gatewayConfig.containsKey("thread_monitor")) {
                monitorPeriod = VelmeraUtils.safeToInt(gatewayConfig.get("thread_monitor"));
            } else {
                monitorPeriod = 0;
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }

    public static void startMonitor() {
        // These checks also end the self-rescheduling loop below: once the period is 0 or no pool
        // exists when startMonitor is re-entered, no further round is scheduled.
        if (pools.isEmpty())
            return;
        if (monitorPeriod == 0)
            return;
        ThreadUtils.runOnMainDelayed("ThreadUtils Checker", new Runnable() {
            @Override
            public void run() {
                for (Map<Integer, ExecutorService> poolsByPriority : pools.values()) {
                    for (ExecutorService pool : poolsByPriority.values()) {
                        if (pool instanceof ThreadUtils.NamedThreadPool) {
                            NamedThreadPool namedThreadPool = (NamedThreadPool) pool;
                            String poolName = namedThreadPool.getPoolName();
                            ThreadUtils.PoolStats stats = new ThreadUtils.PoolStats(poolName, namedThreadPool);
                            ThreadHealthChecker checker = new ThreadHealthChecker();
                            ThreadHealthChecker.HealthReport report = checker.checkHealth(stats);
                            Logger.dInner(TAG, namedThreadPool.describe());
                            if (report.hasValues()) {
                                VelmeraReportUtils.adThreadError(VelmeraAdapterError.AD_THREAD_POOL_ERROR, report.getValues());
                                Logger.dInner(TAG, String.format("线程池状态异常: %s (活跃度%.1f%%, 队列使用率%.1f%%)",
                                        poolName, stats.getActiveRatio(), stats.getQueueRatio()));
                            }
                        }
                    }
                }
                // The next round is scheduled only after this one finishes, so rounds never
                // overlap and the gap between them is monitorPeriod plus the duration of the
                // round.
                ThreadUtils.startMonitor();
            }
        }, monitorPeriod);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void runOnMain(final String tag, final Runnable runnable) {
        // On the main thread the task runs immediately and synchronously; from any other thread it
        // is posted and runs later, so callers cannot rely on it having run when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                runnable.run();
            } catch (Exception ex) {
                VelmeraSdkConfiguration.Instance.logger.eLog(TAG, tag, ex);
                VelmeraReportUtils.adError(new VelmeraAdapterError(VelmeraAdapterError.ERROR_CODE_AD_THREAD_MAIN, tag), ex);
            }
        } else {
            mainHandler.post(() -> {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    VelmeraSdkConfiguration.Instance.logger.eLog(TAG, tag, ex);
                    VelmeraReportUtils.adError(new VelmeraAdapterError(VelmeraAdapterError.ERROR_CODE_AD_THREAD_MAIN, tag), ex);
                }
            });
        }
    }

    public static void runOnMainDelayed(final String tag, final Runnable runnable, long ms) {
        // Always posts, even when called from the main thread, so the task runs no earlier than ms
        // later.
        mainHandler.postDelayed(() -> {
            try {
                runnable.run();
            } catch (Exception ex) {
                VelmeraSdkConfiguration.Instance.logger.eLog(TAG, tag, ex);
                VelmeraReportUtils.adError(new VelmeraAdapterError(2015, tag), ex);
            }
        }, ms);
    }

    public static ExecutorService getVideoCachePool() {
        // The configured thread count itself is the kind, so the default size 2 maps to a pool
        // named fixed(2) with 2 threads at normal priority.
        return getPoolByKind(ThreadUtils.fixedVideoCacheSize);
    }

    public static ExecutorService getSingleExecutor() {
        return getPoolByKind(KIND_SINGLE);
    }
    public static ExecutorService getSingleThreadExecutor() {
        return getPoolByKind(KIND_SINGLE);
    }

    public static ExecutorService getReportPool() {
        // Priority 4 is one below Thread.NORM_PRIORITY, so equal report and video-cache sizes
        // share an outer key but still get separate pools; a changed size maps to a new key and
        // therefore a new pool.
        return getOrCreatePool(ThreadUtils.fixedReportSize,4);
    }

    public static ExecutorService getIoPool() {
        return getPoolByKind(KIND_IO);
    }
    public static ExecutorService getIoTaskPool() {
        return getPoolByKind(KIND_IO);
    }
    public static ExecutorService getCpuPool() {
        return getPoolByKind(KIND_CPU);
    }
    public static ExecutorService getCpuExecutor() {
        return getPoolByKind(KIND_CPU);
    }
    public static ExecutorService getCpuTaskPool() {
        return getPoolByKind(KIND_CPU);
    }
    public static ExecutorService getCpuWorkPool() {
        return getPoolByKind(ThreadUtils.KIND_CPU);
    }
    public static ExecutorService getIoWorkPool() {
        return getPoolByKind(KIND_IO);
    }
    public static ExecutorService getIoExecutor() {
        return getPoolByKind(KIND_IO);
    }

    private static ExecutorService getPoolByKind(int kind) {
        return getOrCreatePool(kind,Thread.NORM_PRIORITY);
    }
    private static ExecutorService getOrCreatePool(int kind,int priority) {
            // The whole lookup runs under one lock so two racing callers cannot both create a pool
            // for the same kind and priority; the maps are concurrent so the monitor can iterate
            // them without this lock.
            synchronized (pools) {
                Map<Integer, ExecutorService> poolsByPriority = pools.get(kind);
                if (poolsByPriority == null) {
                    poolsByPriority = new ConcurrentHashMap<>();
                    ExecutorService pool = createPool(kind,priority);
                    poolsByPriority.put(priority, pool);
                    pools.put(kind, poolsByPriority);
                } else {
                    ExecutorService pool = poolsByPriority.get(priority);
                    if (pool == null) {
                        pool = createPool(kind,priority);
                        poolsByPriority.put(priority, pool);
                    }
                }
                return poolsByPriority.get(priority);
            }
    }

    private static ExecutorService createPool(int kind,int priority) {
        switch (kind) {
            // Single kind: one thread and an unbounded queue, so tasks run one at a time in
            // submission order.
            case ThreadUtils.KIND_SINGLE:
                return new ThreadUtils.NamedThreadPool(
                        "single",
                        1,
                        1,
                        0,
                        TimeUnit.MILLISECONDS,
                        new ThreadUtils.BoundedTaskQueue(),
                        new ThreadUtils.NamedThreadFactory("single", priority)
                );
            case ThreadUtils.KIND_IO:
                // Io kind: threads above core exit after 30 idle seconds, and the queue's soft
                // capacity of 500 makes the pool grow toward ioMaxSize once 500 tasks are waiting.
                return new ThreadUtils.NamedThreadPool(
                        "io",
                        ThreadUtils.ioCoreSize,
                        ThreadUtils.ioMaxSize,
                        30,
                        TimeUnit.SECONDS,
                        new ThreadUtils.BoundedTaskQueue(500),
                        new ThreadUtils.NamedThreadFactory("io", priority)
                );
            case ThreadUtils.KIND_CPU:
                // Cpu kind: a capacity-0 queue refuses every task while the pool is below its
                // maximum, so with the default core equal to max, tasks queue once all threads
                // exist; a larger configured max gets one new thread per task until it is reached.
                return new ThreadUtils.NamedThreadPool(
                        "cpu",
                        ThreadUtils.cpuCoreSize,
                        ThreadUtils.cpuMaxSize,
                        0,
                        TimeUnit.SECONDS,
                        new ThreadUtils.BoundedTaskQueue(true),
                        new ThreadUtils.NamedThreadFactory("cpu", priority)
                );
            default:
                // Any other kind is a positive thread count used as both core and max, with an
                // unbounded queue.
                final String name = "fixed(" + kind + ")";
                return new ThreadUtils.NamedThreadPool(
                        name,
                        kind,
                        kind,
                        0,
                        TimeUnit.MILLISECONDS,
                        new ThreadUtils.BoundedTaskQueue(),
                        new ThreadUtils.NamedThreadFactory(name, priority)
                );
        }
    }

    public static final class NamedThreadPool extends ThreadPoolExecutor {

        private final BoundedTaskQueue taskQueue;
        /**
         * Counts tasks accepted but not yet finished: raised in execute and lowered in
         * afterExecute.
         */
        private final AtomicInteger pendingCount = new AtomicInteger();
        private final String poolName;
        public NamedThreadPool(String name,
                               int corePoolSize,
                               int maximumPoolSize,
                               long keepAliveTime,
                               TimeUnit unit,
                               BoundedTaskQueue workQueue,
                               ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            // Links the queue back to this pool so its offer can compare the pool size with the
            // maximum; while owner is null, offer never refuses and the pool cannot grow past
            // core.
            workQueue.owner = this;
            this.poolName = name;
            taskQueue = workQueue;
        }

        private int getPendingCount() {
            return pendingCount.get();
        }

        public String getPoolName() {
            return poolName;
        }

        @Override
        public void execute(Runnable command) {
            // Tasks submitted after shutdown are dropped silently instead of reaching the
            // rejection handler.
            if (isShutdown()) {
                return;
            }

            // The count is raised before submitting because a fast worker could otherwise finish
            // the task and decrement in afterExecute first.
            pendingCount.incrementAndGet();
            try {
                super.execute(command);
            } catch (RejectedExecutionException rx) {
                VelmeraSdkConfiguration.Instance.logger.eLog(TAG,"This will not happen!");
                // The task is queued through the queue's own offer, which always enqueues once the
                // pool is at its maximum.
                taskQueue.offer(command);
            } catch (Throwable t) {
                pendingCount.decrementAndGet();
                throw t;
            }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // ThreadPoolExecutor calls this on the worker thread after every task, including one
            // that threw, which keeps the pending count balanced.
            pendingCount.decrementAndGet();
        }

        public String describe() {
            // The keepAlive label carries the current number of threads, and currentNotCompleted
            // includes both queued and running tasks.
            return poolName + ": "
                    + "core(" + getCorePoolSize() + ");"
                    + "max(" + getMaximumPoolSize() + ");"
                    + "run(" + getActiveCount() + "); "
                    + "wait(" + getQueue().size() + ");"
                    + "completed(" + getCompletedTaskCount() + ");"
                    + "keepAlive(" + getPoolSize() + ");"
                    + "currentNotCompleted(" + getPendingCount() + ");"
                    ;
        }
    }

    /**
     * The inherited AtomicLong value is a per-factory counter that numbers threads from 0 within
     * each pool, for example limo-io-pool-thread0.
     */
    public static final class NamedThreadFactory extends AtomicLong implements ThreadFactory {
        private final boolean daemon;
        private final String namePrefix;
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final int priority;
        private static final long serialVersionUID = -9209200509960368598L;

        public NamedThreadFactory(final String namePrefix, int priority) {
            this(namePrefix, priority, false);
        }

        public NamedThreadFactory(final String namePrefix, int priority,
                                  final boolean daemon) {
            this.namePrefix = "limo" + "-" + namePrefix + "-" + "pool-thread";
            this.priority = priority;
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Anything thrown out of the pool's worker loop, such as an exception escaping a task
            // passed to execute, is logged and reported here, and the thread then ends normally.
            Thread t = new Thread(r, namePrefix + getAndIncrement()) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (Throwable throwable) {
                        Logger.eInner(namePrefix, throwable.getMessage());
                        VelmeraReportUtils.adError(VelmeraAdapterError.AD_THREAD_ERROR,throwable);
                    }
                }
            };
            // Priority comes from the pool key, so report pool threads run at 4 and the others at
            // Thread.NORM_PRIORITY.
            t.setDaemon(daemon);
            t.setUncaughtExceptionHandler((t1, e) -> System.out.println(e.getMessage()));
            t.setPriority(priority);
            return t;
        }
    }

    public static class BoundedTaskQueue extends LinkedBlockingQueue<Runnable> {
        /**
         * This is a soft limit only: once the pool is at its maximum, offer delegates to the
         * unbounded LinkedBlockingQueue regardless of size.
         */
        private int capacity = Integer.MAX_VALUE;
        private volatile ThreadUtils.NamedThreadPool owner;

        public BoundedTaskQueue() {
        }

        public BoundedTaskQueue(boolean allNewAfterWaitEmpty) {
            if (allNewAfterWaitEmpty) {
                capacity = 0;
            }
        }

        public BoundedTaskQueue(int capacity) {
            this.capacity = capacity;
        }

        // 队列达到容量且线程池仍可扩容时拒绝入队，促使线程池新建线程
        @Override
        public boolean offer(Runnable o) {
            // Refuses only when size has reached capacity, the queue is bound to a pool and that
            // pool is below its maximum, so ThreadPoolExecutor then adds a thread; an io queue
            // holding 500 tasks with 10 of 17 threads refuses, but with 17 threads it enqueues the
            // 501st.
            return !(capacity <= size() && owner != null && owner.getPoolSize() < owner.getMaximumPoolSize()) && super.offer(o);
        }
    }


    public static class PoolStats{
        private String poolName;
        private int activeCount;
        private int poolSize;
        private int maxPoolSize;
        private int queueSize;
        private long taskCount;
        private long completedCount;

        // 比率相关
        private double activeRatio;      // 活跃线程比率
        private double queueRatio;       // 队列使用率
        private double completionRatio;  // 任务完成率

        public PoolStats(String poolName, ThreadPoolExecutor pool) {
            try {
                this.poolName = poolName;
                activeCount = pool.getActiveCount();
                poolSize = pool.getPoolSize();
                maxPoolSize = pool.getMaximumPoolSize();
                queueSize = pool.getQueue().size();
                taskCount = pool.getTaskCount();
                completedCount = pool.getCompletedTaskCount();

                // 计算各种比率
                activeRatio = maxPoolSize > 0 ? (double) activeCount / maxPoolSize * 100.0 : 0.0;
                queueRatio = computeQueueRatio(pool);
                // No tasks yet counts as fully complete, and 6 done out of 10 seen gives 60%;
                // taskCount includes running and queued tasks, so a busy pool reads lower.
                completionRatio = taskCount > 0 ? (double) completedCount / taskCount * 100.0 : 100.0;
            }catch (Exception ex){
                System.err.println(ex.getMessage());
            }
        }

        private double computeQueueRatio(ThreadPoolExecutor pool) {
            int queueCapacity = queueCapacityOf(pool.getQueue());
            // With capacity fixed at 100, the ratio equals the queued count: 90 waiting tasks give
            // 90%, which is over the 85% limit.
            return queueCapacity > 0 ? (double) queueSize / queueCapacity * 100.0 : 0.0;
        }

        private int queueCapacityOf(BlockingQueue<Runnable> queue) {
            return 100;
        }

        // Getters
        public double getActiveRatio() { return activeRatio; }
        public double getQueueRatio() { return queueRatio; }
        public double getCompletionRatio() { return completionRatio; }

        public int getQueueSize() {
            return queueSize;
        }

        public String getPoolName() {
            return  poolName;
        }

    }
}
