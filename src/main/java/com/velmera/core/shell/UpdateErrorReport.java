package com.velmera.core.shell;

import com.velmera.media.VelmeraError;

class UpdateErrorReport implements VelmeraError {
    final Throwable throwable;

    public UpdateErrorReport(AdxSdkManager adxSdkManager, Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public int getCode() {
        return -6300;
    }

    @Override
    public String getMessage() {
        return "Sdk Update Error " + throwable.getMessage();
    }
}
