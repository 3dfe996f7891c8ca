/*
 * Shows a web page that compares the signed-in user's VIP membership with another user's,
 * identified by the ID passed through the launch intent. `initContent` reads that ID and installs
 * a web client that tracks the page title and shows the error layout on failure. It then loads the
 * comparison URL at once, or first asks `HttpTokenManager` to authenticate when the token has
 * expired. In the second case `refreshToken` does the deferred load. `onLoginSuccess` asks the
 * loaded page to reload itself through JavaScript rather than rebuilding the URL.
 */
package fentario.mchatcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.view.MoWebView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;

/** vip与TA对比 activity */
public class OtherMemberShipActivity extends WebViewBaseActivity implements ITaskHandler {

    private static final String TAG = "OtherMemberShipActivity";
    /**
     * Intent extra key that carries the other user's ID from `startOtherMemberShipCompare` to
     * `initContent`.
     */
    private static final String OTHER_MONETID = "OTHER_MONETID";
    private boolean mIsRefreshing = false;
    /**
     * The other user's ID, or -1 when the launch intent carried none; it is sent to the page as
     * `compareId`.
     */
    private int mUserId;
    /**
     * Last page title shown in the action bar, used to skip repeated updates; `getMainTitle` fills
     * it with a default while it is empty.
     */
    private String mTitle;

    /**
     * Does nothing for a null context. The intent is built from the application context, but it is
     * started from the caller's context.
     */
    public static void startOtherMemberShipCompare(Context pContext, int otherMonetId) {
        if (pContext != null) {
            Intent intent = new Intent(CoreApp.getInst(), OtherMemberShipActivity.class);
            intent.putExtra(OTHER_MONETID, otherMonetId);
            pContext.startActivity(intent);
        }
    }

    @Override
    protected void onLoginSuccess(boolean isInit) {
        // The page reloads through its own `app.reload()` script, so the current URL and
        // parameters are kept.
        updateWebView();
    }

    @Override
    protected void initContent() {
        if (mWebView == null) return;
        mUserId = getIntent().getIntExtra(OTHER_MONETID, -1);

        mWebView.setWebClient(new MoWebView.MoWebClient() {

            @Override
            public void onReceivedTitle(MoWebView view, String title) {
                // Empty titles and titles equal to the current one are ignored, so the action bar
                // is rebuilt only on a real change.
                if (Util.isNullOrEmpty(title) || title.equals(mTitle)) {
                    return;
                }
                mTitle = title;
                UpdateActionBar();
            }

            @Override
            public String onPageStarted(MoWebView view, String url, Bitmap favicon) {
                MoLog.d(TAG, "onPageStarted url = " + url);
                return url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(MoWebView view, String url) {
                MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
                // Every navigation is loaded inside this same web view, and returning true stops
                // the system from handling the URL itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(MoWebView view, String url) {
                mIsRefreshing = false;
                MoLog.d(TAG, "onPageFinished url = " + url);
                // Posts task 8192 back to this activity on the UI thread after a 700 ms delay.
                new KTask(OtherMemberShipActivity.this, 8192).PostToUI(null,
                        700);
            }

            @Override
            public void onReceivedError(MoWebView view, int errorCode, String description,
                    String failingUrl) {
                MoLog.d(TAG, "onReceivedError errorCode = " + errorCode + "; description = "
                        + description + "; failingUrl = " + failingUrl);
                // Any reported error code other than 200 replaces the web view with the error
                // layout.
                if (errorCode != 200) {
                    mWebView.setVisibility(View.GONE);
                    mErrorViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the token has expired, the load is deferred: `mNeedRefreshToken` marks that
        // `refreshToken` must load the page once auth completes.
        if (HttpTokenManager.getIns().hasAuthTokenExpires()) {
            mNeedRefreshToken = true;
            HttpTokenManager.getIns().auth();
        } else {
            loadDefaultWebView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getMainTitle() {
        // The translated default is stored in `mTitle`, so later calls return it until a page
        // title replaces it.
        return Util.isNullOrEmpty(mTitle) ? (mTitle = TSLProxy.trans("VIP Membership")) : mTitle;
    }

    @Override
    protected void refreshToken(boolean result, String errMsg) {
        if (result) {
            MoLog.d(TAG, "handlerTask case MSG_UPDATE_TOKEN: {  mNeedRefreshToken" + mNeedRefreshToken);
            // Only reloads when this activity asked for the token itself. History, cache and form
            // data are cleared first so nothing from a stale session is reused.
            if (mNeedRefreshToken) {
                mNeedRefreshToken = false;
                MoLog.d(TAG, "handlerTask case MSG_UPDATE_TOKEN: { mWebView.loadUrl");
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.clearFormData();
                loadDefaultWebView();
            }
        } else {
            dismissLoadingBar();
            CoreApp.ShowShortNote(TSLProxy.trans("Failed to get content"));
        }
    }

    private void loadDefaultWebView() {
        if (mWebView == null) return;
        String url = SystemConfigManager.getIns().getConfigMemberShipObject()
                .getUrlComparation();
        HashMap<String, String> map = new HashMap<>();
        map.put("compareId", "" + mUserId);
        // Size is sent in density-independent units; for example, a 1080 px wide screen at density
        // 3.0 gives width 360.
        map.put("width", "" + ((int) (Configs.GetScreenWidth() / Configs.GetScreenDensity())));
        // Height excludes the status bar and 48 more units; for example, (1920 − 72) / 3.0 − 48
        // gives 568.
        map.put("height", "" + ((int) ((Configs.GetScreenHeight() - Util.getStatusBarHeight(this))
                / Configs.GetScreenDensity() - 48)));
        map.put("monetId", "" + Configs.GetUserId());
        String urlParam = URLCombineUtil.appendURLWithParams(url, false, true, false, map);
        mWebView.loadUrl(urlParam);
    }

    private void updateWebView() {
        mWebView.loadUrl("javascript:app.reload();");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

}
