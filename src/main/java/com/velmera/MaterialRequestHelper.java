/*
 * Turns an ad's material object into BidingMaterialParams, logs the outcome and reports failures,
 * then hands the result to the caller. requestMaterial picks the config. dispatchMaterial passes
 * the object straight through, extracts it on the CPU executor or fails at once, and
 * parseMaterialParams reads seven named fields through ObjectFieldResolver. The caller's callback
 * may therefore run on the calling thread or on an executor thread.
 */
package com.velmera;

import android.text.TextUtils;

import com.velmera.common.utils.ThreadUtils;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.Logger;
import com.velmera.media.model.bidding.BidingMaterialParams;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;

public class MaterialRequestHelper {
    private final static String TAG = "MaterialRequest";

    public interface MaterialCallback {
        void onResult(BidingMaterialParams materialParams, Exception error);
    }

    /**
     * 请求物料信息 ，支持异步请求获取物料信息
     */
    public static void requestMaterial(Object materialObj,
                                       VelmeraAdInfo adInfo,
                                       MaterialConfig materialConfig,
                                       MaterialCallback callback) {
        // Key is platform, underscore, format label: platform P with label L gives P_L, and a null
        // format gives P_ with an empty label.
        String key = adInfo.getAdPlatform() + "_" + (adInfo.getFormat() == null ? "" : adInfo.getFormat().getLabel());
        String tag = "material " + key + " ";
        // 获取配置
        MaterialConfig config = materialConfig != null ? materialConfig : com.velmera.core.VelmeraConfig.adapterConfigs.get(key);
        VelmeraSdkConfiguration.Instance.logger.iLog(TAG, tag + "start request");
        // 加载物料信息
        dispatchMaterial(materialObj, config, (materialParams, exception) -> {
            // A null result counts as a failure whatever the exception, and is reported with code
            // 1005 before the caller is told.
            if (materialParams == null) {
                Logger.e(TAG, tag + "request fail: " + (exception == null ? "null" : exception.getMessage()));
                VelmeraReportUtils.adMaterialError(adInfo, null,
                        new VelmeraAdapterError(1005, (exception == null ? "null" : exception.getMessage())));
            } else {
                Logger.i(TAG, tag + "request success: " + materialParams);
            }
            callback.onResult(materialParams, exception);
        });
    }


    private static void dispatchMaterial(Object materialObj,
                                         MaterialConfig config,
                                         MaterialCallback callback) {
        // An object that is already the params type is returned synchronously, with no config
        // needed.
        if (materialObj instanceof BidingMaterialParams) {
            callback.onResult((BidingMaterialParams) materialObj, null);
        } else if (config != null && materialObj != null) {
            // 异步提取字段值
            requestMaterialAsync(materialObj, config, callback);
        } else {
            callback.onResult(null, new Exception("materialRequest materialPath is null"));
        }
    }

    private static void requestMaterialAsync(Object materialObj,
                                             MaterialConfig config,
                                             MaterialCallback callback) {
        // Extraction runs off the caller's thread; any exception, including checked ones from
        // parseMaterialParams, is caught and passed to the callback instead of escaping the
        // executor.
        ThreadUtils.getCpuExecutor().execute(() -> {
            BidingMaterialParams materialParams;
            try {
                Object pathObj = ObjectFieldResolver.getNestedFieldValue(materialObj, config.getPath());
                materialParams = parseMaterialParams(pathObj, config.getFields());
            } catch (Exception e) {
                callback.onResult(null, e);
                return;
            }
            callback.onResult(materialParams, null);
        });
    }


    // 将materialFiled精确转换成竞价物料对象
    public static BidingMaterialParams parseMaterialParams(Object materialObj, String materialField) {
        try {
            if (TextUtils.isEmpty(materialField)) {
                throw new Exception("convertMaterialParams materialField can not be null");
            }
            // String.split drops trailing empty entries, so a list ending in a comma yields six
            // names and fails the count check.
            String[] split = materialField.split(",");
            if (split.length != 7) {
                throw new Exception("convertMaterialParams materialField length is not 7 params");
            }
            // Names must come in this order: price, ecpm, creativeId, admr, serverData, nurl,
            // lurl; each is trimmed, so "p, e, c, a, s, n, l" works.
            String priceField = split[0].trim();
            String ecpmField = split[1].trim();
            String creativeIdField = split[2].trim();
            String adMrField = split[3].trim();
            String serverDataField = split[4].trim();
            String nurlField = split[5].trim();
            String lurlField = split[6].trim();

            // 根据各个字段名获取物料对应字段的值
            String price = ObjectFieldResolver.getFieldString(materialObj, priceField);
            String ecpm = ObjectFieldResolver.getFieldString(materialObj, ecpmField);
            String serverData = ObjectFieldResolver.getFieldString(materialObj, serverDataField);
            String creativeId = ObjectFieldResolver.getFieldString(materialObj, creativeIdField);
            String admr = ObjectFieldResolver.getFieldString(materialObj, adMrField);
            String nurl = ObjectFieldResolver.getFieldString(materialObj, nurlField);
            String lurl = ObjectFieldResolver.getFieldString(materialObj, lurlField);

            return new BidingMaterialParams(price, ecpm, creativeId, admr, serverData, nurl, lurl);
        } catch (Exception e) {
            // Any failure, including a missing or miscounted field list, leaves this method as the
            // original exception.
            throw sneakyThrow(e);
        }
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked generic cast lets the throwable keep its real type; the RuntimeException
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
