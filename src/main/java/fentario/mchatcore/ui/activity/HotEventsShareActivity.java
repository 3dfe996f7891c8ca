package fentario.mchatcore.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.view.MoWebView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Web share page for a hot event (Facebook or Twitter share URL in SHARE_URL). The page closes
 * itself once the web flow reaches the SHARE_CLOSE host, or the path step of that name.
 */
public class HotEventsShareActivity extends WebViewBaseActivity implements ITaskHandler {

	private final static String TAG = "HotEventsShareActivity";
	public static final String SHARE_URL = "SHARE_URL";
	public static final String SHARE_CLOSE = "SHARE_CLOSE";

	private String mCloseMark = null;

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Share");
	}

	@Override
	protected void refreshToken(boolean isSuccess, String url) {

	}

	@Override
	protected void initContent() {
		if (mWebView == null) {
			return;
		}
		mCloseMark = getIntent().getStringExtra(SHARE_CLOSE);
		mWebView.setWebClient(new MoWebView.MoWebClient() {
			@Override
			public void onPageFinished(MoWebView view, String url) {
				MoLog.d(TAG, "onPageFinished url = " + url);
				KTask task = new KTask(HotEventsShareActivity.this, 8192);
				task.PostToUI(null, 700);
			}

			@Override
			public void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl) {
				MoLog.d(TAG, "onReceivedError errorCode = " + errorCode + "; failingUrl = " + failingUrl);
				if (errorCode != 200) {
					mWebView.setVisibility(View.GONE);
					mErrorViewLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public String onPageStarted(MoWebView view, String url, Bitmap favicon) {
				MoLog.d(TAG, "onPageStarted url = " + url);
				closeIfShareDone(url);
				return url;
			}

			@Override
			public boolean shouldOverrideUrlLoading(MoWebView view, String url) {
				MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
				if (!closeIfShareDone(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		String url = getIntent().getStringExtra(SHARE_URL);
		if (Util.isNullOrEmpty(url)) {
			finish();
			return;
		}
		mWebView.loadUrl(url);
	}

	/**
	 * Finishes the page when url's host, or its last path step, is the close mark.
	 */
	private boolean closeIfShareDone(String url) {
		if (Util.isNullOrEmpty(mCloseMark) || Util.isNullOrEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if (mCloseMark.equalsIgnoreCase(uri.getHost()) || mCloseMark.equalsIgnoreCase(uri.getLastPathSegment())) {
			dismissLoading();
			finish();
			return true;
		}
		return false;
	}
}
