/*
 * Installs an adapter module that ships as an asset zip, or, when the asset is absent, hands the
 * same module's metadata to AdxDexModuleManager.registerModule so it can be fetched later. init
 * takes the application from VelmeraSdkConfiguration and runs installLocalDex, which does nothing
 * once an install has succeeded in this process. ensureBundledInstalled compares the stored
 * non-dynamic record for the module with the bundled version: on a match it reuses the existing
 * dex files, and otherwise it removes stale records and files, installs the zip and saves a new
 * record. Any failure is logged and reported and leaves the flag unset, so a later init tries
 * again.
 */
package com.velmera.core.shell.manager;

import android.content.Context;

import com.velmera.AdapterConfig;
import com.velmera.AdException;
import com.velmera.AssetFileManager;
import com.velmera.LoaderHelper;
import com.velmera.ModuleDatabase;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.Logger;
import com.velmera.media.model.config.VelmeraAdxDexData;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AdxDexLocalInstaller {

    private static final String ZIP_NAME = "velmera_adx_2.0.13.zip";
    private static final String VERSION = "2.0.13";
    private static final String DOWNLOAD_URL = "https://cdn.dexhost.example/sdk/adx/" + ZIP_NAME;
    private static final String MD5 = "7d9f35770deebc84d6409b1f0463002e";
    private static final String MODULE_NAME = "velmera_adx";
    private static final String CLASS_NAME = "com.velmera.platform.adapters.LMPlatformAdapter";

    /**
     * Set only after ensureBundledInstalled returns normally and never on the missing-asset path,
     * so each init without the asset registers the module again; the flag is not synchronized.
     */
    private static boolean initialized = false;

    public static void init() {
        installLocalDex(VelmeraSdkConfiguration.getApplication());
    }

    private static void installLocalDex(Context context) {
        if (initialized) {
            return;
        }

        boolean exist = AssetFileManager.assetExists(context, ZIP_NAME);
        // With no bundled zip, the constants are passed to the module manager as a registration
        // request carrying the download URL.
        if (!exist) {
            registerBundledModule();
            return;
        }

        try {
            ensureBundledInstalled(context);
            initialized = true;
        } catch (final Throwable e) {
            Logger.iInner("AdxDexSdk", "Local Def Error: " + e.getMessage());
            // The anonymous error captures e, so the reported message always matches the logged
            // one.
            VelmeraReportUtils.adDexReport(new VelmeraError() {
                @Override
                public int getCode() {
                    return VelmeraAdapterError.ERROR_CODE_AD_DEX_LOAD;
                }

                @Override
                public String getMessage() {
                    return "Local Def Error " + " " + e.getMessage();
                }
            });
        }
    }

    private static void registerBundledModule() {
        VelmeraAdxDexData data = new VelmeraAdxDexData();
        data.version = VERSION;
        data.downloadUrl = DOWNLOAD_URL;
        data.md5 = MD5;
        data.className = CLASS_NAME;
        data.moduleName = MODULE_NAME;
        AdxDexModuleManager.registerModule(data);
    }

    private static void ensureBundledInstalled(Context context) throws AdException, IOException {
        // Both flags start true, so with no stored record the zip is installed and a record is
        // saved.
        boolean needInstall = true;
        boolean needSave = true;
        AdapterConfig current = ModuleDatabase.getInstance(context).findNonDynamicModule(MODULE_NAME);
        if (current != null) {
            // Same version: the record is kept, and only the dex files are loaded; a
            // FileNotFoundException leaves needInstall true so the files are reinstalled from the
            // asset without saving the record again.
            if (current.getVersion().equals(VERSION)) {
                needSave = false;
                try {
                    LoaderHelper.loadDexFiles(context, current.getModuleName(), current.getVersion());
                    needInstall = false;
                    Logger.iInner("AdxDexSdk", "Local Def " + current.getVersion());
                } catch (FileNotFoundException fileNotFoundException) {
                    // dex files are missing, reinstall them from the assets below
                }
            } else {
                // Different version: the old record and its files are removed, and so is any
                // record already holding the bundled name and version, so the record saved below
                // is the only one for it.
                ModuleDatabase.getInstance(context).deleteModule(current.getId());
                LoaderHelper.deleteDexFiles(context, current.getModuleName(), current.getVersion());

                AdapterConfig bundled = ModuleDatabase.getInstance(context)
                        .findModuleByNameAndVersion(MODULE_NAME, VERSION);
                if (bundled != null) {
                    ModuleDatabase.getInstance(context).deleteModule(bundled.getId());
                    LoaderHelper.deleteDexFiles(context, bundled.getModuleName(), bundled.getVersion());
                }
            }
        }


        if (needInstall) {
            File localFile = LoaderHelper.getTempFile(context, ZIP_NAME);
            // The asset is copied to a temp file with the "700" argument, then installed with the
            // bundled MD5.
            AssetFileManager.copyAssetToFile(context, ZIP_NAME, localFile, "700");
            LoaderHelper.installZip(context, localFile, MODULE_NAME, VERSION, MD5, true);
            Logger.iInner("AdxDexSdk", "Local Def " + VERSION);
        }

        if (needSave) {
            int major = 0;
            int minor = 0;
            int patch = 0;
            try {
                // "2.0.13" splits into 2, 0 and 13; if parsing fails the method returns after
                // installing, so no record exists and the next init installs again.
                String[] versionParts = VERSION.split("\\.");
                major = Integer.parseInt(versionParts[0]);
                minor = Integer.parseInt(versionParts[1]);
                patch = Integer.parseInt(versionParts[2]);
            } catch (Exception e) {
                Logger.iInner("AdxDexSdk", "Local Def Split Error " + e.getMessage());
                return;
            }
            // Saved with state 0, no download URL and false in the third position, unlike
            // registerModule's records, which pass true there.
            AdapterConfig config = new AdapterConfig(
                    MODULE_NAME, VERSION, false, null, MD5, CLASS_NAME, 0, major, minor, patch);
            ModuleDatabase.getInstance(context).saveModule(config);
        }
    }
}
