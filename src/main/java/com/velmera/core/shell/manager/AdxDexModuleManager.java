/*
 * Keeps records of adapter modules in ModuleDatabase, downloads their dex files, loads them, and
 * tracks which one is loaded. registerModule inserts or replaces a record from incoming metadata,
 * and needsUpdate compares an offered version with the active module, or else the first stored
 * one. activateAll and activateModules try the first record in a list: they download its files if
 * needed, load it through ModuleLoader and cache it in activeModules. If that fails they drop it
 * and move on to the next record; if it succeeds they delete the other dynamic records. Records
 * move to state 1 once their files are present and to state 4 once loaded, and deletions run later
 * on the IO executor.
 */
package com.velmera.core.shell.manager;

import android.app.Application;
import android.text.TextUtils;

import com.velmera.AdapterConfig;
import com.velmera.LoaderHelper;
import com.velmera.ModuleDatabase;
import com.velmera.ModuleLoader;
import com.velmera.StringUtils;
import com.velmera.common.utils.ThreadUtils;
import com.velmera.core.shell.AdxSdkManager;
import com.velmera.core.shell.http.Downloader;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.Logger;
import com.velmera.media.model.config.VelmeraAdxDexData;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.VelmeraReportUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdxDexModuleManager {


    /**
     * activateModules stores entries under the module name, while needsUpdate reads it with
     * whatever key its caller passes as adapterClass.
     */
    public static final Map<String, AdapterConfig> activeModules = new ConcurrentHashMap<>();


    public static void registerModule(VelmeraAdxDexData data) {
        if (data == null) {
            return;
        }

        try {
            AdapterConfig config;
            // Metadata without a module name or version is ignored and nothing is saved.
            if (TextUtils.isEmpty(data.moduleName)) {
                return;
            }

            if (TextUtils.isEmpty(data.version)) {
                return;
            }

            AdapterConfig current = ModuleDatabase.getInstance(VelmeraSdkConfiguration.getApplication())
                    .findModuleByNameAndVersion(data.moduleName, data.version);
            if (current == null) {
                // New record with state 0. A version such as "1.2" throws here and is caught by
                // the outer catch, which logs a Save Error and saves nothing.
                String[] versionParts = data.version.split("\\.");
                int major = Integer.parseInt(versionParts[0]);
                int minor = Integer.parseInt(versionParts[1]);
                int patch = Integer.parseInt(versionParts[2]);
                config = new AdapterConfig(
                        data.moduleName, data.version, true, data.downloadUrl, data.md5, data.className,
                        0, major, minor, patch);
            } else if (current.getState() == 4) {
                // state 4 marks a module that is already active
                return;
            } else if (StringUtils.equalsNonEmpty(current.getDownloadUrl(), data.downloadUrl)) {
                // When StringUtils.equalsNonEmpty matches the stored and incoming URLs, the record
                // is already current.
                return;
            } else {
                // Otherwise the record is replaced in place: the new config reuses the stored id
                // and resets the state to 0.
                int major = 0;
                int minor = 0;
                int patch = 0;
                try {
                    String[] versionParts = data.version.split("\\.");
                    major = Integer.parseInt(versionParts[0]);
                    minor = Integer.parseInt(versionParts[1]);
                    patch = Integer.parseInt(versionParts[2]);
                } catch (Exception e) {
                    Logger.iInner("AdxDexSdk", "Version Split Error " + data.version + " " + e.getMessage());
                    return;
                }
                config = new AdapterConfig(
                        data.moduleName, data.version, true, data.downloadUrl, data.md5, data.className,
                        0, major, minor, patch);
                config.setId(current.getId());
            }
            ModuleDatabase.getInstance(VelmeraSdkConfiguration.getApplication()).saveModule(config);
            Logger.iInner("AdxDexSdk", "Save Success " + data.version);
        } catch (Throwable throwable) {
            Logger.iInner("AdxDexSdk", "Save Error " + data.version + " " + throwable.getMessage());
        }
    }


    public static boolean needsUpdate(String adapterClass, String adapterVersion) {
        AdapterConfig current = activeModules.get(adapterClass);
        // With no active entry, the first stored record is used, and an empty store always reports
        // that an update is needed.
        if (current == null) {
            List<AdapterConfig> all = ModuleDatabase.getInstance(VelmeraSdkConfiguration.getApplication()).getAllModules();
            if (all == null || all.isEmpty()) {
                return true;
            }
            current = all.get(0);
        }

        if (current != null) {
            try {
                // Equal version strings mean no update. Otherwise the parts are compared
                // numerically: against stored 2.0.13, "2.1.0" gives minor 1 > 0 and returns true,
                // while "2.0.9" gives patch 9 < 13 and returns false. A version that fails to
                // parse, such as "2.0" or null, returns false.
                if (TextUtils.equals(current.getVersion(), adapterVersion)) {
                    return false;
                }
                String[] newParts = adapterVersion.split("\\.");
                int major = Integer.parseInt(newParts[0]);
                int minor = Integer.parseInt(newParts[1]);
                int patch = Integer.parseInt(newParts[2]);

                if (major > current.getMajor()) {
                    return true;
                } else if (major == current.getMajor()) {
                    if (minor > current.getMinor()) {
                        return true;
                    } else if (minor == current.getMinor()) {
                        return patch > current.getPatch();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    public static void activateAll() {
        // The order returned by getAllModules decides which module is tried first.
        List<AdapterConfig> all = ModuleDatabase.getInstance(VelmeraSdkConfiguration.getApplication()).getAllModules();
        activateModules(all);
    }


    /**
     * Each call handles only the head of the list and removes entries from the caller's list as it
     * recurses, so the depth is at most the list size.
     */
    public static void activateModules(final List<AdapterConfig> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        AdapterConfig target = list.get(0);

        try {
            AdapterConfig cache = activeModules.get(target.getModuleName());
            // Nothing is done when the same version is already active under this name.
            // downloadModule never throws, so activation is attempted even after a failed
            // download, and activateModule then returns false.
            if (cache == null || !TextUtils.equals(target.getVersion(), cache.getVersion())) {
                Logger.iInner("AdxDexSdk", "Ready DownLoad " + describeModule(target));
                downloadModule(target);
                Logger.iInner("AdxDexSdk", "Ready Active " + describeModule(target));
                if (activateModule(target)) {
                    activeModules.put(target.getModuleName(), target);
                    AdxSdkManager.getInstance().notifySuccess();
                }
            } else {
                Logger.iInner("AdxDexSdk", "Ready Already " + describeModule(target));
            }
        } catch (Exception e) {
            Logger.iInner("AdxDexSdk", "Ready Active Error " + e.getMessage());
        }

        // The cache is read again so that both a fresh activation and an already active module
        // count as success.
        AdapterConfig cache = activeModules.get(target.getModuleName());
        if (cache == null) {
            // activation failed: drop this module and try the next one
            list.remove(target);
            deleteModule(target);
            activateModules(list);
        } else {
            for (AdapterConfig item : list) {
                // On success, every other dynamic record is deleted and non-dynamic ones are kept.
                // The ids are compared with intValue because getId returns an object, not a
                // primitive.
                if (item.isDynamic() && (cache.getId().intValue() != item.getId().intValue())) {
                    deleteModule(item);
                }
            }
        }
    }


    /**
     * After ModuleLoader loads the class, state 4 is saved, so registerModule will not overwrite
     * this record. Any Throwable notifies failure, reports ERROR_CODE_AD_DEX_ACTIVE and returns
     * false.
     */
    private static boolean activateModule(AdapterConfig config) {
        try {
            Application application = VelmeraSdkConfiguration.getApplication();
            ModuleLoader.loadModule(application, config.getModuleName(), config.getVersion(), config.getClassName());
            config.setState(4);
            ModuleDatabase.getInstance(application).saveModule(config);
            Logger.iInner("AdxDexSdk", "Active Success " + describeModule(config));
            return true;
        } catch (final Throwable e) {
            Logger.iInner("AdxDexSdk", "Active " + config.getVersion() + " Error " + e.getMessage());
            AdxSdkManager.getInstance().notifyFailure();
            VelmeraReportUtils.adDexReport(new VelmeraError() {
                @Override
                public int getCode() {
                    return VelmeraAdapterError.ERROR_CODE_AD_DEX_ACTIVE;
                }

                @Override
                public String getMessage() {
                    return "Active " + config.getVersion() + " Error " + e.getMessage();
                }
            });
        }
        return false;
    }


    private static void deleteModule(final AdapterConfig config) {
        // Runs later on the IO executor, so the record may still exist when activateModules
        // returns. Non-dynamic records and their files are never removed, and for dynamic ones the
        // dex files go before the record.
        ThreadUtils.getIoExecutor().execute(() -> {
            try {
                Application application = VelmeraSdkConfiguration.getApplication();
                if (!config.isDynamic()) {
                    Logger.iInner("AdxDexSdk", "Native Module Not Delete. " + describeModule(config));
                } else {
                    LoaderHelper.deleteDexFiles(application, config.getModuleName(), config.getVersion());
                    ModuleDatabase.getInstance(application).deleteModule(config.getId());
                    Logger.iInner("AdxDexSdk", "Dex Delete Success " + describeModule(config));
                }
            } catch (Throwable throwable) {
                Logger.iInner("AdxDexSdk", "Dex Delete Success " + throwable.getMessage());
            }
        });
    }


    private static void downloadModule(AdapterConfig config) {
        try {
            Application application = VelmeraSdkConfiguration.getApplication();
            File dexFile = LoaderHelper.getDexFile(application, config.getModuleName(), config.getVersion());
            // Existing dex files are reused without any network access; the record only moves to
            // state 1.
            if (dexFile.exists()) {
                Logger.iInner("AdxDexSdk", "Download Files Already Exist  " + describeModule(config));
                config.setState(1);
                ModuleDatabase.getInstance(application).saveModule(config);
            } else if (!TextUtils.isEmpty(config.getDownloadUrl()) && config.isDynamic()) {
                // A random name keeps temp zips from different downloads apart. After a successful
                // download the zip is installed with the record's MD5 and the record moves to
                // state 1.
                File zipFile = LoaderHelper.getTempFile(application, UUID.randomUUID().toString() + ".zip");
                boolean downloadSuccessful = Downloader.download(config.getDownloadUrl(), zipFile);
                if (!downloadSuccessful) {
                    Logger.iInner("AdxDexSdk", "Download Fail " + describeModule(config));
                } else {
                    LoaderHelper.installDex(application, zipFile, config.getModuleName(), config.getVersion(), config.getMd5());
                    config.setState(1);
                    ModuleDatabase.getInstance(application).saveModule(config);
                    Logger.iInner("AdxDexSdk", "Download Success. " + describeModule(config));
                }

            } else {
                // A missing URL or a non-dynamic record without files leaves the state unchanged,
                // so activation will then fail.
                Logger.iInner("AdxDexSdk", "DownLoadUrl Null " + describeModule(config));
            }
        } catch (final Throwable e) {
            // Errors are logged and reported with ERROR_CODE_AD_DEX_DOWNLOAD and never thrown to
            // the caller.
            Logger.iInner("AdxDexSdk", "DownLoad +" + config.getVersion() + "+ Error " + e.getMessage());
            VelmeraReportUtils.adDexReport(new VelmeraError() {
                @Override
                public int getCode() {
                    return VelmeraAdapterError.ERROR_CODE_AD_DEX_DOWNLOAD;
                }

                @Override
                public String getMessage() {
                    return "DownLoad +" + config.getVersion() + "+ Error " + e.getMessage();
                }
            });
        }
    }


    private static String describeModule(AdapterConfig config) {
        return "Name: " + config.getModuleName() + ", Version: " + config.getVersion();
    }
}
