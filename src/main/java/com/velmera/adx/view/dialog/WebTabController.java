/*
 * Runs a three-tab strip over one WebView from views and URLs handed in by the caller. It hides
 * tabs, selects the first tab and restyles the same way as DownloadDialogView. The constructor
 * stores everything and calls initTabs at once, so the tabs and WebView must already be non-null;
 * the underlines are null-checked. A tab counts as empty when its URL is empty or it is already
 * gone. The WebView is hidden only when all three tabs are gone.
 */
package com.velmera.adx.view.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmera.adx.util.StringUtils;

public class WebTabController {

    private final TextView tab1;
    private final TextView tab2;
    private final TextView tab3;
    private final View underline1;
    private final View underline2;
    private final View underline3;

    private final WebView webView;

    /**
     * The click lambdas read these fields on each tap, so a tab loads whatever its field holds at
     * that moment.
     */
    private String url1;
    private String url2;
    private String url3;

    public WebTabController(TextView tab1, View underline1,
                            TextView tab2, View underline2,
                            TextView tab3, View underline3,
                            WebView webView,
                            String url1, String url2, String url3) {
        this.tab1 = tab1;
        this.underline1 = underline1;
        this.tab2 = tab2;
        this.underline2 = underline2;
        this.tab3 = tab3;
        this.underline3 = underline3;
        this.webView = webView;
        this.url1 = url1;
        this.url2 = url2;
        this.url3 = url3;

        initTabs();
    }

    private void initTabs() {
        hideEmptyTabs();
        // 初始化选中第一个可见tab
        TextView firstVisibleTab = getFirstVisibleTab();
        String firstUrl = getFirstVisibleTabUrl();

        if (firstVisibleTab != null) {
            selectTab(firstVisibleTab, getUnderlineByTab(firstVisibleTab), firstUrl);
        }

        setTabClickListeners();
    }

    private void hideEmptyTabs() {
        if (StringUtils.isEmpty(url1)) tab1.setVisibility(View.GONE);
        if (StringUtils.isEmpty(url2)) tab2.setVisibility(View.GONE);
        // Visibility is read back afterwards, so a tab the caller had already set GONE also counts
        // as empty.
        if (StringUtils.isEmpty(url3)) tab3.setVisibility(View.GONE);

        // 如果全部隐藏，隐藏webview
        if (tab1.getVisibility() == View.GONE && tab2.getVisibility() == View.GONE && tab3.getVisibility() == View.GONE) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans in the same order as getFirstVisibleTabUrl, so the two return a matching tab and URL.
     */
    private TextView getFirstVisibleTab() {
        if (tab1.getVisibility() == View.VISIBLE) return tab1;
        if (tab2.getVisibility() == View.VISIBLE) return tab2;
        if (tab3.getVisibility() == View.VISIBLE) return tab3;
        return null;
    }

    private String getFirstVisibleTabUrl() {
        if (tab1.getVisibility() == View.VISIBLE) return url1;
        if (tab2.getVisibility() == View.VISIBLE) return url2;
        if (tab3.getVisibility() == View.VISIBLE) return url3;
        return null;
    }

    /**
     * Compares by reference and returns null for a view that is not one of the three tabs.
     */
    private View getUnderlineByTab(TextView tab) {
        if (tab == tab1) return underline1;
        if (tab == tab2) return underline2;
        if (tab == tab3) return underline3;
        return null;
    }

    private void setTabClickListeners() {
        if (tab1.getVisibility() == View.VISIBLE) {
            tab1.setOnClickListener(v -> selectTab(tab1, underline1, url1));
        }
        if (tab2.getVisibility() == View.VISIBLE) {
            tab2.setOnClickListener(v -> selectTab(tab2, underline2, url2));
        }
        if (tab3.getVisibility() == View.VISIBLE) {
            tab3.setOnClickListener(v -> selectTab(tab3, underline3, url3));
        }
    }

    private void selectTab(TextView selectedTab, View underline, String url) {
        resetTabStyle();

        // Black marks the selection; resetTabStyle's dark grey matches DownloadDialogView.
        selectedTab.setTextColor(Color.BLACK);
        selectedTab.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        if (underline != null) underline.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Restyles all three tabs, gone ones included, so none of the tab fields may be null.
     */
    private void resetTabStyle() {
        tab1.setTextColor(Color.DKGRAY);
        tab1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tab2.setTextColor(Color.DKGRAY);
        tab2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tab3.setTextColor(Color.DKGRAY);
        tab3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        if (underline1 != null) underline1.setVisibility(View.GONE);
        if (underline2 != null) underline2.setVisibility(View.GONE);
        if (underline3 != null) underline3.setVisibility(View.GONE);
    }
}
