/*
 * Shows a terms-and-conditions page in the inherited web view, loading the URL from the
 * WEB_VIEW_URL extra with parameters appended by URLCombineUtil. The installed client keeps every
 * followed link in the same view and appends the parameters again as each page starts. It posts
 * ON_WEBVIEW_PAGE_FINISHED to this activity 700 ms after a page finishes, and switches to the
 * inherited error layout on a load error.
 */
package fentario.mchatcore.ui.activity;

import android.graphics.Bitmap;
import android.view.View;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.view.MoWebView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.URLCombineUtil;

public class PublicGroupTAndCWebViewActivity extends WebViewBaseActivity implements ITaskHandler {

    private static final String TAG = "PublicGroupTAndCWebViewActivity";

    public static final String WEB_VIEW_URL = "WEB_VIEW_URL";

    private static final int ON_WEBVIEW_PAGE_FINISHED = 8192;

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Terms & Conditions");

    }

    /**
     * Does nothing when the base class provides no mWebView. The client is installed before
     * loadUrl, so the first page already goes through it.
     */
    @Override
    protected void initContent() {
        if (mWebView != null) {
            mWebView.setWebClient(new MoWebView.MoWebClient() {
                @Override
                public String onPageStarted(final MoWebView wv, String url, Bitmap v) {
                    url = URLCombineUtil.appendURLWithParams(url, true, true, true);
                    MoLog.d(TAG, "onPageStarted url = " + url);
                    return url;
                }

                @Override
                public boolean shouldOverrideUrlLoading(MoWebView view, String url) {
                    MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(MoWebView wv, String url) {
                    MoLog.d(TAG, "onPageFinished url = " + url);
                    new KTask(PublicGroupTAndCWebViewActivity.this, ON_WEBVIEW_PAGE_FINISHED).PostToUI(null, 700L);
                }

                @Override
                public void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl) {
                    MoLog.d(TAG, "onReceivedError errorCode = " + errorCode + "; description = " + description
                            + "; failingUrl = " + failingUrl);
                    // Any error code other than 200 hides the web view and shows mErrorViewLayout
                    // in its place.
                    if (errorCode != 200) {
                        mWebView.setVisibility(View.GONE);
                        mErrorViewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            String url = getIntent().getStringExtra(WEB_VIEW_URL);
            url = URLCombineUtil.appendURLWithParams(url, true, true, true);
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void refreshToken(boolean isLogin, String token) {
        // nothing
    }

}
