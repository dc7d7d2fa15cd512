/*
 * Records wall-clock timestamps at the request and bidding steps of an ad load in a string-keyed
 * map, and works out the load duration when bidding ends.
 */
package com.velmera;

import java.util.HashMap;
import java.util.Map;

/**
 * ad load 过程中关键节点耗时记录
 */
public class LoadTimer {
    private long loadDuration; // 从广告请求到竞价结束的耗时, 单位毫秒
    private long requestTime; // 广告请求时间点

    private final Map<String, Object> timings = new HashMap<>();

    public long getLoadDuration() {
        return loadDuration;
    }

    public void markRequest() {
        requestTime = System.currentTimeMillis();
        timings.put("requestTime", requestTime);
    }

    public void markBidingBefore() {
        long bidingBeforeTime = System.currentTimeMillis();
        timings.put("bidingBeforeTime", bidingBeforeTime);
    }

    public void markBidingAfter() {
        long bidingAfterTime = System.currentTimeMillis();
        timings.put("bidingAfterTime", bidingAfterTime);
        // Uses the latest markRequest time; without one, requestTime stays 0 and the duration
        // equals the current epoch milliseconds.
        loadDuration = bidingAfterTime - requestTime;
        timings.put("loadDuration", loadDuration);
    }

    public Map<String, Object> getTimings() {
        return timings;
    }

}
