package com.velmera.core;

import android.os.Bundle;
import android.util.Log;

import com.velmera.impl.params.VelmeraInitAdapterParamsImpl;
import com.velmera.MaterialConfig;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.VelmeraAdapter;
import com.velmera.media.model.config.ConfigBean;
import com.velmera.media.model.config.ConfigPositionBean;
import com.velmera.utils.VelmeraUtils;
import com.velmera.utils.BundleUtils;
import com.velmera.utils.GsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VelmeraConfig {

    public static final String encodedConstant = "svQ4lF6FLKeZ4vrmaFvXLA==";

    public static String baseUrl = "aHR0cHM6Ly9hZHMtYmlkLmxlYWRtb2FkLmNvbS8=";
    public static String cipherTransform = "QUVTL0VDQi9QS0NTNVBhZGRpbmc=";

    public static boolean thirdPreloadEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean adxEnabled = false;

    //冷启动超时
    private static long splashTimeout = 3000L;

    // per-position timeout overrides, keyed by position id
    private static Map<String, Long> unitTimeouts;

    private static int nativeTimeout = 6000;
    private static int bannerTimeout = 6000;
    private static int interTimeout = 6000;
    private static int rewardTimeout = 6000;

    public static int initTimeout = 3000;
    public static int showTimeout = 4000;

    public static Map<String, VelmeraInitAdapterParamsImpl> adapterInitParams = Collections.synchronizedMap(new HashMap<>());

    public static Map<String, ConfigPositionBean> positionConfigs = new HashMap<>();

    public static Map<String, VelmeraAdapter> adapters = Collections.synchronizedMap(new HashMap<>());

    public static Map<String, MaterialConfig> adapterConfigs;

    static {
        adapterConfigs = new HashMap<>();

        adapterConfigs.put(VelmeRaPlatform.CSJ.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("description", "app_name,package_name,title,description,imageUrl,*,icon"));
        adapterConfigs.put(VelmeRaPlatform.CSJ.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("dpa_product_name", "app_name,package_name,dpa_product_name,long_phrase/[0],dpa_images/[0],target_url,icon"));
        adapterConfigs.put(VelmeRaPlatform.CSJ.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("", "*,*,title,descriptionText,imageUrlList/[0],*,iconImgUrl"));
        adapterConfigs.put(VelmeRaPlatform.CSJ.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), null);
        adapterConfigs.put(VelmeRaPlatform.CSJ.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), null);

        adapterConfigs.put(VelmeRaPlatform.GDT.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("a/a/a/t-u/M-N", "ext/appname,ext/packagename,txt,desc,img,universal_link,img2"));
        adapterConfigs.put(VelmeRaPlatform.GDT.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("a/a/b/B-A/F/a/N-M", "ext/appname,ext/packagename,txt,desc,img,universal_link,img2"));
        adapterConfigs.put(VelmeRaPlatform.GDT.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("a/C0/a", "c,R1,M/txt,e,M/img,g0,M/package_url"));
        adapterConfigs.put(VelmeRaPlatform.GDT.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), null);
        adapterConfigs.put(VelmeRaPlatform.GDT.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), null);

        adapterConfigs.put(VelmeRaPlatform.HuiChuan.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("mSplashAssets/mAssets/My/LC/mMap/{1021}/ad_content", "source,*,title,source,img_1,new_origin_target_url,logo_url"));
        adapterConfigs.put(VelmeRaPlatform.HuiChuan.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("mInterstitialRemote/mAdapter/Pe/dh/dG/ad_content", "source,*,title,source,img_1,origin_url,app_logo_url"));
        adapterConfigs.put(VelmeRaPlatform.HuiChuan.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("", "*,*,title,descriptionText,imageUrlList/[0],*,iconImgUrl"));
        adapterConfigs.put(VelmeRaPlatform.HuiChuan.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), null);
        adapterConfigs.put(VelmeRaPlatform.HuiChuan.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), null);

        adapterConfigs.put(VelmeRaPlatform.KS.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("mAdTemplate/adInfoList/[0]/adBaseInfo", "realAppName,appPackageName,productName,adDescription,appImageUrl/[0],*,appIconUrl"));
        adapterConfigs.put(VelmeRaPlatform.KS.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("mAdTemplate/adInfoList/[0]/adBaseInfo", "realAppName,appPackageName,productName,adDescription,appImageUrl/[0],*,appIconUrl"));
        adapterConfigs.put(VelmeRaPlatform.KS.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("mAdInfo/", "adBaseInfo/appName,adBaseInfo/appPackageName,adBaseInfo/productName,adBaseInfo/adDescription,adBaseInfo/appImageUrl/[0],adConversionInfo/deeplinkUrl,adConversionInfo/appDownloadUrl"));
        adapterConfigs.put(VelmeRaPlatform.KS.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), null);
        adapterConfigs.put(VelmeRaPlatform.KS.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), null);

        adapterConfigs.put(VelmeRaPlatform.UBX.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("b/C/a/ubixCreative", "ubixAppName,ubixPackageName,ubixTitle,ubixDescription,ubixImage/[0]/ubixUrl,ubixDeeplinkUrl,ubixDownloadUrl"));
        adapterConfigs.put(VelmeRaPlatform.UBX.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("b/C/a/ubixCreative", "ubixAppName,ubixPackageName,ubixTitle,ubixDescription,ubixImage/[0]/ubixUrl,ubixDeeplinkUrl,ubixDownloadUrl"));
        adapterConfigs.put(VelmeRaPlatform.UBX.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("b/a/ubixCreative", "ubixAppName,ubixPackageName,ubixTitle,ubixDescription,ubixImage/[0]/ubixUrl,ubixDeeplinkUrl,ubixDownloadUrl"));
        adapterConfigs.put(VelmeRaPlatform.UBX.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), new MaterialConfig("b/J/a/ubixCreative", "ubixAppName,ubixPackageName,ubixTitle,ubixDescription,ubixImage/[0]/ubixUrl,ubixDeeplinkUrl,ubixDownloadUrl"));
        adapterConfigs.put(VelmeRaPlatform.UBX.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), new MaterialConfig("c/C/a/ubixCreative", "ubixAppName,ubixPackageName,ubixTitle,ubixDescription,ubixImage/[0]/ubixUrl,ubixDeeplinkUrl,ubixDownloadUrl"));

        adapterConfigs.put(VelmeRaPlatform.AMPS.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("mAdScopeSplashAd/mAdLoadManager/mAMPSBaseAdapter/mSplashAd/a/i/v/a/c", "R,S,*,*,F,ap,*"));
        adapterConfigs.put(VelmeRaPlatform.AMPS.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("mAdScopeInterstitialAd/mAdLoadManager/mAMPSBaseAdapter/mInterstitialAd/a/i/s/a/c", "R,S,*,*,az,ap,*"));
        adapterConfigs.put(VelmeRaPlatform.AMPS.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("mSrc/a/v/a/I", "J,*,b,c,j,h,iconImgUrl"));
        adapterConfigs.put(VelmeRaPlatform.AMPS.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), new MaterialConfig("mAdScopeMediationRewardVideoAd/mAdLoadManager/mAMPSBaseAdapter/mRewardedVideoAd/a/i/s/a/c", "R,S,av,aw,F,ap,*"));

        adapterConfigs.put(VelmeRaPlatform.Sigmob.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("m/m/ad/materials/[0]", "ad_privacy/privacy_template_info/app_name,*,title,desc,image_src,deeplink_url,ad_privacy/privacy_template_info/app_landingpage"));
        adapterConfigs.put(VelmeRaPlatform.Sigmob.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("c/p/b/ad/materials/[0]", "ad_privacy/privacy_template_info/app_name,*,title,desc,image_src,deeplink_url,ad_privacy/privacy_template_info/app_landingpage"));
        adapterConfigs.put(VelmeRaPlatform.Sigmob.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("g/c/ad/materials/[0]", "ad_privacy/privacy_template_info/app_name,*,title,desc,image_src,deeplink_url,ad_privacy/privacy_template_info/app_landingpage"));
        adapterConfigs.put(VelmeRaPlatform.Sigmob.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), new MaterialConfig("c/p/b/ad/materials/[0]", "ad_privacy/privacy_template_info/app_name,*,title,desc,image_src,deeplink_url,ad_privacy/privacy_template_info/app_landingpage"));

        adapterConfigs.put(VelmeRaPlatform.MS.getLabel() + "_" + VelmeraAdFormat.APPOPEN.getLabel(), new MaterialConfig("qzxSplashAd/a/f/A/b/dynamicMap", "*,package_name,title,content,defImage,deep_link,*"));
        adapterConfigs.put(VelmeRaPlatform.MS.getLabel() + "_" + VelmeraAdFormat.INTERSTITIAL.getLabel(), new MaterialConfig("loaderListener/this$0/ad/ad/apiAdListener/a/g/this$0/conCurrentListener/a/b/dynamicMap", "*,package_name,title,content,defImage,deep_link,*"));
        adapterConfigs.put(VelmeRaPlatform.MS.getLabel() + "_" + VelmeraAdFormat.NATIVE.getLabel(), new MaterialConfig("a/g/x/a/dynamicMap", "*,package_name,title,content,defImage,deep_link,*"));
        adapterConfigs.put(VelmeRaPlatform.MS.getLabel() + "_" + VelmeraAdFormat.REWARDED.getLabel(), new MaterialConfig("adDelegate/f/this$0/conCurrentListener/a/b/dynamicMap", "*,package_name,title,content,defImage,deep_link,*"));
        adapterConfigs.put(VelmeRaPlatform.MS.getLabel() + "_" + VelmeraAdFormat.BANNER.getLabel(), new MaterialConfig("bannerAd/b/dynamicMap", "*,package_name,title,content,defImage,deep_link,*"));

    }

    public static long getSplashTimeout(String positionId) {
        return resolveTimeout(positionId, splashTimeout);
    }

    public static long getBannerTimeout(String positionId) {
        return resolveTimeout(positionId, bannerTimeout);
    }

    public static long getNativeTimeout(String positionId) {
        return resolveTimeout(positionId, nativeTimeout);
    }

    public static long getRewardTimeout(String positionId) {
        return resolveTimeout(positionId, rewardTimeout);
    }

    public static long getInterTimeout(String positionId) {
        return resolveTimeout(positionId, interTimeout);
    }

    private static long resolveTimeout(String positionId, long defaultTimeout) {
        if (unitTimeouts != null && unitTimeouts.containsKey(positionId)) {
            Long timeout = unitTimeouts.get(positionId);
            if (timeout != null) {
                return timeout;
            }
        }
        return defaultTimeout;
    }

    public static void updateConfig(ConfigBean config) {
        try {
            Map<String, ConfigPositionBean> positions = new HashMap<>();
            if (config.getAdPositions() != null) {
                for (ConfigPositionBean pos : config.getAdPositions()) {
                    positions.put(pos.getPositionId(), pos);
                }
            }
            positionConfigs = positions;

            Map<String, VelmeraInitAdapterParamsImpl> initParams = Collections.synchronizedMap(new HashMap<>());
            if (config.getAdInit() != null) {
                for (Map.Entry<?, ?> e : config.getAdInit().entrySet()) {
                    VelmeraInitAdapterParamsImpl params = new VelmeraInitAdapterParamsImpl() {
                        @Override
                        public Bundle getCustomExtraParameters() {
                            return BundleUtils.mapToBundle((Map) e.getValue());
                        }
                    };
                    initParams.put((String) e.getKey(), params);
                }
            }
            adapterInitParams = initParams;
            applyExtraConfig(config.getExtra());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private static void applyExtraConfig(Map<String, Object> extras) {
        if (extras == null || extras.isEmpty()) {
            return;
        }

        thirdPreloadEnabled = VelmeraUtils.safeToInt(extras.get("is_third_preload")) == 1;
        debugEnabled = VelmeraUtils.safeToInt(extras.get("is_debug")) == 1;
        adxEnabled = VelmeraUtils.safeToInt(extras.get("is_adx")) == 1;

        if (VelmeraUtils.safeToInt(extras.get("splash_timeout")) > 0) {
            splashTimeout = VelmeraUtils.safeToInt(extras.get("splash_timeout"));
        } else {
            splashTimeout = 3000;
        }

        if (VelmeraUtils.safeToInt(extras.get("native_timeout")) > 0) {
            nativeTimeout = VelmeraUtils.safeToInt(extras.get("native_timeout"));
        } else {
            nativeTimeout = 6000;
        }

        if (VelmeraUtils.safeToInt(extras.get("inter_timeout")) > 0) {
            interTimeout = VelmeraUtils.safeToInt(extras.get("inter_timeout"));
        } else {
            interTimeout = 6000;
        }

        if (VelmeraUtils.safeToInt(extras.get("banner_timeout")) > 0) {
            bannerTimeout = VelmeraUtils.safeToInt(extras.get("banner_timeout"));
        } else {
            bannerTimeout = 6000;
        }

        if (VelmeraUtils.safeToInt(extras.get("reward_timeout")) > 0) {
            rewardTimeout = VelmeraUtils.safeToInt(extras.get("reward_timeout"));
        } else {
            rewardTimeout = 6000;
        }

        if (VelmeraUtils.safeToInt(extras.get("init_timeout")) > 0) {
            initTimeout = VelmeraUtils.safeToInt(extras.get("init_timeout"));
        } else {
            initTimeout = 3000;
        }

        if (VelmeraUtils.safeToInt(extras.get("show_timeout")) > 0) {
            showTimeout = VelmeraUtils.safeToInt(extras.get("show_timeout"));
        } else {
            showTimeout = 4000;
        }

        if (extras.containsKey("unit_timeout")) {
            try {
                Object json = extras.get("unit_timeout");
                unitTimeouts = (Map<String, Long>) GsonUtils.fromJson(GsonUtils.toJson(json),
                        GsonUtils.getMapType(String.class, Long.class));
            } catch (Exception e) {
                System.err.println(Log.getStackTraceString(e));
            }
        } else {
            unitTimeouts = null;
        }
    }
}
