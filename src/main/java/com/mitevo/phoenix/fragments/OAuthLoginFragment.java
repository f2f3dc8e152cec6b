/*
 * Runs an OAuth login inside a full-screen dialog. A webview loads the flavor's login page,
 * repeatedly injects a login script carrying the escaped username and password, and checks each
 * finished page for the flavor's expected cookies or its success URL. The page script reports back
 * through the JSCallback bridge, whose calls arrive on a webview background thread and are
 * forwarded through the handler or webView.post. Injections, timeouts and bridge forwards share
 * one Handler, which is cleared on each page start, page finish and delivery. The outcome gathers
 * in one OAuthResult and is handed to the ResultCallback by deliver or, failing that, by
 * onDestroy; configure must run after onViewCreated, since it uses the views and starts the first
 * load.
 */
package com.mitevo.phoenix.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.meeting.provider.OAuthFlavor;
import com.mitevo.phoenix.meeting.provider.model.OAuth;
import com.mitevo.phoenix.utils.ViewUtils;
import com.mitevo.phoenix.utils.cookies.Cookie;
import com.mitevo.phoenix.views.LoadingView;
import com.mitevo.phoenix.views.meeting.oauth.OAuthWebView;

import java.util.ArrayList;
import java.util.List;

import cookies.CookieChecker;
import logging.Logger;
import resources.R;

/**
 * Shows the OAuth login page in a webview, injects the login js and collects the resulting cookies
 *
 */

public class OAuthLoginFragment extends BaseDialogFragment {

    /**
     * True only when configure received a non-empty username and password; the page script reads
     * it through autoLogin(), and wrongCredentials reports are dropped while it is false.
     */
    private boolean autoLogin = false;
    /**
     * Shared queue for injections, the reveal timeout, the cookie finish and bridge forwards; it
     * uses the constructing thread's looper, and each removeCallbacksAndMessages(null) call clears
     * all of it at once.
     */
    private final Handler handler = new Handler();
    /**
     * Loaded by finishCookieCheck once the expected cookies have settled, replacing the login
     * page.
     */
    private String retryUrl;
    private OAuthFlavor oauthFlavor;

    private LoadingView loadingView;
    private View retryView;

    private OAuthWebView webView;
    private ViewGroup webContainer;
    /**
     * Loading request stored while loadingView does not exist yet; 0 means nothing is pending, and
     * onViewCreated replays it through showPendingLoading.
     */
    private int pendingVisibility;
    private long pendingDelay;

    /**
     * Set in onDestroy; loadUrlIfAllowed checks it so runnables still queued after destruction
     * load nothing.
     */
    private boolean destroyed = false;
    private ResultCallback resultCallback;
    /**
     * Becomes true when the expected cookies are present or the page script asks to hide after
     * choosing a lease; onPageFinished then schedules the final cookie check instead of injecting
     * again.
     */
    private boolean cookiesFound = false;
    private CookieChecker cookieChecker = new CookieChecker();
    /**
     * Cleared by finishCookieCheck, after which page finishes skip cookie collection and lease
     * reports are ignored; resetWebView sets it again.
     */
    private boolean loginPending = true;
    /**
     * Script URL built by configure from the flavor's template and the escaped credentials, loaded
     * by each injection.
     */
    private String jsCode;

    private int jsInjectionCount = 0;
    private int jsErrorCount = 0;
    private int pageLoadCount = 0;
    /**
     * Measured from construction; onDestroy logs the elapsed time.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Accumulates the outcome; resetWebView replaces it, so a callback receives only what the
     * current session gathered.
     */
    private OAuthResult result = new OAuthResult();

    /**
     * Cancels all queued work and hands the result to the callback, then clears the callback so
     * the later onDestroy does not report a second time.
     */
    private void deliver() {
        Logger.log("Deliver");
        handler.removeCallbacksAndMessages(null);
        if (resultCallback != null) {
            resultCallback.onResult(result);
            resultCallback = null;
        }
    }

