/*
 * WebView for the OAuth login that starts from a wiped session. Construction runs clearSession and
 * then enables JavaScript and third-party cookies. clearSession removes cookies, web storage,
 * history, form data and cache, and clears localStorage through a javascript: URL. Every load,
 * including that script, goes through the overridden loadUrl, which logs each URL except those
 * containing "document.getElementById". setUserAgent changes the agent used for later loads.
 */
package com.mitevo.phoenix.views.meeting.oauth;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import logging.Logger;

/**
 * Web view used for the OAuth login.
 */
public class OAuthWebView extends WebView {

    /**
     * Holds the user agent string that the settings reported at the end of configuration.
     * setUserAgent does not update it.
     */
    private String userAgent;

    public OAuthWebView(Context content, AttributeSet attributes) {
        super(content, attributes);

        configureWebView();
    }

    private void configureWebView() {
        clearSession();

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        this.userAgent = settings.getUserAgentString();
    }


    public void clearSession() {
        CookieManager.getInstance().removeAllCookies(null);

        WebStorage.getInstance().deleteAllData();

        // DOM storage is switched on here, so every call to clearSession leaves it enabled, which
        // localStorage needs.
        getSettings().setDomStorageEnabled(true);

        clearHistory();
        clearFormData();
        clearCache(true);

        // This goes through the overridden loadUrl below, and since it has no
        // "document.getElementById", it is logged.
        loadUrl("javascript:localStorage.clear()");
    }

    @Override
    public void loadUrl(String url) {
        //  Skip logging injected scripts
        if (!url.contains("document.getElementById")) {
            // The filter is a plain substring test on the whole URL, so any page URL containing
            // that text is also not logged.
            Logger.info("Loading url: [%s]", url);
        }

        super.loadUrl(url);
    }

    public void setUserAgent(String userAgent) {
        Logger.debug("ENABLE UA: [%s]", userAgent);
        // Applies to later page loads; a page already loaded is not reloaded.
        getSettings().setUserAgentString(userAgent);
    }
}
