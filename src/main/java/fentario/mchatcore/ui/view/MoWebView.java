package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * WebView that keeps every page inside the app and reports its page events to one MoWebClient.
 * The client's onPageStarted may hand back another URL; the page is then loaded from that URL
 * instead (used to append the user parameters to every page).
 */
public class MoWebView extends WebView {
    private static final String TAG = "MoWebView";

    private MoWebClient mMoWebClient = null;

    /**
     * URL this view switched to because onPageStarted asked for it. Its own start is not rewritten
     * again, so a client that changes a URL on every pass cannot loop.
     */
    private String mRewrittenUrl = null;

    public MoWebView(Context context) {
        super(context);
        init();
    }

    public MoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWebViewClient(mWebViewClient);
        setWebChromeClient(mWebChromeClient);
    }

    public void setWebClient(MoWebClient client) {
        mMoWebClient = client;
    }

    /**
     * Pages come from the network when it is up and from the cache, even if stale, when it is not.
     */
    public void initCacheMode(Activity activity) {
        WebSettings settings = getSettings();
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        if (NetworkStateManager.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        getSettings().setBuiltInZoomControls(enabled);
        // The zoom buttons would cover the page; pinch zoom stays.
        getSettings().setDisplayZoomControls(false);
    }

    public void setDomStorageEnabled(boolean enabled) {
        getSettings().setDomStorageEnabled(enabled);
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mMoWebClient == null) {
                return;
            }
            if (url != null && url.equals(mRewrittenUrl)) {
                // This is the page loaded for the client's own answer; it is reported but kept.
                mRewrittenUrl = null;
                mMoWebClient.onPageStarted(MoWebView.this, url, favicon);
                return;
            }
            String targetUrl = mMoWebClient.onPageStarted(MoWebView.this, url, favicon);
            if (!Util.isNullOrEmpty(targetUrl) && !targetUrl.equals(url)) {
                MoLog.d(TAG, "onPageStarted load " + targetUrl + " instead of " + url);
                mRewrittenUrl = targetUrl;
                view.stopLoading();
                view.loadUrl(targetUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mMoWebClient != null) {
                return mMoWebClient.shouldOverrideUrlLoading(MoWebView.this, url);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mMoWebClient != null) {
                mMoWebClient.onPageFinished(MoWebView.this, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Newer systems call this form only for the main page, so a failed image does not
            // replace the whole page with the error view.
            if (mMoWebClient != null) {
                mMoWebClient.onReceivedError(MoWebView.this, errorCode, description, failingUrl);
            }
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mMoWebClient != null) {
                mMoWebClient.onReceivedTitle(MoWebView.this, title);
            }
        }
    };

    /**
     * Page events of a MoWebView. onPageStarted returns the URL the page should really be loaded
     * from (the same URL to keep it); the title is optional.
     */
    public static abstract class MoWebClient {
        public void onReceivedTitle(MoWebView view, String title) {
        }

        public abstract String onPageStarted(MoWebView view, String url, Bitmap favicon);

        public abstract boolean shouldOverrideUrlLoading(MoWebView view, String url);

        public abstract void onPageFinished(MoWebView view, String url);

        public abstract void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl);
    }
}
