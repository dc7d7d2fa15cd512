package com.velmera.adx.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of the adx pages: tells its controller when a page starts and stops loading and
 * when the page closes its window.
 */
public class GWebView extends WebView {

    public interface WebControler {
        void onClose();

        void onRefresh(boolean loading);
    }

    private WebControler controler;

    public GWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (controler != null) controler.onRefresh(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (controler != null) controler.onRefresh(false);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                if (controler != null) controler.onClose();
            }
        });
    }

    public void setControler(WebControler controler) {
        this.controler = controler;
    }

    public void setContent(String url) {
        loadUrl(url);
    }

    public void destroyWebView() {
        controler = null;
        stopLoading();
        removeAllViews();
        destroy();
    }
}
