/*
 * Wraps a failure from AdxSdkManager.update as a VelmeraError with the dex-update code, so it
 * travels the same report path as load errors.
 */
package com.velmera.core.shell;

import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;

class UpdateErrorReport implements VelmeraError {
    final Throwable throwable;

    public UpdateErrorReport(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public int getCode() {
        return VelmeraAdapterError.ERROR_CODE_AD_DEX_UPDATE;
    }

    @Override
    public String getMessage() {
        return "Sdk Update Error " + throwable.getMessage();
    }
}
