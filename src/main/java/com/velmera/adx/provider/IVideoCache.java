/*
 * Pluggable video cache: preLoad takes a key and url, getCacheUrl maps a url to a string.
 */
package com.velmera.adx.provider;

import android.content.Context;

public interface IVideoCache {

    void preLoad(Context context, String key, String url);

    String getCacheUrl(Context context, String url);
}
