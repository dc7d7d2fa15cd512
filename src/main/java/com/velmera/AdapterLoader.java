/*
 * Creates adapter implementations by reflection from class names and lists adapter platform names
 * found in the app's dex. create looks up a cached constructor first. On a miss it loads the class
 * and delegates to instantiate, which fetches the constructor that takes a Logger, caches it and
 * builds the instance. Every failure is printed and turned into a null result.
 */
package com.velmera;

import android.content.Context;

import com.velmera.media.Logger;

import dalvik.system.DexFile;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterLoader {

    private static final String TAG = "AdapterRequest";
    /**
     * Shared by all callers and keyed by implementation class name; the concurrent map allows
     * lookups from several threads.
     */
    private static final Map<String, Constructor<?>> constructorCache = new ConcurrentHashMap<>();

    public static <T> T create(Logger logger, Class<T> interfaceType, String implClassName, Object... params) {
        try {
            // After the first successful constructor lookup for a name, later calls skip
            // Class.forName and reflection lookup.
            Constructor constructor = constructorCache.get(implClassName);
            if (constructor == null) {
                Class<?> implClass = Class.forName(implClassName);
                return instantiate(logger, interfaceType, implClassName, implClass, params);
            } else {
                return interfaceType.cast(constructor.newInstance(params));
            }
        } catch (Throwable t) {
            System.err.print(t.getMessage());
        }
        return null;
    }

    public static <T> T instantiate(Logger logger, Class<T> interfaceType, String implClassName, Class<?> implClass, Object... params) {
        Constructor<?> constructor = null;
        try {
            // Only a constructor declared with one Logger parameter is looked up, and it is made
            // accessible so a non-public constructor works too.
            constructor = implClass.getDeclaredConstructor(Logger.class);
            constructor.setAccessible(true);
            // The constructor is cached before newInstance runs, so it stays cached even if that
            // instantiation fails.
            constructorCache.put(implClassName, constructor);
            return interfaceType.cast(constructor.newInstance(params));
        } catch (Throwable t) {
            System.err.print(t.getMessage());
            return null;
        }
    }

    /**
     * packageName 中获取所有的平台
     */
    public List<String> getPlatforms(Context context, Logger logger, String packagePath, String classPrefix) {
        List<String> list = new ArrayList<>();
        DexFile df = null;
        try {
            df = new DexFile(context.getPackageCodePath());
            Enumeration<String> enumeration = df.entries();
            while (enumeration.hasMoreElements()) {
                String className = enumeration.nextElement();
                // With packagePath "a.b." and classPrefix "Adapter", the class "a.b.FooAdapter"
                // yields "Foo". replace removes every occurrence, not just the leading one.
                if (className.startsWith(packagePath) && className.contains(classPrefix)) {
                    list.add(className.replace(packagePath, "").replace(classPrefix, ""));
                }
            }
            df.close();
        } catch (Throwable e) {
            // On any failure the names collected so far are still returned.
            logger.eLog(TAG, "getCurrentPlatForm error: packageName platform not find");
        }
        return list;
    }

}
