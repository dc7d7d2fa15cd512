package com.velmera.sdk;

/**
 * Marker for the host's controllers handed to the SDK through
 * {@link VelmeraInitConfig.Builder#addCustomController(ICustomControl)}.
 */
public interface ICustomControl {
}
