/*
 * Contract to preload a video URL with headers and map it to the URL to play.
 */
package com.velmera.adx.util.media;

public interface IVideoCache {
    void preLoad(String url, String headers);
    String getCacheUrl(String url);
}
