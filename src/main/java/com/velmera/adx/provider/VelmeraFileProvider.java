package com.velmera.adx.provider;

import androidx.core.content.FileProvider;

/**
 * FileProvider subclass used by the Velmera SDK.
 */
public class VelmeraFileProvider extends FileProvider {
    // This class is intentionally empty.
    // FileProvider's functionality is implemented by the parent class.
}
