package com.velmera.adx.provider;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Image loader provider interface
public interface IImageLoader {
    /**
     * Load image with placeholder resource ID and callback
     */
    void loadImage(ImageView imageView, String imageUrl, int placeholderResId, LoadListener listener);

    /**
     * Load image with callback only (no placeholder)
     */
    void loadImage(ImageView imageView, String imageUrl, LoadListener listener);

    /**
     * Load image with placeholder resource ID
     */
    void loadImage(ImageView imageView, String imageUrl, int placeholderResId);

    /**
     * Load image without placeholder
     */
    void loadImage(ImageView imageView, String imageUrl);

    /**
     * Callback interface for image loading result
     */
    interface LoadListener {
        /**
         * Called when image loads successfully
         * @param bitmap The loaded bitmap image
         */
        void onSuccess(Bitmap bitmap);

        /**
         * Called when image fails to load
         */
        void onError(String error);
    }
}
