package com.velmera.adx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmera.adx.provider.AdxProviderManager;

/**
 * The adx views' resources by name, through AdxProviderManager (the host's IResourceProvider, or
 * the app's own resources).
 */
public class ResUtils {

    public static int getDrawableId(Context context, String name) {
        return AdxProviderManager.getInstance().getDrawableId(context, name);
    }

    public static int getId(Context context, String name) {
        return AdxProviderManager.getInstance().getId(context, name);
    }

    public static View inflate(Context context, String layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(AdxProviderManager.getInstance().getLayoutId(context, layout), root, attachToRoot);
    }
}
