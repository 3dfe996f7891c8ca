/*
 * Shows a help page in the inherited web view. initContent installs a client that logs page
 * events, keeps every followed link inside the same view, passes each starting URL through
 * URLCombineUtil and swaps to the error layout on a load error, then loads the URL passed in the
 * intent extra. After each finished page it posts task code 8192 back to this activity, and the
 * inherited handlerTask deals with it.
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

public class HelpWebViewActivity extends WebViewBaseActivity implements ITaskHandler{

	private final static String TAG = "HelpWebViewActivity";
	/**
	 * Intent extra key holding the page URL; getStringExtra returns null when the caller omits it,
	 * and that null goes straight to loadUrl.
	 */
	public static final String WEB_VIEW_URL = "WEB_VIEW_URL";

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Help");
	}

	@Override
	protected void refreshToken(boolean isSuccess, String url) {

	}

	@Override
	protected void initContent() {
		if(mWebView != null) {
			mWebView.setWebClient(new MoWebView.MoWebClient() {
				@Override
				public void onPageFinished(MoWebView view, String url) {
					MoLog.d(TAG, "onPageFinished url = " + url);

					KTask task = new KTask(HelpWebViewActivity.this, 8192);
					task.PostToUI(null, 700);
				}

				@Override
				public void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl) {
					MoLog.d(TAG, "onReceivedError" +
							" errorCode = " + errorCode +
							"; description = " + description +
							"; failingUrl = " + failingUrl);

					// Any reported error code other than 200 hides the web view and shows the
					// inherited error layout instead.
					if(errorCode != 200) {
						mWebView.setVisibility(View.GONE);
						mErrorViewLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public String onPageStarted(MoWebView view, String url, Bitmap favicon) {
					MoLog.d(TAG, "onPageStarted url = " + url);
					
					// Returns the starting URL with URLCombineUtil's extra parameters appended,
					// all three of its flags set to true.
					return URLCombineUtil.appendURLWithParams(url, true, true, true);
				}

				@Override
				public boolean shouldOverrideUrlLoading(MoWebView view, String url) {
					MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
					// Loading the link here and returning true keeps navigation inside this web
					// view rather than leaving it to the default handling.
					view.loadUrl(url);
					return true;
				}
			});

			String url = getIntent().getStringExtra(WEB_VIEW_URL);
			mWebView.loadUrl(url);
		}
	}

}
