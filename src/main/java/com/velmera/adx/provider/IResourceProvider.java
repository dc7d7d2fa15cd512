package com.velmera.adx.provider;

import android.content.Context;

/**
 * Resource provider interface for SDK resource access.
 *
 * This interface allows the SDK to look up its resources by name.
 *
 * Usage:
 * - Implement this interface and register it with AdxProviderManager
 * - The implementation should use context.getPackageName() + ".R" to get the correct R class
 * - Return 0 if resource is not found
 */
public interface IResourceProvider {

    /**
     * Get layout resource ID by name.
     *
     * @param context Context
     * @param layoutName Layout name (without R.layout. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getLayoutId(Context context, String layoutName);

    /**
     * Get drawable resource ID by name.
     *
     * @param context Context
     * @param drawableName Drawable name (without R.drawable. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getDrawableId(Context context, String drawableName);

    /**
     * Get id resource ID by name.
     *
     * @param context Context
     * @param idName ID name (without R.id. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getId(Context context, String idName);

    /**
     * Get color resource ID by name.
     *
     * @param context Context
     * @param colorName Color name (without R.color. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getColorId(Context context, String colorName);

    /**
     * Get string resource ID by name.
     *
     * @param context Context
     * @param stringName String name (without R.string. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getStringId(Context context, String stringName);

    /**
     * Get dimen resource ID by name.
     *
     * @param context Context
     * @param dimenName Dimen name (without R.dimen. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getDimenId(Context context, String dimenName);

    /**
     * Get style resource ID by name.
     *
     * @param context Context
     * @param styleName Style name (without R.style. prefix)
     * @return Resource ID, or 0 if not found
     */
    int getStyleId(Context context, String styleName);

    /**
     * Get styleable int array by name.
     * Used for custom view styleable attributes.
     *
     * @param context Context
     * @param styleableName Styleable name (without R.styleable. prefix)
     * @return Int array, or empty array if not found
     */
    int[] getStyleable(Context context, String styleableName);

    /**
     * Get styleable item index by name.
     * Used for custom view styleable attribute indices.
     *
     * @param context Context
     * @param styleName Styleable item name (without R.styleable. prefix)
     * @return Index, or 0 if not found
     */
    int getStyleableId(Context context, String styleName);
}
