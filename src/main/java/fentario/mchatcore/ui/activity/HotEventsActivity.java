/*
 * Hosts the configured hot-events page in the inherited web view and lets the user share it.
 * initContent reads the config object, logs a notification stat, installs a web client, and either
 * loads the URL with user and screen-size parameters or first requests a token, whose result
 * arrives in refreshToken. A quality-statistics record keyed by mQualityMark is ended on page
 * finish, load error, token failure or destroy. Sharing runs from the menu through handlerTask to
 * loadShareFromLocalStorage, which passes the page's localStorage share fields to the JS bridge;
 * shareFromLocalStorage then dispatches on mShareType and reports the outcome to the page's
 * callback function.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.systemconfig.ConfigHotEventsObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.LoadingProgressDialog;
import fentario.mchatcore.ui.view.MoWebView;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.SendUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONStringer;

public class HotEventsActivity extends WebViewBaseActivity implements ITaskHandler {

	private final static String TAG = "HotEventsActivity";
	public final static String NOTIFICATION_ALERT_KEY = "NOTIFICATION_ALERT_KEY";

	/**
	 * Codes for the four share menu items; showIconContextMenu hands them to the dialog and
	 * handlerTask dispatches on them, passing every other code to the base class.
	 */
	private static final int MSG_SHARE_TO_FACEBOOK = 16384;
	private static final int MSG_SHARE_TO_TWITTER = 16385;
	private static final int MSG_SHARE_TO_INSTAGRAM = 16386;
	private static final int MSG_SHARE_TO_STORY = 16387;

	private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet";
	private static final String PARAM_TWITTER_TEXT = "text";
	private static final String PARAM_TWITTER_COUNTURL = "counturl";
	private static final String TWITTER_TEXT_PREX = "via @exampleapp ";

	private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/dialog/feed";
	private static final String PARAM_FACEBOOK_APP_ID = "app_id";
	private static final String PARAM_FACEBOOK_REDIRECT_URI = "redirect_uri";
	private static final String PARAM_FACEBOOK_LINK = "link";
	private static final String PARAM_FACEBOOK_NAME = "name";
	private static final String PARAM_FACEBOOK_DESCRIPTION = "description";
	private static final String PARAM_FACEBOOK_PICTURE = "picture";
	private static final String PARAM_FACEBOOK_DISPLAY = "display";
	private static final String PARAM_FACEBOOK_SHOW_ERROR = "show_error";
	/**
	 * Redirect target for the Facebook dialog; only its host is forwarded to the share activity as
	 * SHARE_CLOSE.
	 */
	private static final String FACEBOOK_SHARE_CLOSE_URL = "http://app.example/close.html";

	/**
	 * A title or link equal to this string is treated the same as an empty one in shareToFacebook.
	 */
	private static final String UNDEFINED_PARAM = "undefined";

	/**
	 * True from the direct load until onPageFinished; while it is true, dismissing the loading
	 * dialog closes the activity.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * Key of the quality record, turned into a string with "" + each time it is passed to the
	 * factory.
	 */
	private long mQualityMark = 0;

	private ConfigHotEventsObject mConfigHotEventsObject = null;

	/**
	 * Page title taken from onReceivedTitle, falling back to the config title in getMainTitle.
	 */
	private String mTitle;

	/**
	 * Creates a dialog only if none exists, so repeated calls share one instance.
	 */
	protected void showLoading(){
		if(mLoading == null) {
			mLoading = LoadingProgressDialog.createDialog(this);
		}
	}

	/**
	 * Nulling the field lets the next showLoading build a fresh dialog, which lacks the dismiss
	 * listener set in initContent.
	 */
	protected void dismissLoading() {
		if (mLoading != null){
			mLoading.dismiss();
			mLoading = null;
		}
	}

	/**
	 * Code 8192, posted after each finished page, reaches the base class through the default
	 * branch.
	 */
	public void handlerTask(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		case MSG_SHARE_TO_FACEBOOK:
			shareWithFacebook();
			break;
		case MSG_SHARE_TO_TWITTER:
			shareWithTwitter();
			break;
		case MSG_SHARE_TO_INSTAGRAM:
			shareWithInstagram();
			break;
		case MSG_SHARE_TO_STORY:
			shareWithStory();
			break;
		default:
			super.handlerTask(what, arg1, arg2, obj);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the quality record as successful on destroy, even if the page never finished
		// loading.
		QualityStatisticsFactory.getIns().endAQualityObject("" + mQualityMark, true);
		super.onDestroy();
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected String getMainTitle() {
		// Can still return null when no page title has arrived and the config object is missing.
		if(Util.isNullOrEmpty(mTitle) && mConfigHotEventsObject != null) {
			mTitle = mConfigHotEventsObject.getTitle();
		}
		return mTitle;
	}
	@Override
	protected void initContent() {
		if(mWebView == null) {
			return;
		}
		// Must be read before any load, since translatedUrl's callers and the share helpers read
		// its URL.
		mConfigHotEventsObject = SystemConfigManager.getIns().getConfigHotEventsObject();
		mWebView.initCacheMode(this);

		// Present only when opened from a push notification; its value is logged with the push
		// stat.
		String notificationMsgID = getIntent().getStringExtra(NOTIFICATION_ALERT_KEY);
		if(!Util.isNullOrEmpty(notificationMsgID)){
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_PUSH_NOTIFY_HOT_EVENT)
					.putParam("msg", notificationMsgID));
		}

		mWebView.setWebClient(new MoWebView.MoWebClient() {

			@Override
			public void onReceivedTitle(MoWebView view, String title) {
				if(!Util.isNullOrEmpty(title)) {
					// Redraws the action bar only when the title actually changes.
					if(!title.equals(mTitle)) {
						mTitle = title;
						UpdateActionBar();
					}
				}
			}

			@Override
			public void onPageFinished(MoWebView view, String url) {
				mIsRefreshing = false;
				MoLog.d(TAG, "onPageFinished url = " + url);
				// Ends the quality record as successful on every finished page, including later
				// navigations.
				QualityStatisticsFactory.getIns().endAQualityObject("" + mQualityMark, true);
				KTask task = new KTask(HotEventsActivity.this, 8192);
				task.PostToUI(null, 700);
			}

			@Override
			public void onReceivedError(MoWebView view, int errorCode, String description, String failingUrl) {
				MoLog.d(TAG, "onReceivedError" +
						" errorCode = " + errorCode +
						"; description = " + description +
						"; failingUrl = " + failingUrl);
				if(errorCode != 200) {
					mWebView.setVisibility(View.GONE);
					mErrorViewLayout.setVisibility(View.VISIBLE);

					// Attaches the error details to the open quality record, closes it as failed,
					// and logs the ID_HOT_EVENT stat on every such error.
					BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().getQualityObject("" + mQualityMark);
					if(qualityObject != null) {
						qualityObject.putParam("responseCode", "onReceivedError" +
								" errorCode = " + errorCode +
								"; description = " + description +
								"; failingUrl = " + failingUrl);

						QualityStatisticsFactory.getIns().endAQualityObject("" + mQualityMark, false);
					}
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_HOT_EVENT));
				}
			}

			@Override
			public String onPageStarted(MoWebView view, String url, Bitmap favicon) {
				MoLog.d(TAG, "onPageStarted translateUrl url = " + url + " " + translatedUrl(url));
				// Returns the URL with the user id and viewport size appended, the same rewrite
				// used for the first load.
				return translatedUrl(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(MoWebView view, String url) {
				MoLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
				view.loadUrl(url);
				return true;
			}
		});

		// With an expired token the load is deferred: auth() is requested and refreshToken loads
		// the page once it succeeds. mIsRefreshing stays false on this path, so dismissing the
		// dialog does not finish the activity.
		if(HttpTokenManager.getIns().hasAuthTokenExpires()) {
			mNeedRefreshToken = true;
			HttpTokenManager.getIns().auth();
		}
		else {
			mWebView.loadUrl(translatedUrl(mConfigHotEventsObject.getUrl()));
			mIsRefreshing = true;
		}

		// mLoading is the inherited dialog and must already exist here.
		mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mIsRefreshing) {
					finish();
				}
			}
		});

		// The quality record is started after the load call and keyed by this mark.
		mQualityMark = QualityStatisticsFactory.GetAutoSeftMarking();
		QualityStatisticsFactory.getIns().startAQualityObject("" + mQualityMark, QualityStatisticsFactory.QUALITY_TYPE_HOT_EVENT);
	}

	@Override
	protected void refreshToken(boolean isSuccess, String url) {
		if(isSuccess) {
			// Reloads only when this activity requested the refresh, clearing history, cache and
			// form data first so nothing from the pre-auth load remains.
			if(mNeedRefreshToken) {
				mNeedRefreshToken = false;

				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.clearFormData();

				mWebView.loadUrl(translatedUrl(mConfigHotEventsObject.getUrl()));
			}
		} else {
			// Failed token: the quality record is closed as failed, the dialog dismissed and a
			// toast shown.
			BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().getQualityObject("" + mQualityMark);
			if(qualityObject != null) {
				qualityObject. putParam("responseCode", "token_fail");
				QualityStatisticsFactory.getIns().endAQualityObject("" + mQualityMark, false);
			}
			dismissLoading();
			CoreApp.ShowShortNote(TSLProxy.trans("Failed to get content"));
		}
	}

	@Override
	protected void ShareToSNSContent(String firstObject, String secondObject, String thirdObject, String forthObject,
									 String fifthObject, String sixthObject) {
		// Needs a non-empty thirdObject. A non-empty firstObject that is not facebook, twitter or
		// instagram selects STORY; an empty one keeps the previous type.
		if(!Util.isNullOrEmpty(thirdObject)) {
			if(!Util.isNullOrEmpty(firstObject)) {
				if(firstObject.equals("facebook")) {
					mShareType = TShareType.FACEBOOK;
				} else if(firstObject.equals("twitter")) {
					mShareType = TShareType.TWITTER;
				} else if (firstObject.equals("instagram")) {
					mShareType = TShareType.INSTAGRAM;
				} else {
					mShareType = TShareType.STORY;
				}
			}
			mHotEventJavasScriptInterface.setShareContent(secondObject, thirdObject, forthObject ,fifthObject, sixthObject);
			showLoading();
		}
	}

	/**
	 * Width and height are in density-independent units. For example, 1080x1920 px at density 3.0
	 * with a 72 px status bar gives width 360 and height (1920 - 72) / 3 - 48 = 568.
	 */
	private String translatedUrl(String url) {

		HashMap<String, String> params = new HashMap<>();
		params.put("monetId", ""+ Configs.GetUserId());
		params.put("width", "" + (int)(Configs.GetScreenWidth() / Configs.GetScreenDensity()));
		int statusBarHeight = Util.getStatusBarHeight(this);
		params.put("height", "" + (int)((Configs.GetScreenHeight() - statusBarHeight) / Configs.GetScreenDensity() - 48));
		return URLCombineUtil.appendURLWithParams(url, false, true, true, params);
	}

	private void shareWithFacebook() {
		this.mShareType = TShareType.FACEBOOK;
		loadShareFromLocalStorage();
	}

	private void shareWithTwitter() {
		this.mShareType = TShareType.TWITTER;
		loadShareFromLocalStorage();
	}

	private void shareWithInstagram() {
		this.mShareType = TShareType.INSTAGRAM;
		loadShareFromLocalStorage();
	}

	private void shareWithStory() {
		this.mShareType = TShareType.STORY;
		loadShareFromLocalStorage();
	}

	private  boolean isAbleToShare(){
		// Shows a toast and returns false when there is no network.
		boolean result = NetworkStateManager.isConnected();
		if(!result)
			CoreApp.ShowShortNote(TSLProxy.trans("Please check your Internet connection."));
		return result;
	}

	private void loadShareFromLocalStorage() {
		if(isAbleToShare()) {
			// The script reads five localStorage keys and passes them to the bridge object's
			// setShowContent; the bridge then delivers the share data.
			this.showLoading();
			// Reads the share data saved by the page and hands it back through the JS bridge
			String js = "javascript:("
					+ "function () {"
					+ "var shareTitle = window.localStorage['share_title'];"
					+ "var shareUrl = window.localStorage['share_url'];"
					+ "var imgUrl = window.localStorage['share_img'];"
					+ "var content = window.localStorage['share_text'];"
					+ "var callbackUrl = window.localStorage['share_callback'];"
					+ "window.mozatjavasscript.setShowContent(shareTitle, shareUrl, imgUrl,"
					+" content, callbackUrl);"
					+"})"
					+"()";
			this.mWebView.loadUrl(js);
		}
		// The share stat is logged with the selected target even when there is no network and the
		// script never runs.
		String eventType;
		switch (mShareType){
			case FACEBOOK:
				eventType = "facebook";
				break;
			case TWITTER:
				eventType = "twitter";
				break;
			case INSTAGRAM:
				eventType = "instagram";
				break;
			default:
				eventType = "stories";
				break;
		}
		StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_HOT_EVENTS_SHARE)
				.putParam("to", eventType));
	}

	/**
	 * Builds the Facebook feed-dialog URL with popup display and errors hidden. All three
	 * URLCombineUtil flags are false, unlike translatedUrl.
	 */
	private String formatShareFacebookWebUrl(String title, String url,
			String imgUrl, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_FACEBOOK_APP_ID, this.getResources().getString(R.string.facebook_app_id));
		params.put(PARAM_FACEBOOK_REDIRECT_URI, FACEBOOK_SHARE_CLOSE_URL);
		params.put(PARAM_FACEBOOK_PICTURE, imgUrl);
		params.put(PARAM_FACEBOOK_NAME, title);
		params.put(PARAM_FACEBOOK_LINK, url);
		params.put(PARAM_FACEBOOK_DISPLAY, "popup");
		params.put(PARAM_FACEBOOK_SHOW_ERROR, "no");
		params.put(PARAM_FACEBOOK_DESCRIPTION, content);

		return URLCombineUtil.appendURLWithParams(FACEBOOK_SHARE_URL, false,
				false, false, params);
	}

	private String formatShareTwitterWebUrl(String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Prefixes the tweet text, e.g. "Join now" becomes "via @exampleapp Join now". counturl is
		// the host of the configured page and stays null if that URL fails to parse.
		content = TWITTER_TEXT_PREX + content;
		String url = null;
		try {
			URI originalUri = new URI(mConfigHotEventsObject.getUrl());
			url = originalUri.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		params.put(PARAM_TWITTER_TEXT, content);
		params.put(PARAM_TWITTER_COUNTURL, url);
		return URLCombineUtil.appendURLWithParams(TWITTER_SHARE_URL, false,
				false, false, params);
	}

	/**
	 * Empty or "undefined" title and link fall back to the web view's title and the configured
	 * URL. imgUrl receives imgName from shareFromLocalStorage, and the method returns true
	 * whenever it completes.
	 */
	private boolean shareToFacebook(String title, String url, String imgUrl, String content) {
		boolean result = true;

		if (Util.isNullOrEmpty(title) || title.equals(UNDEFINED_PARAM)) {
			title = this.mWebView.getTitle();
		}
		if(Util.isNullOrEmpty(url) || url.equals(UNDEFINED_PARAM)) {
			url = mConfigHotEventsObject.getUrl();
		}

		String shareUrl = this.formatShareFacebookWebUrl(
				title, url, imgUrl, content);

		Intent toHotEventsShareIntent = new Intent(this, HotEventsShareActivity.class);
		toHotEventsShareIntent.putExtra("SHARE_URL", shareUrl);

		// The close URL's host, when it parses, is passed to HotEventsShareActivity along with the
		// dialog URL.
		String closeHost = null;
		try {
			URI originalUri = new URI(FACEBOOK_SHARE_CLOSE_URL);
			closeHost = originalUri.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if(!Util.isNullOrEmpty(closeHost)) {
			toHotEventsShareIntent.putExtra("SHARE_CLOSE", closeHost);
		}

		startActivity(toHotEventsShareIntent);
		return result;
	}

	private boolean shareToTwitter(String content) {
		boolean result = true;

		String shareUrl = this.formatShareTwitterWebUrl(content);

		Intent toHotEventsShareIntent = new Intent(this, HotEventsShareActivity.class);
		toHotEventsShareIntent.putExtra("SHARE_URL", shareUrl);
		// Twitter sharing passes the fixed close marker "complete" rather than a host.
		toHotEventsShareIntent.putExtra("SHARE_CLOSE", "complete");

		startActivity(toHotEventsShareIntent);
		return result;
	}

	@Override
	protected void shareFromLocalStorage(Uri imgUri, int imgWidth, int imgHeight, String imgName, String content, String backUrl, String title, String url) {
		// Only the Instagram branch can report failure through SendUtil's result. The story branch
		// passes imgUri's path to the story screen, so it needs a non-null imgUri.
		this.dismissLoading();
		boolean successResult = false;
		switch (mShareType) {
			case FACEBOOK:
				successResult = this.shareToFacebook(title, url, imgName, content);
				break;
			case TWITTER:
				successResult = this.shareToTwitter(content);
				break;
			case INSTAGRAM:
				successResult = SendUtil.shareImage(this, "instagram", imgUri, content);
				break;
			default:
				String path = imgUri.getPath();
				Intent intent = new Intent(this, StoryCreateActivity.class);
				intent.putExtra("KEY_STORY_CREATE_PHOTO_PATH", path);
				intent.putExtra("KEY_STORY_CREATE_CONTEXT", content);
				startActivity(intent);
				successResult = true;
				break;
		}
		if(successResult) {
			this.shareFromLocalStorageSuccess(backUrl);
		} else {
			this.shareFromLocalStorageFailure(backUrl);
		}
	}

	@Override
	protected void shareFromLocalStorageSuccess(String backUrl) {
		// Skipped when the page gave no callback. Otherwise it calls backUrl as a JavaScript
		// function with e.g. {"status":true,"type":"Twitter"}; a JSONException leaves the argument
		// as null.
		if(!Util.isNullOrEmpty(backUrl)) {

			String content = null;
			JSONStringer share = new JSONStringer();
			try {
				share.object();
				share.key("status").value(true);
				switch (mShareType) {
					case FACEBOOK:
						share.key("type").value("Facebook");
						break;
					case TWITTER:
						share.key("type").value("Twitter");
						break;
					case INSTAGRAM:
						share.key("type").value("Instagram");
						break;
					default:
						share.key("type").value("story");
						break;
				}
				share.endObject();
				content = share.toString();
			} catch (JSONException e) {
				MoLog.e(TAG, e.toString());
			}

			final String callbackJs = "javascript:" + backUrl + "(" + content + ");";
			mWebView.loadUrl(callbackJs);
		}
	}

	@Override
	protected void shareFromLocalStorageFailure(String backUrl) {
		this.dismissLoading();
		// failureMsg is set only for the three named platforms, so the not-installed toast never
		// appears for stories. With no callback, a generic toast is shown instead.
		String content = null;
		JSONStringer share = new JSONStringer();
		String failureMsg = null;
		try {
			share.object();
			share.key("status").value(false);
			switch (mShareType) {
				case FACEBOOK:
					failureMsg = "Facebook";
					share.key("type").value("Facebook");
					break;
				case TWITTER:
					failureMsg = "Twitter";
					share.key("type").value("Twitter");
					break;
				case INSTAGRAM:
					failureMsg = "Instagram";
					share.key("type").value("Instagram");
					break;
				default:
					share.key("type").value("story");
					break;
			}
			share.endObject();
			content = share.toString();
		} catch (JSONException e) {
			MoLog.e(TAG, e.toString());
		}
		if(!Util.isNullOrEmpty(backUrl)) {
			String callbackJs = "javascript:" + backUrl + "(" + content + ");";
			mWebView.loadUrl(callbackJs);
			if(!Util.isNullOrEmpty(failureMsg))
				CoreApp.ShowShortNote(String.format(TSLProxy.trans("Sorry, you have not installed %s on your phone."), failureMsg));
		} else {
			CoreApp.ShowShortNote(TSLProxy.trans("Oops, event cannot be shared at the moment,Please try again later."));
		}
	}

	@Override
	protected void showShareMenuFromWeb() {
		// Shows the native share menu before the base class handles the same request.
		showIconContextMenu();
		super.showShareMenuFromWeb();
	}

	private void showIconContextMenu() {

		// Labels, icons and message codes are index-aligned, so item 2 pairs "Instagram" with
		// MSG_SHARE_TO_INSTAGRAM.
		ContextMenuDialog menuDlg = new ContextMenuDialog(this,
				null);
		menuDlg.Show(this, TSLProxy.trans("Share to"),
				new String[]{"Facebook","Twitter","Instagram","Stories"},
				new int[]{R.drawable.ic_share_facebook,
						R.drawable.ic_share_twitter,
						R.drawable.ic_share_instagram,
						R.drawable.ic_share_stories},
				new int[]{	MSG_SHARE_TO_FACEBOOK,
						MSG_SHARE_TO_TWITTER,
						MSG_SHARE_TO_INSTAGRAM,
						MSG_SHARE_TO_STORY},
				true);
	}

	private void onSessionStateChange() {
	}

	enum TShareType {
		FACEBOOK,
		TWITTER,
		INSTAGRAM,
		STORY
	}

	/**
	 * Starts as STORY, so the default branches treat it as a story share until a target is chosen.
	 */
	private TShareType mShareType = TShareType.STORY;
}
