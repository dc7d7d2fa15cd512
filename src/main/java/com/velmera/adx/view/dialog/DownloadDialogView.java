/*
 * Inflates and wires the download prompt layout: a title line, up to three URL-backed tabs, one
 * WebView for the selected tab's page, and download and cancel buttons. Callers build it, set the
 * title and call initTabs with the three URLs. They then place the root view in their own dialog
 * and attach handlers to the buttons. Selecting a tab restyles all three tabs and loads that tab's
 * URL into the shared WebView.
 */
package com.velmera.adx.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velmera.sdk.R;

public class DownloadDialogView {

    private View rootView;
    private TextView dialogTitle, tab1, tab2, tab3;
    private View tabContainer, tabUnderline1, tabUnderline2, tabUnderline3;
    private WebView webView;
    private Button btnConfirm, btnCancel;

    public DownloadDialogView(Context context) {
        // Inflated with no parent, so the root's layout_ attributes are ignored and the hosting
        // window's layout sets its size.
        rootView = LayoutInflater.from(context).inflate(R.layout.lm_dialog_custom_webview, null);

        dialogTitle = rootView.findViewById(R.id.dialog_title);
        webView = rootView.findViewById(R.id.webview);
        tabContainer = rootView.findViewById(R.id.tab_container);
        tab1 = rootView.findViewById(R.id.tab1);
        tab2 = rootView.findViewById(R.id.tab2);
        tab3 = rootView.findViewById(R.id.tab3);

        tabUnderline1 = rootView.findViewById(R.id.tab_underline1);
        tabUnderline2 = rootView.findViewById(R.id.tab_underline2);
        tabUnderline3 = rootView.findViewById(R.id.tab_underline3);

        btnConfirm = rootView.findViewById(R.id.btn_download);
        btnCancel = rootView.findViewById(R.id.btn_cancel);

        initWebView();
    }

    private void selectTab(TextView tab, View underline, String url) {
        resetTabsStyle();

        tab.setTextColor(Color.BLACK);
        tab.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        underline.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(url)) {
            // 自动补全 http
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    private void resetTabsStyle() {
        tabUnderline1.setVisibility(View.GONE);
        tabUnderline2.setVisibility(View.GONE);
        tabUnderline3.setVisibility(View.GONE);

        resetTabStyle(tab1);
        resetTabStyle(tab2);
        resetTabStyle(tab3);
    }

    private void resetTabStyle(TextView tab) {
        // Null-checked because findViewById returns null when the layout lacks the id.
        if (tab != null) {
            tab.setTextColor(Color.DKGRAY);
            tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);

        // 安全配置
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        // These setters exist only from the guarded API levels onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages may load http resources inside https pages, and this WebView accepts
            // third-party cookies.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !url.startsWith("http://") && !url.startsWith("https://");
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public Button getConfirmButton() {
        return btnConfirm;
    }

    public Button getCancelButton() {
        return btnCancel;
    }

    public void setTitle(String title) {
        dialogTitle.setText(title);
    }

    /**
     * authorityUrl feeds tab1, privacyPolicyUrl feeds tab2 and appMsgUrl feeds tab3. If all three are empty, the tab bar and WebView are hidden, leaving only
     * the prompt and buttons.
     */
    public void initTabs(String authorityUrl, String privacyPolicyUrl, String appMsgUrl) {
        // In this case the tabs get no click handlers and no page loads.
        if (TextUtils.isEmpty(authorityUrl) && TextUtils.isEmpty(privacyPolicyUrl) && TextUtils.isEmpty(appMsgUrl)) {
            tabContainer.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            return;
        }

        tabContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(authorityUrl)) {
            tab1.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            tab2.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(appMsgUrl)) {
            tab3.setVisibility(View.GONE);
        }

        // The first tab still visible, checked in the order tab1, tab2, tab3, is selected. For
        // example, an empty authorityUrl with a set privacyPolicyUrl hides tab1 and loads the
        // privacy page at once.
        if (tab1.getVisibility() == View.VISIBLE) {
            selectTab(tab1, tabUnderline1, authorityUrl);
        } else if (tab2.getVisibility() == View.VISIBLE) {
            selectTab(tab2, tabUnderline2, privacyPolicyUrl);
        } else if (tab3.getVisibility() == View.VISIBLE) {
            selectTab(tab3, tabUnderline3, appMsgUrl);
        }

        // Only visible tabs get handlers, and each lambda carries its own URL.
        if (tab1.getVisibility() == View.VISIBLE) {
            tab1.setOnClickListener(v -> selectTab(tab1, tabUnderline1, authorityUrl));
        }
        if (tab2.getVisibility() == View.VISIBLE) {
            tab2.setOnClickListener(v -> selectTab(tab2, tabUnderline2, privacyPolicyUrl));
        }
        if (tab3.getVisibility() == View.VISIBLE) {
            tab3.setOnClickListener(v -> selectTab(tab3, tabUnderline3, appMsgUrl));
        }
    }

}
