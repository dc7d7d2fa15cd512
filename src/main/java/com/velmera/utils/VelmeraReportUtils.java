/*
 * Turns SDK lifecycle and ad events into AdLog records and queues them on the shared
 * ReportScheduler under the Velmera source. Each report method first passes its own fixed id to
 * checkForbid. initParams can fill the forbidden ids from a comma-separated report_forbid string.
 * If the event is allowed, the method builds the record through buildAdLog, attaches any extra map
 * and inserts it at normal or high priority. initSQL registers the upload task that the scheduler
 * hands batches to; it forwards them through AdApiClient and reports success or failure back.
 * forbidReport is static state shared by every call, and until initParams replaces it nothing is
 * suppressed.
 */
package com.velmera.utils;

import com.velmera.AdInfoData;
import com.velmera.AdLogDatabase;
import com.velmera.AdSource;
import com.velmera.ResultCallback;
import com.velmera.ThreadPriority;
import com.velmera.common.log.scheduler.ReportScheduler;
import com.velmera.common.log.scheduler.UploadTask;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.net.AdApiClient;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.Logger;
import com.velmera.media.model.BaseBean;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VelmeraReportUtils {

    /**
     * Ids whose reports are dropped. It starts empty, so every event is reported, and initParams
     * replaces it whole rather than merging into it.
     */
    private static List<String> forbidReport = List.of();

    public static void initParams(Map<String, Object> params) {
        // report_forbid：禁止上报的 id 列表，逗号分隔
        try {
            // A null or empty map returns early and keeps the previous list, so an earlier forbid
            // setting survives a later call without parameters.
            if (params == null || params.isEmpty()) {
                return;
            }

            Object reportForbid = params.get("report_forbid");

            // Only a String value is used; a missing key or a value of any other type leaves the
            // list unchanged.
            if (reportForbid instanceof String) {
                // Entries are not trimmed. "1,3" forbids ids "1" and "3" (init and
                // allLoadRequest), while "1, 3" forbids "1" and " 3", and " 3" matches no id.
                forbidReport = Arrays.asList(((String) reportForbid).split(","));
            }
        } catch (Exception e) {
            // A failure is printed and swallowed, so the caller continues and the list keeps
            // whatever it held before.
            System.err.println(e.getMessage());
        }

    }

    // 判断是否禁止该 id 上报
    public static boolean checkForbid(String id) {
        // The id must match an entry exactly; while the list is empty every id is allowed.
        boolean forbid = forbidReport != null && forbidReport.contains(id);

        if (forbid) {
            Logger.iInner("VelmeraReportUtils", "report forbid id " + id);
        }

        return forbid;
    }


    /**
     * 初始化
     */
    public static void init(Map<String, Object> extra, VelmeraError velmeraError) {
        // Each report method below starts with its own fixed id; returning here means no AdLog is
        // built or queued.
        if (checkForbid("1")) return;

        // No ad info is passed, so the record carries only the event name, the status and, when
        // velmeraError is set, its message and code.
        AdLog adLog = buildAdLog("init", null, velmeraError);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }


    /**
     * 初始化完成
     */
    public static void allInit(Map<String, Object> extra) {
        if (checkForbid("2")) return;

        // With no error passed, buildAdLog always gives this event status 1.
        AdLog adLog = buildAdLog("all_init", null, null);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }


    /**
     * load 请求
     */
    public static void allLoadRequest(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra) {
        if (checkForbid("3")) return;

        AdLog adLog = buildAdLog("all_load_request", velmeraAdInfo, null);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * ad平台的load上报
     */
    public static void allLoad(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra) {
        if (checkForbid("4")) return;

        AdLog adLog = buildAdLog("all_load", velmeraAdInfo, null);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }


    /**
     * 竞价获得结果
     */
    public static void allBiding(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra, VelmeraError velmeraError) {
        if (checkForbid("5")) return;

        AdLog adLog = buildAdLog("all_biding", velmeraAdInfo, velmeraError);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * 展示的请求上报
     */
    public static void allDisplayedRequest(VelmeraAdInfo velmeraAdInfo, VelmeraError adError) {
        if (checkForbid("6")) return;

        // No extra map is set for this event; the record holds only ad fields and the error
        // outcome.
        AdLog adLog = buildAdLog("all_displayed_request", velmeraAdInfo, adError);

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }


    /**
     * 广告请求上报；标志为 true 时上报 ad_load 并清除标志，否则上报 ad_load_real
     */
    public static void adLoad(AtomicBoolean
                                      retry, VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra, VelmeraError error) {
        if (checkForbid("9")) return;

        // compareAndSet tests and clears the flag in one atomic step. When the flag is true,
        // exactly one caller reports ad_load and flips it to false. Every later call reports
        // ad_load_real until other code sets the flag back to true.
        if (retry.compareAndSet(true, false)) {
            AdLog adLog = buildAdLog("ad_load", velmeraAdInfo, error);

            adLog.extra = extra;

            ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
        } else {
            AdLog adLog = buildAdLog("ad_load_real", velmeraAdInfo, error);

            adLog.extra = extra;

            ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
        }
    }

    /**
     * 广告展示上报
     */
    public static void adDisplayed(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra, VelmeraError error) {
        if (checkForbid("10")) return;

        AdLog adLog = buildAdLog("ad_displayed", velmeraAdInfo, error);

        adLog.extra = extra;

        // Displayed and click events are the only ones queued with insertHighPriority; all other
        // events in this class use insertNormalPriority.
        ReportScheduler.getInstance().insertHighPriority(AdSource.Velmera, adLog);
    }

    /**
     * 广告点击上报
     */
    public static void adClick(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra) {
        if (checkForbid("11")) return;

        AdLog adLog = buildAdLog("ad_click", velmeraAdInfo, null);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertHighPriority(AdSource.Velmera, adLog);
    }


    /**
     * 广告展示结束上报
     */
    public static void adHidden(VelmeraAdInfo velmeraAdInfo) {
        if (checkForbid("12")) return;

        AdLog adLog = buildAdLog("ad_hidden", velmeraAdInfo, null);

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * 广告奖励上报
     */

    public static void adReward(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra) {
        if (checkForbid("13")) return;

        AdLog adLog = buildAdLog("ad_reward", velmeraAdInfo, null);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * 广告销毁上报
     */
    public static void adDestroy(VelmeraAdInfo velmeraAdInfo) {
        if (checkForbid("14")) return;

        AdLog adLog = buildAdLog("ad_destroy", velmeraAdInfo, null);

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * sdk业务异常的上报调用，在线程池中执行
     */
    public static void adError(VelmeraError error, Throwable e) {
        if (checkForbid("15")) return;

        // The record is built on the CPU pool, so convertToMap walks the stack trace off the
        // caller's thread. The event is queued some time after this method returns.
        ThreadUtils.getCpuPool().execute(() -> {
            AdLog adLog = buildAdLog("ad_error", null, error);

            adLog.extra = convertToMap(e);

            ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
        });
    }

    /**
     * 广告素材错误上报
     */
    public static void adMaterialError(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra, VelmeraAdapterError error) {
        if (checkForbid("16")) return;

        AdLog adLog = buildAdLog("ad_material_error", velmeraAdInfo, error);

        adLog.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, adLog);
    }

    /**
     * win notice 回调结果
     */
    public static void winNotice(boolean success, VelmeraAdInfo velmeraAdInfo, VelmeRaLossInfo velmeraLossInfo) {
        // velmeraLossInfo must not be null, because winPrice is always read.
        if (checkForbid("17")) return;

        // A failed notice is logged as an error with code 1000 and message winLoss, which makes
        // buildAdLog set status 0.
        VelmeraAdapterError error = success ? null : new VelmeraAdapterError(1000, "winLoss");
        AdLog logInfo = buildAdLog("win_notify", velmeraAdInfo, error);
        Map<String, Object> extra = new HashMap<>();
        // winPrice is reported for both outcomes; the platform and loss reason are added only for
        // a loss.
        extra.put("winPrice", velmeraLossInfo.winPrice);

        if (!success) {
            // A missing winning platform is reported as the label Other.
            extra.put("winPlatform", velmeraLossInfo.winPlatform != null ? velmeraLossInfo.winPlatform.getLabel(): "Other");
            extra.put("lossReason", velmeraLossInfo.lossReason);
        }

        logInfo.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
    }

    /**
     * 点击广告期间 activity 的生命周期上报
     */
    public static void adClickActivityLifecycle(String eventName, String activityName, VelmeraAdInfo velmeraAdInfo) {
        if (checkForbid("18")) return;

        // The event name comes from the caller, so one forbid id covers every lifecycle event name
        // sent through here.
        AdLog logInfo = buildAdLog(eventName, velmeraAdInfo, null);

        // Map.of rejects null values, so activityName must be non-null or this line throws
        // NullPointerException.
        logInfo.extra = Map.of("activityName", activityName);

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
    }


    /**
     * 线程中抛出的异常上报
     */
    public static void adThreadError(VelmeraError velmeraError, Map<String, Object> extra) {
        if (checkForbid("19")) return;

        // Like adError, the record is queued later on the CPU pool, but the caller's extra map is
        // attached as given.
        ThreadUtils.getCpuPool().execute(() -> {
            AdLog logInfo = buildAdLog("ad_thread_error", null, velmeraError);

            logInfo.extra = extra;

            ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
        });
    }

    /**
     * 上报网络请求的地址和时间
     */
    public static void adUrlTime(VelmeraAdInfo velmeraAdInfo, Map<String, Object> extra) {
        if (checkForbid("20")) return;

        AdLog logInfo = buildAdLog("ad_url_time", velmeraAdInfo, null);

        logInfo.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
    }


    /**
     * dex 错误上报
     */
    public static void adDexReport(VelmeraError velmeraError) {
        if (checkForbid("21")) return;

        AdLog logInfo = buildAdLog("ad_dex_error", null, velmeraError);

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
    }


    /**
     * dex 状态上报
     */
    public static void adDexStateReport(Map<String, Object> extra, VelmeraError velmeraError) {
        if (checkForbid("22")) return;

        AdLog logInfo = buildAdLog("ad_dex_state", null, velmeraError);

        logInfo.extra = extra;

        ReportScheduler.getInstance().insertNormalPriority(AdSource.Velmera, logInfo);
    }

    /**
     * Shared builder for every event. Ad fields are copied only when ad info is given, and the
     * status field encodes the outcome.
     */
    private static AdLog buildAdLog(String eventName, VelmeraAdInfo velmeraAdInfo, VelmeraError error) {
        AdLog.Builder builder = new AdLog.Builder(eventName);
        if (velmeraAdInfo != null) {
            // A null format becomes an empty label instead of failing.
            String format = velmeraAdInfo.getFormat() != null ? velmeraAdInfo.getFormat().getLabel() : "";

            builder.setFormat(format)
                    .setRequestId(velmeraAdInfo.getRequestId())
                    .setAdCreateTime(velmeraAdInfo.getAdCreateTime())
                    .setPositionId(velmeraAdInfo.getPositionId())
                    .setAdUnitId(velmeraAdInfo.getAdUnitId())
                    .setPlatform(velmeraAdInfo.getAdPlatform())
                    .setPrice(velmeraAdInfo.getPrice())
                    .setCurrency(velmeraAdInfo.getCurrency());

            // Origin price exists only on the AdInfoData subtype; for any other VelmeraAdInfo the
            // builder never receives it.
            if (velmeraAdInfo instanceof AdInfoData) {
                builder.setOriginPrice(((AdInfoData) velmeraAdInfo).getOriginPrice());
            }
        }

        // Status 0 marks a record carrying an error's message and code, and status 1 marks
        // success. For example, allInit always passes null and so always logs status 1.
        if (error != null) {
            builder.setStatus(0)
                    .setErrorMsg(error.getMessage())
                    .setErrorCode(error.getCode());
        } else {
            builder.setStatus(1);
        }

        return builder.build();
    }


    /**
     * Flattens a throwable into type, message and a shortened stack string; adError uses the
     * result as the extra map of its record.
     */
    public static Map<String, Object> convertToMap(Throwable e) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("type", e.getClass().getSimpleName());

            // A null message is stored as No message, so the key is present whenever the type was
            // stored.
            map.put("message", e.getMessage() != null ? e.getMessage() : "No message");
            StackTraceElement[] stackTrace = e.getStackTrace();
            // An empty stack trace leaves the stack key out entirely.
            if (stackTrace.length > 0) {
                StringBuilder stackTraceMessage = new StringBuilder();
                for (StackTraceElement stackTraceElement : stackTrace) {
                    String line = String.format("%s.%s:%d; ", stackTraceElement.getClassName(), stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
                    stackTraceMessage.append(line);
                    // The length check runs after each append, so the loop stops at the first
                    // frame that pushes the text past 20 characters. With frames like "a.B.c:12; "
                    // (10 characters each) the length goes 10, 20, 30, so three frames are kept.
                    if (stackTraceMessage.length() > 20) {
                        break;
                    }
                }
                map.put("stack", stackTraceMessage.toString());
            }
        } catch (Throwable ec) {
            // Any failure, including a null throwable, is printed. The map is then returned with
            // whatever entries were put before the failure, possibly none.
            System.err.println(ec.getMessage());
        }

        return map;
    }

    /**
     * Registers the Velmera uploader and its log database with the scheduler. Each batch is sent
     * through AdApiClient.
     */
    public static void initSQL() {
        // The upload task and an AdLogDatabase built from the configured application are
        // registered together under the Velmera source.
        ReportScheduler.getInstance().register(AdSource.Velmera, new UploadTask() {
            @Override
            public void onLogCallback(List<AdLog> logs, ThreadPriority priority, UploadCallback onUploadCallback) {
                // Only MAX_PRIORITY batches are sent with the max flag set.
                boolean isMax = priority == ThreadPriority.MAX_PRIORITY;
                // The batch is sent unchanged. On success the same list is handed back to the
                // scheduler's callback. On failure the error code and message are dropped and only
                // onFailure is signalled.
                AdApiClient.reportLogs(logs, isMax, new ResultCallback<BaseBean<String>>() {
                    @Override
                    public void onSuccess(BaseBean<String> result) {
                        onUploadCallback.onSuccess(logs);
                    }

                    @Override
                    public void onFailure(int errCode, String errorMsg) {
                        onUploadCallback.onFailure();
                    }
                });
            }
        }, AdLogDatabase.getInstance(VelmeraSdkConfiguration.getApplication()));
    }

}
