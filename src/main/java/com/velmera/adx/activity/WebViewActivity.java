/*
 * Shows a URL in a full-screen GWebView under a TitleView bar. The URL comes from the data URI's
 * "url" query parameter or from the "url" extra, and an empty one finishes the activity. The title
 * bar's close button walks back through web history before closing and its refresh button reloads,
 * while the web view's controller closes the screen and drives the title's refresh indicator.
 */
package com.velmera.adx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velmera.adx.util.Dips;
import com.velmera.adx.view.TitleView;
import com.velmera.adx.view.webview.GWebView;

public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    private GWebView webView;
    private LinearLayout container;
    /**
     * Generated once when the class loads, so every instance in the process shares the same id.
     */
    private static final int ID_WEB_TITLE = View.generateViewId();


    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Needed so callers can pass a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.setLayoutParams(layoutParams);
        setContentView(container);

        webView = new GWebView(this);

        String url;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // When a data URI is present the extra is ignored, so a URI without a url query parameter
        // ends in finish even if the extra is set.
        if (uri != null) {
            url = uri.getQueryParameter(EXTRA_URL);
        } else {
            url = intent.getStringExtra(EXTRA_URL);
        }
        if (TextUtils.isEmpty(url)) {
            // The web view already exists at this point, so onDestroy still runs its cleanup after
            // this finish.
            this.finish();
            return;
        }

        final TitleView titleView = new TitleView(this);
        titleView.setId(ID_WEB_TITLE);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Dips.asIntPixels(50.0F)
        );
        titleView.setLayoutParams(titleParams);
        titleView.setListener(new TitleView.TitleViewListener() {
            @Override
            public void closeClick() {
                // Each tap pops one history entry; the activity finishes only once there is no
                // history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void refreshClick() {
                webView.reload();
            }
        });
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setControler(new GWebView.WebControler() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onRefresh(boolean loading) {
                if (loading) {
                    titleView.startRefresh();
                } else {
                    titleView.stopRefresh();
                }
            }
        });
        webView.setContent(url);
        webView.setLayoutParams(layoutParams1);
        container.addView(titleView);
        container.addView(webView);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is detached from the layout, then destroyed, before super.onDestroy;
            // nulling the field makes a repeated call do nothing.
            container.removeView(webView);
            webView.destroyWebView();
            webView = null;
        }
        super.onDestroy();
    }

}