    /**
     * Stores the cookies for the given url in the result and logs their names
     */
    private void collectCookies(String url) {
        OAuthResult.setCookies(result, cookieChecker.getCookies(url));
        OAuthResult.printCookies(result);
    }

    /**
     * Starts the session over on the UI thread: stops loading and queued work, discards the cookie
     * checker and result, restores both pending flags, clears the webview session and reloads the
     * flavor's login page.
     */
    private void resetWebView() {
        handler.removeCallbacksAndMessages(null);
        webView.stopLoading();

        cookieChecker = new CookieChecker();

        loginPending = true;
        cookiesFound = false;

        webView.clearSession();
        result = new OAuthResult();
        webView.loadUrl(oauthFlavor.getLoginURL());
    }

    public static OAuthLoginFragment newInstance() {

        Bundle args = new Bundle();
        OAuthLoginFragment fragment = new OAuthLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops the page, records both flags on the result and delivers it, ending the flow; used by
     * the page script's report and by a cancelled HTTP auth dialog.
     */
    private void reportWrongCredentials(boolean sessionExpired, boolean loginFailed) {
        webView.stopLoading();
        OAuthResult.setSessionExpired(result, sessionExpired);
        OAuthResult.setLoginFailedFlag(result, loginFailed);
        Logger.log("Wrong cred");
        deliver();
    }

    /**
     * Called from the JS bridge thread, so the reset itself is posted to the webview; the return
     * value tells buttonSeen that a reset replaced the normal reveal.
     */
    private boolean resetCookiesIfNeeded() {
        if (cookieChecker.shouldReset()) {
            Logger.log("Resetting cookies…");
            cookieChecker = new CookieChecker();
            webView.post(this::resetWebView);
            return true;
        }
        return false;
    }

    // Shows the given message on the loading view and makes the retry button visible
    private void showLoadingView(int visibility) {
        loadingView.showMessage(visibility);
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * Replays a request stored by setPendingLoading; a non-zero delay is applied through the
     * loading view's queue, otherwise it shows at once. Synchronized with the store in
     * setPendingLoading.
     */
    private synchronized void showPendingLoading() {
        if (pendingVisibility != 0) {
            if (pendingDelay != 0) {
                loadingView.postDelayed(this::showPendingView, pendingDelay);
            } else {
                showLoadingView(pendingVisibility);
            }
        }
    }

    private void showPendingView() {
        showLoadingView(pendingVisibility);
    }

    private void showLoadingDelayed(int visibility) {
        showLoadingView(visibility);
    }

    private void showLoadingNow(int visibility) {
        showLoadingView(visibility);
    }

    public void showLoading(int visibility) {
        setPendingLoading(visibility, 0);
    }

    /**
     * Before the views exist the request is only stored, a later call overwriting an earlier one;
     * afterwards it is posted to the loading view so it runs on the UI thread, delayed only when
     * delay is positive. showLoading passes 0, which posts without delay.
     */
    public void setPendingLoading(final int visibility, long delay) {
        if (loadingView != null) {
            if (delay > 0) {
                loadingView.postDelayed(() -> showLoadingDelayed(visibility), delay);
            } else {
                loadingView.post(() -> showLoadingNow(visibility));
            }
        } else {
            synchronized (this) {
                pendingDelay = delay;
                pendingVisibility = visibility;
            }
        }
    }

    @Override
    protected void applyDefaultStyle() {
        setStyle(0, R.style.Phoenix_Dialog_Fragment_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oauth_login, container, false);
    }

    /**
     * Runs its teardown once: logs the counters, hides the keyboard, hands the result to a
     * callback that deliver has not already consumed, clears queued work and destroys the webview.
     */
    @Override
    public void onDestroy() {
        if (!destroyed) {
            destroyed = true;
            Logger.log("Pause: pageloads [%d], injectionsjs [%d], injectionsjserror [%d], took [%d] ms.", pageLoadCount, jsInjectionCount, jsErrorCount, System.currentTimeMillis() - startTime);
            ViewUtils.hideKeyboardFromActivity(getContext());
            if (resultCallback != null) {
                resultCallback.onResult(result);
                resultCallback = null;
            }

            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Binds the views, starts the webview hidden and installs the JS bridge and client; no page
     * loads until configure is called.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        retryView = view.findViewById(R.id.retry);
        retryView.setOnClickListener(this::onRetryClicked);
        webContainer = view.findViewById(R.id.web_container);

        loadingView = view.findViewById(R.id.loader);
        loadingView.setCancelable(false);
        // Applies any loading request made before the loading view existed.
        showPendingLoading();

        // prepare webview and client and callback
        webView = view.findViewById(R.id.web_view);

        // The webview starts transparent, so the page can load and run the injected script while
        // hidden.
        setWebViewVisibleFrom("Init", false);

        // Bridge exposed to page scripts as JSCallback. Its methods run on a webview background
        // thread, so anything touching views or ending the flow is forwarded through webView.post
        // or the handler; pwdSet and userSet only set flags on the result.
        webView.addJavascriptInterface(new JsBridge() {
            @JavascriptInterface
            @Override
            public boolean autoLogin() {
                return OAuthLoginFragment.this.autoLogin;
            }

            @JavascriptInterface
            @Override
            public void wrongCredentials(boolean sessionExpired, boolean loginFailed) {
                // Credential failures end the flow only during auto login; otherwise the report is
                // dropped.
                if (!autoLogin) {
                    return;
                }
                webView.post(() -> this.reportFromJs(sessionExpired, loginFailed));
            }

            @JavascriptInterface
            @Override
            public void pwdSet() {
                Logger.log("Got pwd");
                OAuthResult.setPwdSet(result, true);
            }

            @JavascriptInterface
            @Override
            public void userSet() {
                Logger.log("Got user");
                OAuthResult.setUserSet(result, true);
            }

            @JavascriptInterface
            @Override
            public void showWebView(final boolean show) {
                // Posts only when the requested state differs; setWebViewVisibleFrom checks again
                // on the UI thread.
                if (show != isWebViewVisible()) {
                    handler.post(() -> this.showFromShowWebView(show));
                }
            }

            @JavascriptInterface
            @Override
            public void buttonSeen() {
                // When the cookie checker asks for a reset, the reset takes over; otherwise, if
                // the webview is hidden, all queued work, including remaining injections, is
                // cancelled before revealing it, so the script is not re-injected into a page now
                // shown.
                if (!resetCookiesIfNeeded()) {
                    if (!isWebViewVisible()) {
                        handler.removeCallbacksAndMessages(null);
                        handler.post(this::showFromButtonSeen);
                    }
                }
            }

            @JavascriptInterface
            @Override
            public void btnLongOrShortLoginLease(final boolean longLease, boolean hide) {
                // Ignored once the cookie check finished. With hide, marking cookiesFound makes
                // the next onPageFinished schedule finishCookieCheck even if the expected cookies
                // were not detected.
                if (loginPending) {
                    Logger.log("Setting cookie to longlive: %s", longLease);
                    OAuthResult.setCookieLease(result, longLease);
                    if (hide) {
                        cookiesFound = true;
                        webView.post(this::hideFromLoginLease);
                    }
                }
            }

            private void hideFromLoginLease() {
                setWebViewVisibleFrom("JSbtnLongOrShortLoginLease", false);
            }

            private void showFromButtonSeen() {
                setWebViewVisibleFrom("JSButtonSeen", true);
            }

            private void showFromShowWebView(boolean show) {
                setWebViewVisibleFrom("JSShowWebView[" + show + "]", show);
            }

            private void reportFromJs(boolean sessionExpired, boolean loginFailed) {
                reportWrongCredentials(sessionExpired, loginFailed);
            }
        }, "JSCallback");

        // Drives the flow from page events: each start clears queued work, and each finish either
        // schedules the cookie finish, delivers success, or schedules script injection.
        webView.setWebViewClient(new WebViewClient() {
            // Last credentials entered in the HTTP auth dialog, used to prefill it on the next
            // challenge.
            private String username;
            private String password;

            /**
             * Callback for okay, proceeds the auth request with username and password
             */
            private void proceedAuth(HttpAuthHandler handler, String username, String password) {
                this.username = username;
                this.password = password;
                handler.proceed(username, password);
            }

            /**
             * Callback to cancel auth
             */
            private void cancelAuth(HttpAuthHandler handler) {
                handler.cancel();
                reportWrongCredentials(true, true);
            }

            /**
             * Loads the url unless the fragment was destroyed
             */
            private void loadUrlIfAllowed(String url) {
                if (destroyed) {
                    Logger.log("Wont load anything…");
                    return;
                }
                webView.loadUrl(url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Logger.log("Loading url finished: %s", url);
                pageLoadCount++;

                // Clears injections and timeouts left from the previous page before deciding what
                // to queue for this one.
                handler.removeCallbacksAndMessages(null);

                // While login is pending and the cookies are not yet confirmed, each finished
                // page's cookies are collected and compared with the flavor's expected set.
                if (loginPending) {
                    if (!cookiesFound) {
                        collectCookies(url);

                        if (cookieChecker.hasCookies(oauthFlavor.getExpectedCookies())) {
                            Logger.log("Found expected cookies...");
                            cookiesFound = true;
                        }
                    }

                    if (cookiesFound) {
                        // Waits 3000 ms before finalizing, then collects the cookies again; the
                        // return skips injection and the success check for this page.
                        handler.postDelayed(() -> this.finishCookieCheck(url), 3000);
                        return;
                    }
                }

                Logger.log("Url: %s", url);

                // Prefix match: any URL beginning with the success URL counts, and is stored as
                // the success URL before delivering.
                if (url.startsWith(oauthFlavor.getOAuthSuccessUrl())) {
                    OAuthResult.setSuccessUrl(result, url);
                    webView.stopLoading();
                    Logger.log("deliver Success");
                    deliver();
                    return;
                }

                // Queues 30 injections of the login script and 30 of the error script, at 0, 1500,
                // 3000 up to 43500 ms after this page finished; a page start or delivery cancels
                // the rest.
                postRepeated(1500, 30, this::injectJs);
                postRepeated(1500, 30, this::onJsError);

                // Unless cleared first, this reveals the webview 6000 ms after the page finished.
                handler.postDelayed(this::onHandlerTimeout, 6000);

                super.onPageFinished(view, url);
            }

            private void onHandlerTimeout() {
                setWebViewVisibleFrom("Handler", true);
            }

            // Shows the app's password dialog prefilled with the last entered credentials;
            // confirming proceeds and remembers them, cancelling ends the flow as wrong
            // credentials with both flags true.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                DialogFactory.Companion.showBrowserPasswordDialog(OAuthLoginFragment.this.getChildFragmentManager(), requireContext(), host, username, password, (username, password) -> this.proceedAuth(handler, username, password), () -> this.cancelAuth(handler));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log("Loading url start: %s", url);
                super.onPageStarted(view, url, favicon);
                if (url.startsWith(oauthFlavor.getOAuthSuccessUrl())) {
                    setWebViewVisibleFrom("Page start", false);
                }
                // Cancels work queued for the previous page, so its injections do not run into the
                // one now loading; a load of the success URL also hides the webview above.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                String url = request.getUrl().toString();
                Logger.log("Loading url error: %s", url);

                // Failures of subresources are only logged; just main-frame failures can end the
                // flow.
                if (!request.isForMainFrame()) {
                    Logger.log("Request not failed for main frame ...[%s]", url);
                    return;
                }

                // A main-frame failure on the success URL is not treated as an error; any other
                // marks the result as an error and delivers it. getErrorCode and getDescription
                // are API 23 methods, hence the version check for the detailed log.
                if (!url.startsWith(oauthFlavor.getOAuthSuccessUrl())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Logger.log("Got error for url [%s], Code [%d], Description [%s]", url, error.getErrorCode(), error.getDescription());
                    } else {
                        Logger.log("Got error for url [%s], Error [%s]", url, error);
                    }
                    OAuthResult.setError(result, true);
                    Logger.log("Deliver error");
                    deliver();
                } else {
                    Logger.log("Not an error, received oauth success url.");
                }
            }

            // Each injection loads the script URL through loadUrlIfAllowed and is counted for the
            // destroy log.
            private void injectJs() {
                jsInjectionCount++;
                loadUrlIfAllowed(jsCode);
                Logger.log("Injected js...");
            }

            private void onJsError() {
                jsErrorCount++;
                loadUrlIfAllowed(oauthFlavor.getJsErrorCode());
                Logger.log("Injected js error...");
            }

            // Final step of the cookie phase: collects cookies once more after the wait, stops
            // treating pages as login pages, loads the retry URL and hides the webview.
            private void finishCookieCheck(String url) {
                collectCookies(url);

                loginPending = false;
                webView.stopLoading();
                loadUrlIfAllowed(retryUrl);

                setWebViewVisibleFrom("Cookie finish", false);
            }
        });
    }

    /**
     * Must be called after onViewCreated: it touches the loading view and webview and starts the
     * first load of the login page.
     */
    public void configure(String retryUrl, String username, String password, OAuthFlavor oauthFlavor, OAuth oauth) {
        this.oauthFlavor = oauthFlavor;

        this.autoLogin = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
        this.retryUrl = retryUrl;

        // Credentials are escaped before being formatted into the flavor's script template, so
        // they can sit inside a javascript string literal.
        jsCode = String.format(oauthFlavor.getJsCode(), escapeJsString(username), escapeJsString(password));

        loadingView.setBackgroundColor(Color.BLACK);

        if (oauthFlavor.getDesktopAgent() != null) {
            webView.setUserAgent(oauthFlavor.getDesktopAgent());
        }

        // Unexpired stored cookies are seeded into the checker before the first load; the lease
        // becomes true only when the stored lease equals this exact constant. Without seeded
        // cookies the lease keeps its default of true.
        if (oauth != null && oauth.getCookies() != null && !oauth.hasCookieExpired()) {
            cookieChecker.addCookies(oauth.getCookies());
            OAuthResult.setCookieLease(result, oauth.getCookieLease() == 7689600000L);
        }

        webView.loadUrl(oauthFlavor.getLoginURL());
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Dismissing removes the dialog; onDestroy then hands the current result to any callback still
     * registered.
     */
    private void onRetryClicked(View view) {
        dismiss();
    }

    @Override
    protected float getWidthRatio() {
        return -1;
    }

    @Override
    protected float getHeightRatio() {
        return -1;
    }

    /**
     * Applies a change only when it differs from the current state, logging the requesting source
     * either way.
     */
    private void setWebViewVisibleFrom(String from, boolean visible) {
        boolean isShowing = isWebViewVisible();
        if (visible == isShowing) {
            Logger.log("Webview [%s] from [%s] [IGNORED]", visible ? "Visible" : "Invisible", from);
            return;
        }
        Logger.log("Webview [%s] from [%s]", visible ? "Visible" : "Invisible", from);
        setWebViewVisible(visible);
    }

    /**
     * Hides by alpha rather than view visibility, so the webview keeps its layout and keeps
     * loading; the container's background and focus blocking follow, keeping a hidden page from
     * taking focus.
     */
    private void setWebViewVisible(boolean visible) {
        if (visible) {
            webView.setAlpha(1f);
            webContainer.setBackgroundColor(Color.WHITE);
            webContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            webView.setAlpha(0f);
            webContainer.setBackgroundColor(Color.TRANSPARENT);
            webContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * setWebViewVisible sets alpha to exactly 1 or 0, so the exact comparison matches what it set.
     */
    private boolean isWebViewVisible() {
        return webView.getAlpha() == 1f;
    }

    /**
     * Encodes every character other than ASCII letters and digits as a \\uXXXX escape,
     * so the value can be placed inside a javascript string literal
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                escaped.append(c);
            } else {
                escaped.append(String.format("\\u%04x", (int) c));
            }
        }
        return escaped.toString();
    }

    /**
     * Posts the same runnable the given number of times, at 0, delay, 2·delay and so on; with 1500
     * and 30 the last runs at 43500 ms. All share the handler, so one removeCallbacksAndMessages
     * cancels the whole series.
     */
    private void postRepeated(long delay, int times, Runnable runnable) {
        for (int i = 0; i < times; i++) {
            handler.postDelayed(runnable, delay * i);
        }
    }

    private interface JsBridge {
        @JavascriptInterface
        boolean autoLogin();

        @JavascriptInterface
        void wrongCredentials(boolean sessionExpired, boolean loginFailed);

        @JavascriptInterface
        void pwdSet();

        @JavascriptInterface
        void userSet();

        @JavascriptInterface
        void showWebView(boolean show);

        @JavascriptInterface
        void buttonSeen();

        @JavascriptInterface
        void btnLongOrShortLoginLease(boolean longLease, boolean hide);
    }

    /**
     * Called at most once per registration, from deliver or onDestroy.
     */
    public interface ResultCallback {
        void onResult(OAuthResult result);
    }

    /**
     * Outcome handed to ResultCallback; the flow writes it only through the package-private static
     * setters, and cookieLease defaults to true.
     */
    public static class OAuthResult {
        private boolean sessionExpired, loginFailed, error;
        private String successUrl;
        private boolean cookieLease = true;
        private boolean userSet, pwdSet;
        /**
         * Raw list replaced wholesale by setCookies; dumpCookies and getCookies treat its elements
         * as Cookie.
         */
        private List cookies = new ArrayList();

        /**
         * Logs the cookie names with a comma after each, e.g. two cookies a and b give "a,b,".
         */
        private void dumpCookies() {
            StringBuilder cookiesString = new StringBuilder();
            for (Cookie cookie : (List<Cookie>) cookies) {
                cookiesString.append(cookie.getName());
                cookiesString.append(",");
            }

            Logger.log("Cookies: %s", cookiesString);
        }

        public List<Cookie> getCookies() {
            return cookies;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public boolean isCookieLease() {
            return cookieLease;
        }

        static void setCookies(OAuthResult target, List cookies) {
            target.cookies = cookies;
        }

        static void setCookieLease(OAuthResult target, boolean cookieLease) {
            target.cookieLease = cookieLease;
        }

        static void setError(OAuthResult target, boolean error) {
            target.error = error;
        }

        static void setPwdSet(OAuthResult target, boolean pwdSet) {
            target.pwdSet = pwdSet;
        }

        static void setSuccessUrl(OAuthResult target, String successUrl) {
            target.successUrl = successUrl;
        }

        static void setUserSet(OAuthResult target, boolean userSet) {
            target.userSet = userSet;
        }

        static void setLoginFailedFlag(OAuthResult target, boolean loginFailed) {
            target.loginFailed = loginFailed;
        }

        static void setSessionExpired(OAuthResult target, boolean sessionExpired) {
            target.sessionExpired = sessionExpired;
        }

        static void printCookies(OAuthResult target) {
            target.dumpCookies();
        }
    }
}
