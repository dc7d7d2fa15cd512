/*
 * A static facade with no state of its own that forwards initialization, config and context
 * lookups, version queries and privacy updates to the LIMOSDKManager singleton. init hands off to
 * the manager first and then logs a version.
 */
package com.velmera.media.old;

import android.content.Context;
import android.util.Log;

import com.velmera.media.old.config.LIMOPrivacyConfig;
import com.velmera.media.old.init.LIMOInitConfig;
import com.velmera.media.old.init.inter.ILIMOInitCallback;
import com.velmera.media.old.manager.LIMOSDKManager;
import com.velmera.sdk.VelmeraSdk;

public class LIMOSDK {
    private static String TAG = LIMOSDK.class.getSimpleName();


    public static void init(Context context,LIMOInitConfig initConfig, ILIMOInitCallback callback){
        LIMOSDKManager.getInstance().initialize(context,initConfig,callback);
        // The logged value is the VelmeraSdk.VERSION constant, read directly rather than through
        // getSdkVersion.
        Log.i(TAG, VelmeraSdk.VERSION);
    }


    public static String getSdkVersion() {
        return LIMOSDKManager.getInstance().getSdkVersion();
    }

    public static LIMOInitConfig getInitConfig(){
        return LIMOSDKManager.getInstance().getLIMOAdConfig();
    }

    public static Context getContext(){
        return LIMOSDKManager.getInstance().getContext();
    }

    public static void updatePrivacyConfig(LIMOPrivacyConfig config){
        // Privacy changes are passed straight to the manager and are not checked here.
        LIMOSDKManager.getInstance().setLIMOPrivacyConfig(config);
    }
}
