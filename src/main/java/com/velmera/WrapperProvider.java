/*
 * Hands out ReflectUtils.ReflectInvoker objects for a target object and class name through one
 * replaceable static provider. getWrapper creates a default provider if none is set. setInstance
 * installs another provider whose wrap is used instead, and reset clears it so the next call
 * builds a default again.
 */
package com.velmera;

public class WrapperProvider {

    private static WrapperProvider instance;

    @Deprecated
    public static void setInstance(WrapperProvider wp) {
        instance = wp;
    }

    public static ReflectUtils.ReflectInvoker getWrapper(Object instance, String className) {
        if (WrapperProvider.instance == null) {
            WrapperProvider.instance = new WrapperProvider();
        }
        return WrapperProvider.instance.wrap(instance, className);
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Every call builds a new ReflectInvoker; nothing is cached between calls.
     */
    public ReflectUtils.ReflectInvoker wrap(Object instance, String className) {
        if (WrapperProvider.instance == null) {
            WrapperProvider.instance = new WrapperProvider();
        }
        return new ReflectUtils.ReflectInvoker(instance, className);
    }
}
