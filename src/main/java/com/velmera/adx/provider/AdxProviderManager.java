/*
 * Process-wide registry for the host app's image loader, video cache, motion sensor and resource
 * provider, reached through a lazily created singleton. init sets all four at once, the setters
 * replace single ones, and the getters return whatever was last set, including null. The
 * name-based resource lookups ask the resource provider first and fall back to the app's own
 * resources only when no provider is set.
 */
package com.velmera.adx.provider;

import android.content.Context;

/**
 * Holds the providers injected by the host app.
 */
public class AdxProviderManager {

    /**
     * All provider fields start null and stay so until init or a setter assigns them.
     */
    private IVideoCache iVideoCache;
    private IImageLoader mImageLoader;
    private IMotionSensor mMotionSensor;
    private IResourceProvider mResourceProvider;

    /**
     * volatile so that a thread seeing a non-null value in the double-checked getInstance also
     * sees the fully constructed instance.
     */
    private static volatile AdxProviderManager sInstance = null;

    private AdxProviderManager() {
    }

    public static AdxProviderManager getInstance() {
        if (sInstance == null) {
            synchronized (AdxProviderManager.class) {
                // This second check under the lock stops two threads that both saw null from
                // creating two instances.
                if (sInstance == null) {
                    sInstance = new AdxProviderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Any null argument overwrites an earlier provider with null; for the resource provider that
     * switches lookups back to the getIdentifier fallback.
     */
    public void init(IImageLoader imageLoader, IVideoCache iVideoCache, IMotionSensor motionSensor, IResourceProvider resourceProvider) {
        this.iVideoCache = iVideoCache;
        this.mImageLoader = imageLoader;
        this.mMotionSensor = motionSensor;
        this.mResourceProvider = resourceProvider;
    }

    public IImageLoader getImageLoader() {
        return mImageLoader;
    }

    public IVideoCache getIVideoCache() {
        return iVideoCache;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public IMotionSensor getMotionSensor() {
        return mMotionSensor;
    }

    public void setMotionSensor(IMotionSensor motionSensor) {
        this.mMotionSensor = motionSensor;
    }

    public IResourceProvider getResourceProvider() {
        return mResourceProvider;
    }

    public void setResourceProvider(IResourceProvider resourceProvider) {
        this.mResourceProvider = resourceProvider;
    }

    // ==================== Resource Access Methods ====================

    /**
     * Get layout resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getLayoutId(Context context, String layoutName) {
        // A provider result is returned as is, even 0; getIdentifier is not tried as a second
        // chance.
        if (mResourceProvider != null) {
            return mResourceProvider.getLayoutId(context, layoutName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * Get drawable resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getDrawableId(Context context, String drawableName) {
        // getIdentifier returns 0 when no drawable of that name exists in the context's package,
        // the same value a provider uses for not found.
        if (mResourceProvider != null) {
            return mResourceProvider.getDrawableId(context, drawableName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * Get id resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getId(Context context, String idName) {
        if (mResourceProvider != null) {
            return mResourceProvider.getId(context, idName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Get color resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getColorId(Context context, String colorName) {
        // The result is the color's resource id, not a color value; it still has to be resolved
        // through Resources.
        if (mResourceProvider != null) {
            return mResourceProvider.getColorId(context, colorName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    /**
     * Get string resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getStringId(Context context, String stringName) {
        if (mResourceProvider != null) {
            return mResourceProvider.getStringId(context, stringName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    /**
     * Get dimen resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getDimenId(Context context, String dimenName) {
        if (mResourceProvider != null) {
            return mResourceProvider.getDimenId(context, dimenName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    /**
     * Get style resource ID by name.
     * Uses IResourceProvider if available, otherwise falls back to Resources.getIdentifier().
     */
    public int getStyleId(Context context, String styleName) {
        if (mResourceProvider != null) {
            return mResourceProvider.getStyleId(context, styleName);
        }
        // Fallback to default implementation
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    /**
     * Get styleable int array by name.
     * Uses IResourceProvider if available, otherwise falls back to reflection.
     */
    public int[] getStyleable(Context context, String styleableName) {
        // Both styleable fallbacks read static fields of the generated R$styleable class of the
        // context's package by reflection.
        if (mResourceProvider != null) {
            return mResourceProvider.getStyleable(context, styleableName);
        }
        // Fallback to default implementation
        try {
            // For example, package com.example looks up the class com.example.R$styleable.
            Class<?> styleableClass = Class.forName(context.getPackageName() + ".R$styleable");
            // The field is static, so get takes null; a field that is not an int array makes the
            // cast throw, which the catch below also handles.
            return (int[]) styleableClass.getField(styleableName).get(null);
        } catch (Exception e) {
            // Any failure, from a missing class or field to an access error, yields an empty array
            // rather than null.
            return new int[0];
        }
    }

    /**
     * Get styleable item index by name.
     * Uses IResourceProvider if available, otherwise falls back to reflection.
     */
    public int getStyleableId(Context context, String styleName) {
        if (mResourceProvider != null) {
            return mResourceProvider.getStyleableId(context, styleName);
        }
        // Fallback to default implementation
        try {
            Class<?> styleableClass = Class.forName(context.getPackageName() + ".R$styleable");
            // getInt reads the attribute's index within its styleable array, so the first
            // attribute of a styleable reads as 0.
            return styleableClass.getField(styleName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
