package com.velmera;

import com.velmera.core.shell.manager.AdxDexModuleManager;

/**
 * The loaded state of the adx module.
 */
public class AdxRuntime {

    /**
     * Forgets the active modules and their class loaders; the next activation loads them again.
     */
    public static void reset() {
        AdxDexModuleManager.activeModules.clear();
        ModuleLoader.clearCache();
    }
}
