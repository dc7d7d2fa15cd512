/*
 * Loads classes from plugin dex files through DexClassLoaders cached per module and version, so
 * repeated requests reuse one loader. loadModule checks its arguments and delegates to
 * loadModuleClass, which resolves plugin info through LoaderHelper, builds or reuses a loader, and
 * retries once with a new loader when the class is missing. Both loadModuleClass and clearCache
 * lock on the class, so cache creation and clearing never interleave.
 */
package com.velmera;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleLoader {

    /**
     * Created lazily under the class lock and set back to null by clearCache; keys are moduleName
     * followed directly by version.
     */
    private static volatile Map<String, DexClassLoader> loaderCache;

    public static void loadModule(Context context, String moduleName, String version, String className)
            throws ClassNotFoundException {

        // TextUtils.isEmpty rejects both a null and an empty module name; calling loadModuleClass
        // directly skips this check.
        if (context == null || TextUtils.isEmpty(moduleName)) {
            throw new NullPointerException("context or moduleName is null");
        }

        loadModuleClass(context, moduleName, version, className);

    }

    public static synchronized Class<?> loadModuleClass(Context context,
                                                        String moduleName,
                                                        String version,
                                                        String className) throws ClassNotFoundException {

        PluginInfo pluginInfo = LoaderHelper.resolvePlugin(context, moduleName, version, className);

        if (loaderCache == null) {
            loaderCache = new ConcurrentHashMap<>();
        }
        DexClassLoader loader;
        if (loaderCache.get(moduleName + version) == null) {
            File dexOutDir = LoaderHelper.getOptimizedDir(context);
            // No native library search path is given, and the app's class loader is the parent, so
            // classes it already has are found there first.
            loader = new DexClassLoader(pluginInfo.file.getAbsolutePath(),
                    dexOutDir.getAbsolutePath(),
                    null,
                    context.getClassLoader());
            loaderCache.put(moduleName + version, loader);
        } else {
            loader = loaderCache.get(moduleName + version);
        }
        try {
            return loader.loadClass(pluginInfo.version);
        } catch (ClassNotFoundException e) {
            // Cached loader may be stale: rebuild it and retry once
            File dexOutDir = LoaderHelper.getOptimizedDir(context);
            // The new loader replaces the cached one, and a second ClassNotFoundException
            // propagates to the caller.
            loaderCache.put(moduleName + version,
                    loader = new DexClassLoader(pluginInfo.file.getAbsolutePath(),
                            dexOutDir.getAbsolutePath(),
                            null,
                            context.getClassLoader()));
            return loader.loadClass(pluginInfo.version);
        }
    }

    public static synchronized void clearCache() {
        if (loaderCache != null) {
            loaderCache.clear();
            loaderCache = null;
        }
    }


}
