/*
 * Checks one snapshot of pool statistics against four fixed limits and returns a report that names
 * each limit crossed. checkHealth builds a HealthReport. For every limit that is breached it logs
 * an error and stores the offending value under its own key, so a pool within all limits yields an
 * empty report. The monitor in ThreadUtils creates one checker per pool per round and forwards the
 * values of any non-empty report.
 */
package com.velmera.common.utils;

import com.velmera.media.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程池健康检查器
 * 负责检查线程池的健康状态,并在出现问题时记录异常信息
 */
public class ThreadHealthChecker {
    private static final String TAG = "ThreadHealthChecker";

    // 健康检查阈值
    private static final double ACTIVE_RATIO_LIMIT = 80.0;    // 活跃线程比例上限 80%
    private static final double QUEUE_RATIO_LIMIT = 85.0;     // 队列使用率上限 85%
    private static final int WAIT_SIZE_LIMIT = 500;          // 等待队列任务数上限
    /**
     * The completion limit is a floor, breached by values below it, while the three limits above
     * are ceilings breached by values above them; a value exactly equal to a limit never triggers.
     */
    private static final double COMPLETION_RATIO_LIMIT = 70.0;// 任务完成率下限 70%
    
    /**
     * 检查线程池健康状态
     */
    public HealthReport checkHealth(ThreadUtils.PoolStats stats) {
        // 创建健康报告
        HealthReport report = new HealthReport(stats.getPoolName(), stats);
        
        // 检查活跃线程占比
        if (stats.getActiveRatio() > ACTIVE_RATIO_LIMIT) {
            Logger.eInner(TAG, String.format(
                "活跃线程比率过高 (%.1f%%)，可能存在线程饥饿，建议增加最大线程数或优化任务执行效率",
                stats.getActiveRatio()
            ));
            // Each check is independent, so one snapshot can add up to four keys; for example 13
            // active threads against a maximum of 16 give 81.25% and add activeThreadRatio.
            report.addValue("activeThreadRatio", stats.getActiveRatio());
        }
        
        // 检查队列使用情况
        if (stats.getQueueRatio() > QUEUE_RATIO_LIMIT) {
            Logger.eInner(TAG, String.format(
                "队列使用率过高 (%.1f%%)，任务堆积严重，建议调整队列容量或核心线程数",
                stats.getQueueRatio()
            ));
            report.addValue("queueUsageRatio", stats.getQueueRatio());
        }
        
        // 检查等待队列任务数
        if (stats.getQueueSize() > WAIT_SIZE_LIMIT) {
            Logger.eInner(TAG, String.format(
                "队列堆积任务数过多 (%d)，可能影响系统响应速度",
                stats.getQueueSize()
            ));
            report.addValue("waitSize", stats.getQueueSize());
        }
        
        // 检查任务完成率
        if (stats.getCompletionRatio() < COMPLETION_RATIO_LIMIT) {
            Logger.eInner(TAG, String.format(
                "任务完成率过低 (%.1f%%)，可能存在任务执行缓慢或阻塞",
                stats.getCompletionRatio()
            ));
            // A pool that has never been given a task reports 100% here, so an idle pool is not
            // flagged.
            report.addValue("taskCompletionRatio", stats.getCompletionRatio());
        }
        
        return report;
    }
    
    /**
     * 健康检查报告类，用于存储线程池状态异常信息
     */
    public static class HealthReport {
        private final String poolName;           // 线程池名称
        private final Map<String, Object> values;       // 异常信息
        private final ThreadUtils.PoolStats stats;      // 线程池状态
        private final long createdAt;            // 创建时间
        private final boolean checked;           // 是否已检查
        
        /**
         * 创建线程池健康报告
         * 
         * @param poolName 线程池名称
         * @param stats 线程池状态信息
         */
        public HealthReport(String poolName, ThreadUtils.PoolStats stats) {
            this.poolName = poolName;
            this.stats = stats;
            this.createdAt = System.currentTimeMillis();
            this.values = new HashMap<>();
            this.checked = true;
        }
        
        /**
         * 添加异常信息项
         * 
         * @param key 异常项键
         * @param value 异常项值
         */
        public void addValue(String key, Object value) {
            // Keys are unique per check, so a repeated key would replace the earlier value rather
            // than add a second one.
            values.put(key, value);
        }
        
        /**
         * 检查是否有异常值
         * 
         * @return 是否有异常值
         */
        public boolean hasValues() {
            return !values.isEmpty();
        }

        public Map<String, Object> getValues() {
            // Returns the backing map itself rather than a copy, so changes made by a caller show
            // up in this report.
            return values;
        }

        /**
         * 检查是否没有异常值
         *
         * @return 是否没有异常值
         */
        public boolean isEmpty() {
            return values.isEmpty();
        }

     }
}
