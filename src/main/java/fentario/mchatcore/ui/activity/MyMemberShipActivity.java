/*
 * Hosts a web page inside the WebViewBaseActivity shell. It shows either the membership page or
 * the rings/public-group page, chosen by the EXT_FROM extra that the two static starters set.
 * initContent installs a client that keeps every link inside the view and adopts page titles. It
 * then either loads the page at once or first renews an expired auth token, in which case
 * refreshToken does the load after renewal succeeds. The mNeedRefreshToken flag links those two
 * calls, so a renewal triggers a reload only when this class asked for it.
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

public class MyMemberShipActivity extends WebViewBaseActivity implements ITaskHandler
{
	private static final String TAG = "MyMemberShipActivity";
	private static final String EXT_EFFECT = "EXT_FROM";
	private boolean mIsRefreshing = false;

	private String mTitle;

	private static final int MY_MEMBER = 1;
	private static final int RINGS_PAGE = 2;

	/**
	 * Builds the Intent from the application instance but starts it with the given context; a null
	 * context is ignored.
	 */
	public static void startmyMemberShipWebView(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent(CoreApp.getInst(), MyMemberShipActivity.class);
			intent.putExtra(EXT_EFFECT, MY_MEMBER);
			context.startActivity(intent);
		}
	}

	public static void startRingsWebView(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent(CoreApp.getInst(), MyMemberShipActivity.class);
			intent.putExtra(EXT_EFFECT, RINGS_PAGE);
			context.startActivity(intent);
		}
	}

	/**
	 * After login, the loaded page is asked to reload itself through its app.reload() script
	 * instead of the URL being fetched again.
	 */
	@Override
	protected void onLoginSuccess(boolean isSuccess)
	{
		updateWebView();
	}

	@Override
	protected void initContent()
	{
		if (mWebView == null)
		{
			return;
		}
			mWebView.setWebClient(new MoWebView.MoWebClient()
			{
				@Override
				public void onReceivedTitle(MoWebView arg0, String title)
				{
					// Only a new, non-empty title replaces mTitle and redraws the bar, so repeated
					// title callbacks cause no redraw.
					if (!Util.isNullOrEmpty(title) && !title.equals(mTitle))
					{
						mTitle = title;
						UpdateActionBar();
					}
				}

				@Override
				public String onPageStarted(MoWebView view, String url, Bitmap favicon)
				{
					return url;
				}

				@Override
				public boolean shouldOverrideUrlLoading(MoWebView view, String url)
				{
					// Every link opens in this same view, and returning true stops any outside
					// handling of it.
					MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(MoWebView view, String url)
				{
					MoLog.d(TAG, "onPageFinished url = " + url);
					mIsRefreshing = false;
					// Posts task code 8192 back to this activity after a 700 delay; the handling
					// comes from the inherited handlerTask.
					new KTask(MyMemberShipActivity.this, 8192).PostToUI(null, 700L);
				}

				@Override
				public void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl)
				{
					MoLog.d(TAG, "onReceivedError errorCode = " + errorCode + "; description = " + description + "; failingUrl = " + failingUrl);
					// Any code other than 200 swaps the page for the error layout.
					if (errorCode != 200)
					{
						mWebView.setVisibility(View.GONE);
						mErrorViewLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			if (HttpTokenManager.getIns().hasAuthTokenExpires())
			{
				mNeedRefreshToken = true;
				HttpTokenManager.getIns().auth();
			} else
			{
				loadDefaultWebView();
			}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getMainTitle()
	{
		// Any EXT_FROM other than MY_MEMBER gets the public groups title, matching the else branch
		// in loadDefaultWebView. The default is stored in mTitle, so a later page title replaces
		// it.
		int effect = MY_MEMBER;
		effect = getIntent().getIntExtra(EXT_EFFECT, effect);
		switch (effect)
		{
			case MY_MEMBER:
				if(Util.isNullOrEmpty(mTitle))
				{
					mTitle = TSLProxy.trans("VIP Membership");
				}
				return mTitle;
			default:
				if(Util.isNullOrEmpty(mTitle))
				{
					mTitle = TSLProxy.trans("Public Groups");
				}
				return mTitle;
		}
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	protected void refreshToken(boolean isSuccess, String message)
	{
		// On success, loads only if initContent asked for the renewal, first wiping history, cache
		// and form data so nothing from before the new token is reused. On failure, the loading
		// indicator is dismissed and a note is shown.
		if (isSuccess)
		{
			MoLog.d(TAG, "handlerTask case MSG_UPDATE_TOKEN: {  mNeedRefreshToken" + mNeedRefreshToken);
			if (mNeedRefreshToken)
			{
				mNeedRefreshToken = false;
				MoLog.d(TAG, "handlerTask case MSG_UPDATE_TOKEN: { mWebView.loadUrl");
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.clearFormData();
				loadDefaultWebView();
			}
		} else
		{
			dismissLoading();
			CoreApp.ShowShortNote(TSLProxy.trans("Failed to get content"));
		}
	}

	private void updateWebView()
	{
		mWebView.loadUrl("javascript:app.reload();");
	}

	private void loadDefaultWebView()
	{
		if (mWebView != null)
		{
			int effect = getIntent().getIntExtra(EXT_EFFECT, MY_MEMBER);
			String baseURL;
			if (effect == MY_MEMBER)
			{
				baseURL = SystemConfigManager.getIns().getConfigMemberShipObject().getUrl();
			} else
			{
				baseURL = SystemConfigManager.getIns().getConfigPublicGroupObject().getRingsPageUrl();
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("monetId", Configs.GetUserId() + "");
			// Sizes are sent in dp: a 1080x1920 screen at density 3 with a 72 px status bar gives
			// width 360 and height (1920-72)/3-48 = 568.
			int width = Configs.GetScreenWidth();
			int height = Configs.GetScreenHeight();
			float density = Configs.GetScreenDensity();
			int statusHeight = Util.getStatusBarHeight(this);
			height -= statusHeight;
			// 48dp is taken by the title bar
			int realHeightNoTitle = (int) (height / density - 48);
			params.put("width", (int) (width / density) + "");
			params.put("height", realHeightNoTitle + "");
			String url = URLCombineUtil.appendURLWithParams(baseURL, false, true, false, params);
			mWebView.loadUrl(url);
		}
	}
}
