/*
 * Shared base for adapter parameter objects. The constructor fetches the SDK core once, through
 * VelmeraSdk and the application held by VelmeraSdkConfiguration. The init-config, debug and
 * controller getters then query that core again on each call instead of caching answers.
 * Subclasses override request-specific values such as local extras.
 */
package com.velmera.impl.params;

import com.velmera.media.adapter.params.VelmeraAdapterParams;
import com.velmera.sdk.AdCustomController;
import com.velmera.sdk.VelmeraCustomController;
import com.velmera.sdk.VelmeraInitConfig;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.sdk.VelmeraSdkCore;

import java.util.Map;

public abstract class VelmeraAdapterParamsBaseImpl implements VelmeraAdapterParams {


    private final VelmeraSdkCore velmeraSdkCore;


    public VelmeraAdapterParamsBaseImpl() {
        velmeraSdkCore = VelmeraSdk.getInstance(VelmeraSdkConfiguration.getApplication()).getVelmeraCore();
    }

    @Override
    public Map<String, Object> getLocalExtraParameters() {
        // Default is null, so callers must handle a missing map; the app-open params override it
        // with their constructor's map.
        return null;
    }


    @Override
    public VelmeraInitConfig getInitExtraParameters() {
        return velmeraSdkCore.getInitConfig();
    }


    @Override
    public boolean debugMode() {
        return velmeraSdkCore.isDebugMode();
    }


    @Override
    public VelmeraCustomController getCustomController() {

        // Null when there is no init config or its controller is not an VelmeraCustomController.
        if (velmeraSdkCore.getInitConfig() != null && velmeraSdkCore.getInitConfig().getCustomController() instanceof VelmeraCustomController) {
            return (VelmeraCustomController) velmeraSdkCore.getInitConfig().getCustomController();
        }
        return null;

    }


    @Override
    public AdCustomController getOverseasCustomController() {
        // Mirrors the check above but for AdCustomController; a missing init config yields null.
        if (velmeraSdkCore.getInitConfig() != null && velmeraSdkCore.getInitConfig().getCustomController() instanceof AdCustomController) {
            return (AdCustomController) velmeraSdkCore.getInitConfig().getCustomController();
        }
        return null;
    }
}
