/*
 * Loads the adapter class of the module registered as active under a fixed key and logs whether a
 * class came back. It reports each distinct version at most once per process by remembering
 * reported versions in a static list.
 */
package com.velmera;

import android.content.Context;

import com.velmera.core.shell.manager.AdxDexModuleManager;
import com.velmera.media.Logger;
import com.velmera.utils.VelmeraReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdxDexLoader {

    /**
     * Shared by all calls and never cleared, so a version is reported only the first time it is
     * seen, whether or not its class loaded.
     */
    private static List<String> reportedVersions = new ArrayList<>();

    public static Class<?> loadAdxAdapter(Context context) {
        // Only the module stored under "velmera_adx" is used; if there is none, null is returned.
        AdapterConfig activeModule = AdxDexModuleManager.activeModules.get("velmera_adx");
        if (activeModule == null) return null;

        try {
            Class aClass = ModuleLoader.loadModuleClass(context,activeModule.getModuleName(),activeModule.getVersion(),activeModule.getClassName());
            Logger.iInner("AdxDexSdk", "Adx Adapter "+activeModule.getVersion()+" Status "+(aClass!=null));
            if(!reportedVersions.contains(activeModule.getVersion())){
                reportedVersions.add(activeModule.getVersion());
                VelmeraReportUtils.adDexStateReport(Map.of("version",activeModule.getVersion()),null);
            }
            return aClass;
        }catch (Throwable e){
            Logger.iInner("AdxDexSdk", "Adx Adapter Error "+e.getMessage());
        }
        return null;


    }


}
