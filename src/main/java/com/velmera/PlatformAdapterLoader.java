/*
 * Turns a list of ad config units into ready-to-use platform adapters for one ad request. Each
 * unit is skipped if its platform is on the SDK setting's forbid list or has no adapter registered
 * in VelmeraConfig.adapters. Otherwise the registered VelmeraAdapter builds the adapter type that
 * matches the BaseAd's format. Each new adapter is wrapped in an AdDataHolder together with the
 * BaseAd's placement id, format, request id, extras and bundle. Results keep the order of the
 * units, and a unit whose creation fails is logged and left out.
 */
package com.velmera;

import com.velmera.core.VelmeraConfig;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.VelmeraAdapter;
import com.velmera.media.model.config.ConfigUnitBean;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PlatformAdapterLoader {
    private static final String LOG_TAG = "VelmeraPlatformLoad";
    /**
     * Create platform adapters
     * 创建平台 adapter
     * @param baseAd  the base ad 广告大类
     * @param units the ad configArray 广告配置
     * @return the platform adapters
     * @param <T> adapter type of the ad format, such as banner,native 类似于 banner,native之类的细分广告
     */
    public static <T> List<AdDataHolder<T>> createAdapters(BaseAd baseAd, List<ConfigUnitBean> units) {
        VelmeraAdFormat format = baseAd.getFormat();
        List<AdDataHolder<T>> adapters = new ArrayList<>();
        // Read once per call; a null list means that no platform is forbidden.
        List<VelmeRaPlatform> forbidList = VelmeraSdk.getInstance(VelmeraSdkConfiguration.getApplication()).getSetting().getForbidShowPlatformList();
        for (ConfigUnitBean unit:units){
            if (forbidList != null){
                if (forbidList.contains(VelmeRaPlatform.getByLabel(unit.getPlatform()))){
                    continue;
                }
            }
            // containsKey and the null check both apply, so a platform mapped to null is skipped
            // the same way as an unregistered one.
            if (!VelmeraConfig.adapters.containsKey(unit.getPlatform())){
                continue;
            }
            VelmeraAdapter adapter = VelmeraConfig.adapters.get(unit.getPlatform());
            if (adapter == null){
                continue;
            }
            try {
                Object newAdapter = null;
                if (format == VelmeraAdFormat.REWARDED){
                    newAdapter = adapter.createRewardedAdapter();
                }else if (format == VelmeraAdFormat.INTERSTITIAL){
                    newAdapter = adapter.createVelmeraInterstitialAdapter();
                }else if (format == VelmeraAdFormat.APPOPEN){
                    newAdapter = adapter.createAppOpenAdapter();
                }else if (format == VelmeraAdFormat.BANNER){
                    newAdapter = adapter.createBannerAdapter();
                }else {
                    newAdapter = adapter.createNativeAdapter();
                }
                if (newAdapter != null){
                    // The cast to T is unchecked, so the caller's T must be the adapter type for
                    // baseAd's format.
                    adapters.add(new AdDataHolder<T>(
                            baseAd.getPlacementId(),baseAd.getFormat(),baseAd.getRequestId(),
                            unit,(T)newAdapter,baseAd.getExtras(),baseAd.getBundle()
                    ));
                }
            } catch (Throwable e) {
                // Throwable is caught, so a failure in one platform's adapter factory only drops
                // that unit, and the remaining units are still processed.
                VelmeraSdkConfiguration.Instance.logger.eLog(LOG_TAG,
                        "create "+unit.getPlatform()+" "+format.getLabel()+"adapter error:"+e.getMessage());
            }
        }
        return adapters;
    }
}
