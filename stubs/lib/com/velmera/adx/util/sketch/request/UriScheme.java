/*
 * Stand-in for the relocated third-party image loader's UriScheme (com.velmera.adx.util.sketch),
 * which no registry serves: the kinds of image addresses SketchImageView takes.
 */
package com.velmera.adx.util.sketch.request;

public enum UriScheme {
    NET,
    FILE,
    CONTENT,
    ASSET;

    public static UriScheme of(String uri) {
        if (uri.startsWith("http://") || uri.startsWith("https://")) return NET;
        if (uri.startsWith("content://")) return CONTENT;
        if (uri.startsWith("asset://")) return ASSET;
        return FILE;
    }
}
