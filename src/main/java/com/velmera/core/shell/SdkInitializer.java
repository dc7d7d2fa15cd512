/*
 * Runs the one-time module setup that AdxSdkManager.start launches on its own thread: local
 * installation first, then activation of every registered module.
 */
package com.velmera.core.shell;

import com.velmera.core.shell.manager.AdxDexLocalInstaller;
import com.velmera.core.shell.manager.AdxDexModuleManager;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.Logger;
import com.velmera.utils.VelmeraReportUtils;

class SdkInitializer {
    /**
     * Any exception ends the sequence, so activation is skipped when installation throws; the
     * failure is logged and reported with the dex-load error code, carrying the exception's
     * message.
     */
    public static void init() {
        try {
            Logger.dInner(AdxSdkManager.TAG, "Init Start");
            AdxDexLocalInstaller.init();
            AdxDexModuleManager.activateAll();
            Logger.dInner(AdxSdkManager.TAG, "Init End");
        } catch (final Exception e) {
            Logger.eInner(AdxSdkManager.TAG, "Init Error: " + e.getMessage());

            VelmeraReportUtils.adDexReport(new VelmeraError() {
                @Override
                public int getCode() {
                    return VelmeraAdapterError.ERROR_CODE_AD_DEX_LOAD;
                }

                @Override
                public String getMessage() {
                    return e.getMessage();
                }
            });
        }
    }
}
