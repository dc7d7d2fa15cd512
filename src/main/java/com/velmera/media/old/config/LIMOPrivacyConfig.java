package com.velmera.media.old.config;

/**
 * The app's privacy choices handed to the legacy API; LIMOSDKManager keeps it as given.
 */
public class LIMOPrivacyConfig {
}
