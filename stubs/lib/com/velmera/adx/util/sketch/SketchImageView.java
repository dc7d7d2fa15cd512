/*
 * Stand-in for the relocated third-party image loader's ImageView (com.velmera.adx.util.sketch),
 * which no registry serves. displayImage loads the image off the main thread (http(s) with
 * HttpURLConnection, content:// through the ContentResolver, asset:// from the assets, else a
 * file path), decodes it and shows it; a failed load can be retried by a click when asked to.
 */
package com.velmera.adx.util.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velmera.adx.util.sketch.request.UriScheme;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SketchImageView extends ImageView {

    private boolean showImageFrom;
    private boolean showDownloadProgress;
    private boolean clickRetryOnPauseDownload;
    private boolean clickRetryOnFailed;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called before each load with the kind of address; subclasses set their options here. */
    public void onDisplay(UriScheme uriScheme) {
    }

    public void setShowImageFrom(boolean showImageFrom) {
        this.showImageFrom = showImageFrom;
    }

    public void setShowDownloadProgress(boolean showDownloadProgress) {
        this.showDownloadProgress = showDownloadProgress;
    }

    public void setClickRetryOnPauseDownload(boolean clickRetryOnPauseDownload) {
        this.clickRetryOnPauseDownload = clickRetryOnPauseDownload;
    }

    public void setClickRetryOnFailed(boolean clickRetryOnFailed) {
        this.clickRetryOnFailed = clickRetryOnFailed;
    }

    public void displayImage(String uri) {
        UriScheme scheme = UriScheme.of(uri);
        onDisplay(scheme);
        setOnClickListener(null);
        if (showDownloadProgress) setImageAlpha(128);
        // Each call starts its own thread and decodes the whole image at full size, with no memory
        // or disk cache, whereas the real image loader caches decoded images and samples them down
        // to fit the view.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = open(scheme, uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap loaded = bitmap;
            post(() -> {
                setImageAlpha(255);
                if (loaded != null) {
                    setImageBitmap(loaded);
                    if (showImageFrom) setContentDescription(scheme.name());
                } else if (clickRetryOnFailed || clickRetryOnPauseDownload) {
                    setOnClickListener(v -> displayImage(uri));
                }
            });
        }, "sketch-load").start();
    }

    private InputStream open(UriScheme scheme, String uri) throws Exception {
        switch (scheme) {
            case NET:
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                return connection.getInputStream();
            case CONTENT:
                return getContext().getContentResolver().openInputStream(Uri.parse(uri));
            case ASSET:
                return getContext().getAssets().open(uri.substring("asset://".length()));
            default:
                return new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
    }
}
