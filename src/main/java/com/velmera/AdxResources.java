package com.velmera;

import com.velmera.sdk.VelmeraSdkConfiguration;

import java.io.File;

/**
 * The files the adx module leaves behind while it is fetched.
 */
public class AdxResources {

    /**
     * Deletes the downloaded module archives that are still waiting in the temp folder.
     */
    public static void clearCache() {
        File[] files = LoaderHelper.getTempFile(VelmeraSdkConfiguration.getApplication(), "").listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
