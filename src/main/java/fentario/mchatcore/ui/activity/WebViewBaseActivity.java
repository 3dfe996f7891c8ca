package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheTemp;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.mozatjavascript.FentarioJavasScriptInterface;
import fentario.mchatcore.logic.mozatjavascript.FentarioJavasScriptObject;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.token.HttpTokenManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.LoadingProgressDialog;
import fentario.mchatcore.ui.selectmulticontact.SelectContactMultiFactory;
import fentario.mchatcore.ui.view.MoWebView;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.SendUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class WebViewBaseActivity extends BaseActivity implements ITaskHandler
{
    protected LoadingProgressDialog mLoading;

    protected static final int MSG_DISMISS_LOADING_BAR = 0x2000;                                // = 8192
    private static final int MSG_UPDATE_TOKEN = MSG_DISMISS_LOADING_BAR + 1;                    // = 8193
    private static final int MSG_CONFOR_INVITE_USER = MSG_UPDATE_TOKEN + 1;                     // = 8194
    private static final int MSG_ON_PIN_CHANGED = MSG_CONFOR_INVITE_USER + 1;                   // = 8195
    private static final int MSG_ON_TOKEN_EXPIRED = MSG_ON_PIN_CHANGED + 1;                     // = 8196
    private static final int MSG_ON_OPEN_WHATSAPP = MSG_ON_TOKEN_EXPIRED + 1;                   // = 8197
    private static final int MSG_ON_FENTARIO_INVITE = MSG_ON_OPEN_WHATSAPP + 1;                    // = 8198
    private static final int MSG_ON_FENTARIO_ALERT = MSG_ON_FENTARIO_INVITE + 1;                      // = 8199
    private static final int MSG_ON_START_STORE = MSG_ON_FENTARIO_ALERT + 1;                       // = 8200
    private static final int MSG_ON_START_APP = MSG_ON_START_STORE + 1;                         // = 8201
    private static final int MSG_ON_START_ACTIVITY = MSG_ON_START_APP + 1;                      // = 8202
    private static final int MSG_ON_START_BROWSER = MSG_ON_START_ACTIVITY + 1;                  // = 8203
    private static final int MSG_ON_SEND_SMS = MSG_ON_START_BROWSER + 1;                        // = 8204
    private static final int MSG_ON_START_MY_ACTIVITY = MSG_ON_SEND_SMS + 1;                    // = 8205
    private static final int MSG_ON_GET_TOKEN = MSG_ON_START_MY_ACTIVITY + 1;                   // = 8206
    private static final int MSG_ON_GET_SIM_CARD_INFO = MSG_ON_GET_TOKEN + 1;                   // = 8207
    private static final int MSG_ON_LOADING_SHARE_IMAGE_BG = MSG_ON_GET_SIM_CARD_INFO + 1;      // = 8208
    private static final int MSG_ON_GET_SHARE_IMAGE_FAILURE = MSG_ON_LOADING_SHARE_IMAGE_BG + 1;// = 8209
    private static final int MSG_ON_GET_SHARE_IMAGE_SUCCESS = MSG_ON_GET_SHARE_IMAGE_FAILURE + 1;// = 8210
    private static final int MSG_ON_SET_SHARE_TO_SNS_CONTENT = MSG_ON_GET_SHARE_IMAGE_SUCCESS + 1;// = 8211
    private static final int MSG_ON_SHOW_SHARE_MENU_FROM_WEB = MSG_ON_SET_SHARE_TO_SNS_CONTENT + 1;// = 8212
    private static final int MSG_ON_SET_SCREEN_ORIENTAION_LANDSCAPE = MSG_ON_SHOW_SHARE_MENU_FROM_WEB + 1;// = 8213

    private static final String SMS_SENT = "SHABIK_SMS_SENT";
    private static final String SMS_DELIVERED = "SHABIK_SMS_DELIVERED";
    private static final int RESULT_ERROR_LIMIT_EXCEEDED = 5;

    private static final String FENTARIO_JAVAS_SCRIPT_NAME = "mozatjavasscript";
    private static final String TAG = "WebViewBaseActivity";

    protected MoWebView mWebView = null;
    protected boolean mNeedRefreshToken = false;
    protected android.view.View mErrorViewLayout = null;

    private String mSmsCallUrl;
    private String mTokenCallUrl;

    protected abstract void refreshToken(boolean isUpdateTokenSuccess, String tokenStr);
    protected abstract void initContent();

    protected FentarioJavasScriptInterface mHotEventJavasScriptInterface = new FentarioJavasScriptInterface()
    {
        public String pinchanged(String newPin)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_PIN_CHANGED)).PostToUI(newPin);
            return "";
        }

        public String openwhatsapp(String jsonInfo)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_OPEN_WHATSAPP)).PostToUI(jsonInfo);
            return "";
        }

        public String ontokenexpired(String content)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_TOKEN_EXPIRED)).PostToUI(content);
            return "";
        }

        public String mozatinvite(String content)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_FENTARIO_INVITE)).PostToUI(content);
            return "";
        }

        public String mozatalert(String content)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_FENTARIO_ALERT)).PostToUI(content);
            return "";
        }

        public boolean checkInstall(String packageName)
        {
            if (!Util.isNullOrEmpty(packageName))
            {
                return SendUtil.checkApkExist(getApplication(), packageName);
            }
            else
            {
                return false;
            }
        }

        public void invokeStore(String url, String alert)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_STORE)).PostToUI(new Object[] { url, alert });
        }

        public void invokeApp(String activity, String url, String className, String activityAlert, String storeAlert)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_APP)).PostToUI(new Object[] { activity, url, className, activityAlert, storeAlert });
        }

        public void invokeBrowser(String url ,String alert)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_BROWSER)).PostToUI(new Object[] { url, alert });
        }

        public void invokeBrowser(String url)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_BROWSER)).PostToUI(new Object[] { url, null });
        }

        public void openPage(String packageName, String activityName, String alert)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_ACTIVITY)).PostToUI(new Object[] { packageName, activityName, alert });
        }
        public void openPage(String activityName, String alert)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_START_MY_ACTIVITY)).PostToUI(new Object[] { activityName, alert });
        }

        public void alert(String content)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_FENTARIO_ALERT)).PostToUI(content);
        }

        public void tokenExpired()
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_TOKEN_EXPIRED)).PostToUI(null);
        }

        public void sendTextMsg(String number, String content, String callback) 
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_SEND_SMS)).PostToUI(new Object[] { number, content, callback });
        }

        public void getToken(boolean refresh, String callback)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_GET_TOKEN)).PostToUI(new Object[] { refresh, callback });
        }

        public void getSimCardInfo(String callback)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_GET_SIM_CARD_INFO)).PostToUI(new Object[] { callback });
        }

        public boolean isNetworkConnected()
        {
            return NetworkStateManager.isConnected();
        }

        public void onPageReady()
        {
            (new KTask(WebViewBaseActivity.this, MSG_DISMISS_LOADING_BAR)).PostToUI(null);
        }

        public void setShareContent(String imageUrl, String title, String text)
        {
            if (!Util.isNullOrEmpty(imageUrl))
            {
                (new KTask(WebViewBaseActivity.this, MSG_ON_LOADING_SHARE_IMAGE_BG)).PostToBG(new Object[] { imageUrl, title, text });
            }
            else
            {
                (new KTask(WebViewBaseActivity.this, MSG_ON_GET_SHARE_IMAGE_FAILURE)).PostToUI(new Object[] { text });
            }
        }

        public void setShareContent(String extraTitle, String extraText, String imageUrl, String title, String text)
        {
            if (!Util.isNullOrEmpty(imageUrl))
            {
                (new KTask(WebViewBaseActivity.this, MSG_ON_LOADING_SHARE_IMAGE_BG)).PostToBG(new Object[] { imageUrl, title, text, extraTitle, extraText });
            }
            else
            {
                (new KTask(WebViewBaseActivity.this, MSG_ON_GET_SHARE_IMAGE_FAILURE)).PostToUI(new Object[] { text });
            }
        }

        public void shareToSNS(String shareTo, String extraTitle, String extraText, String title, String text, String imageUrl)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_SET_SHARE_TO_SNS_CONTENT)).PostToUI(new Object[] { shareTo, title, text, imageUrl, extraTitle, extraText });
        }

        public void shareToSNS(String shareTo, String title, String text, String imageUrl)
        {
            (new KTask(WebViewBaseActivity.this, MSG_ON_SET_SHARE_TO_SNS_CONTENT)).PostToUI(new Object[] { shareTo, title, text, imageUrl });
        }

        //show Share Menu
        public void showShareMenuFromWeb() {
            (new KTask(WebViewBaseActivity.this, MSG_ON_SHOW_SHARE_MENU_FROM_WEB)).PostToUI(null);
        }

        public void setScreenOrientaionLandscape(boolean isLandscape) {
            (new KTask(WebViewBaseActivity.this, MSG_ON_SET_SCREEN_ORIENTAION_LANDSCAPE)).PostToUI(isLandscape);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> lst = super.getEventArrayList();
        // token update event
        lst.add(EventType.ID_UPDATE_TOKEN);
        return lst;
    }

    @Override
    public void onNotify(Object sender, int id, Object... other)
    {
        switch (id)
        {
        case EventType.ID_UPDATE_TOKEN:
            MoLog.d(TAG,"onNotify case EventType.ID_UPDATE_TOKEN: {");
            boolean isUpdateTokenSuccess = (Boolean) other[0];
            String tokenStr = (String) other[1];

            (new KTask(this, MSG_UPDATE_TOKEN)).PostToUI(new Object[] { isUpdateTokenSuccess, tokenStr });
            break;
        default:
            super.onNotify(sender, id, other);
            break;
        }
    }

    @Override
    public void handlerTask(int id, int arg1, int arg2, Object data)
    {
        switch (id)
        {
        case MSG_DISMISS_LOADING_BAR:
            dismissLoading();
            break;
        case MSG_UPDATE_TOKEN:
        {
            Object[] param = (Object[]) data;
            boolean isUpdateTokenSuccess = (Boolean) param[0];
            String tokenStr = (String) param[1];
            if (!Util.isNullOrEmpty(mTokenCallUrl))
            {
                if (isUpdateTokenSuccess)
                    callTokenResult(tokenStr);
                else
                    callTokenResult(null);
            }
            MoLog.d(TAG,"handlerTask case MSG_UPDATE_TOKEN: {  isUpdateTokenSuccess = " + isUpdateTokenSuccess );
            refreshToken(isUpdateTokenSuccess , tokenStr);
        }
        break;
        case MSG_CONFOR_INVITE_USER:
            Intent intent = new Intent(WebViewBaseActivity.this, InvitePeopleActivity.class);
            startActivity(intent);
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SOCIAL_INVITE));
            break;
        case MSG_ON_PIN_CHANGED:
            String newPin = (String) data;
            MoLog.d(TAG,"public String pinchanged(String newPin) {");
            MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
            if(peer != null)
            {
                MonetPeerBuild build = new MonetPeerBuild(peer);
                build.setPIN(newPin);
                ContactsManager.getIns().updateLocalProfileAsync(build, true);
            }
            break;
        case MSG_ON_TOKEN_EXPIRED:
            String content =(String) data;;
            MoLog.d(TAG,"public String ontokenexpired(String content) { mNeedRefreshToken = " + mNeedRefreshToken);
            if(mNeedRefreshToken)
                return;
            showLoading();
            mNeedRefreshToken = true;
            HttpTokenManager.getIns().auth();
            break;
        case MSG_ON_OPEN_WHATSAPP:
            MoLog.d(TAG,"public String openwhatsapp(String content) {");
            String phone = (String) data;
            if(!SendUtil.sendWhatsApp(this, phone))
            {
                CoreApp.ShowShortNote(TSLProxy.trans("You haven't installed WhatsApp."));
            }
            break;
        case MSG_ON_FENTARIO_INVITE:
            String inviteContent =(String) data;;
            MoLog.d(TAG,"public String mozatinvite(String content) {");
            ConfirmDialog dlg = new ConfirmDialog(this, MSG_CONFOR_INVITE_USER,0,0,0, null);
            dlg.Show(this, "",TSLProxy.trans("Sorry you don't have enough points. Invite to get more!"), TSLProxy.trans("Invite Now"), TSLProxy.trans("Cancel"), null);
            break;
        case MSG_ON_FENTARIO_ALERT:
            String alertContent =(String) data;
            MoLog.d(TAG, "public String mozatalert(String content) {");
            CoreApp.ShowAlert(this, null, alertContent, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }}, null);
            break;
        case MSG_ON_START_STORE:
            Object[] storeParam = (Object[]) data;
            String url = (String) storeParam[0];
            String storeAlert = (String) storeParam[1];
            startStore(url , storeAlert);
            break;
        case MSG_ON_START_APP:
            Object[] appParam = (Object[]) data;
            final String packageName = (String) appParam[0];
            final String url2 = (String) appParam[1];
            final String className = (String) appParam[2];
            final String activityAlert = (String) appParam[3];
            final String storeAlert2 = (String) appParam[4];
            startApp(packageName, url2 ,className, activityAlert);
            break;
        case MSG_ON_START_BROWSER:
            Object[] browserParam = (Object[]) data;
            String browserUrl = (String) browserParam[0];
            String browserAlert = (String) browserParam[1];
            startBrowser(browserUrl, browserAlert);
            break;
        case MSG_ON_START_ACTIVITY:
            Object[] activityParam = (Object[]) data;
            final String packageName2 = (String) activityParam[0];
            final String className2 = (String) activityParam[1];
            final String alert = (String) activityParam[2];
            startActivityWithName(packageName2, className2, alert);
            break;
        case MSG_ON_SEND_SMS:
            Object[] smsParam = (Object[]) data;
            String number = (String) smsParam[0];
            String msg = (String) smsParam[1];
            mSmsCallUrl = (String) smsParam[2];
            sendSMS(number, msg);
            break;
        case MSG_ON_START_MY_ACTIVITY:
            Object[] myActivityParam = (Object[]) data;
            final String className3 = (String) myActivityParam[0];
            final String myActivityAlert = (String) myActivityParam[1];
            startMyActivityWithName(className3, myActivityAlert);
            break;
        case MSG_ON_GET_TOKEN:
            Object[] getTokenParam = (Object[]) data;
            boolean refresh = (Boolean) getTokenParam[0];
            mTokenCallUrl = (String) getTokenParam[1];
            if(refresh == false)
                callTokenResult(HttpTokenManager.getIns().getToken());
            else
                HttpTokenManager.getIns().auth();
	        break;
        case MSG_ON_GET_SIM_CARD_INFO:
            Object[] getSimCardInfoParam = (Object[]) data;
            String cardCallback = (String) getSimCardInfoParam[0];
            if(!Util.isNullOrEmpty(cardCallback))
                callSimCardInfo(cardCallback);
            break;
        case MSG_ON_LOADING_SHARE_IMAGE_BG:
        {
            Object[] paramsObj = (Object[]) data;
            String imgUrl = (String) paramsObj[0];
            String title = (String) paramsObj[1];
            String text = (String) paramsObj[2];
            String extraTitle = null;
            String extraText = null;
            if (paramsObj.length == 5)
            {
                extraTitle = (String) paramsObj[3];
                extraText = (String) paramsObj[4];
            }
            boolean onError = false;
            if (!Util.isNullOrEmpty(imgUrl))
            {
                Bitmap img = ImageLoaderProxy.getInstance().loadImageSync(ImageLoaderProxy.TUrlType.ENetUrl, imgUrl, 0, 0, 0,
                        Bitmap.Config.ARGB_8888);
                if (img != null)
                {
                    int imgWidth = img.getWidth();
                    int imgHeight = img.getHeight();
                    String combindUrl = ImageLoaderProxy.getInstance().combindUrl(ImageLoaderProxy.TUrlType.ENetUrl, imgUrl);
                    File file = ImageLoader.getInstance().getDiskCache().get(combindUrl);
                    String targetImg = CacheTemp.saveMediaToCache(file.getPath());
                    Uri uri = !Util.isNullOrEmpty(targetImg) ? Uri.fromFile(new File(targetImg)) : Uri.fromFile(file);
                    (new KTask(this, MSG_ON_GET_SHARE_IMAGE_SUCCESS)).PostToUI(new Object[] { imgUrl, title, text, uri,
                            imgWidth, imgHeight, extraTitle, extraText });
                }
                else
                {
                    onError = true;
                }
            }
            else
            {
                onError = true;
            }
            if (onError)
            {
                (new KTask(this, MSG_ON_GET_SHARE_IMAGE_FAILURE)).PostToBG(null);
            }
        }
            break;
        case MSG_ON_SHOW_SHARE_MENU_FROM_WEB:
        	showShareMenuFromWeb();
        	break;
        case MSG_ON_GET_SHARE_IMAGE_FAILURE:
            String noticeTxt = null;
            if (data != null)
            {
                Object[] obj = (Object[]) data;
                noticeTxt = (String) obj[0];
            }
            shareFromLocalStorageFailure(noticeTxt);
            break;
        case MSG_ON_SET_SCREEN_ORIENTAION_LANDSCAPE:
            if(data !=null) {
                boolean isLandscape = (Boolean)data;
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            break;
        case MSG_ON_GET_SHARE_IMAGE_SUCCESS:
        {
            Object[] sharedImageInfo = (Object[]) data;
            String shareObject = (String) sharedImageInfo[0];
            String shareTitle = (String) sharedImageInfo[1];
            String shareSubject = (String) sharedImageInfo[2];
            Uri uri = (Uri) sharedImageInfo[3];
            int imgWidth = (Integer) sharedImageInfo[4];
            int imgHeight = (Integer) sharedImageInfo[5];
            String extraTitle = null;
            String extraText = null;
            if (sharedImageInfo.length == 8)
            {
                extraTitle = (String) sharedImageInfo[6];
                extraText = (String) sharedImageInfo[7];
            }
            shareFromLocalStorage(uri, imgWidth, imgHeight, shareObject, shareTitle, shareSubject, extraTitle, extraText);
        }
            break;
        case MSG_ON_SET_SHARE_TO_SNS_CONTENT:
            String extraTitle1 = null;
            String extraText1 = null;
            Object[] objContent = (Object[]) data;
            String shareTo = (String) objContent[0];
            String shareTitle1 = (String) objContent[1];
            String shareText1 = (String) objContent[2];
            String shareImgUrl = (String) objContent[3];
            if (objContent.length == 6)
            {
                extraTitle1 = (String) objContent[4];
                extraText1 = (String) objContent[5];
            }
            ShareToSNSContent(shareTo, extraTitle1, extraText1, shareTitle1, shareText1, shareImgUrl);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreateCustom(Bundle savedInstanceState)
    {
        setContentView(R.layout.pg_hot_events);

        showLoading();
        mWebView = (MoWebView) findViewById(R.id.web_view);
        mErrorViewLayout = findViewById(R.id.empty_view);

        ((TextView) findViewById(R.id.blank_view_text)).setText(TSLProxy.trans("Failed to load page. Please check your network."));
        ((ImageView) findViewById(R.id.blank_view_image)).setImageResource(R.drawable.ic_sticker_nointernet);
        mWebView.setJavaScriptEnabled(true);

        FentarioJavasScriptObject wrapper = new FentarioJavasScriptObject(mHotEventJavasScriptInterface);
        mWebView.addJavascriptInterface(wrapper, FENTARIO_JAVAS_SCRIPT_NAME);
        mWebView.setBuiltInZoomControls(true);
        mWebView.setDomStorageEnabled(true);
        setUserAgent();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        registerReceiver(mSentBroadcastReceiver, new IntentFilter(SMS_SENT));
        registerReceiver(mDeliveredBroadcastReceiver, new IntentFilter(SMS_DELIVERED));
        mWebView.setVisibility(android.view.View.VISIBLE);
        mErrorViewLayout.setVisibility(android.view.View.GONE);
        initContent();
    }

    protected void showLoading()
    {
        if (mLoading == null)
            mLoading = LoadingProgressDialog.createDialog(this);
        mLoading.show();
    }

    protected void dismissLoading()
    {
        if (mLoading != null)
        {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    @SuppressLint("NewApi")
	@Override
    protected void onDestroy()
    {
        mWebView.removeJavascriptInterface(FENTARIO_JAVAS_SCRIPT_NAME);
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        dismissLoading();
        unregisterReceiver(mSentBroadcastReceiver);
        unregisterReceiver(mDeliveredBroadcastReceiver);
        super.onDestroy();
    }

    protected void reloadWebView()
    {
        showLoading();
        mWebView.clearView();
        mWebView.setVisibility(android.view.View.VISIBLE);
        mErrorViewLayout.setVisibility(android.view.View.GONE);
        mWebView.reload();
    }

    private void startMarketapp(String url)
    {
        Uri uri = Uri.parse(url);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(in);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CoreApp.ShowNote(TSLProxy.trans("Failed."));
        }
    }

    private void startInBrowser(String url)
    {
        Uri uri = Uri.parse(url);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(in);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CoreApp.ShowNote(TSLProxy.trans("Failed."));
        }
    }

    private boolean startAppWithPackageName(String packageName, String alert)
    {
        boolean res = false;

        if (Util.isNullOrEmpty(packageName))
        {
            return res;
        }
        PackageInfo pi;

        try
        {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (ri != null)
        {
            res = true;
            if (!Util.isNullOrEmpty(alert))
                CoreApp.ShowAlert(this, null, alert, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String className = ri.activityInfo.name;
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(packageName, className);

                        intent.setComponent(cn);
                        try
                        {
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            CoreApp.ShowNote(TSLProxy.trans("Failed."));
                        }

                    }
                }, null);
            else
            {
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);

                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CoreApp.ShowNote(TSLProxy.trans("Failed."));
                }
            }
        }

        return res;
    }

    private void startActivityWithName(final String packageName, final String className, final String alert)
    {
        if (!SendUtil.checkApkExist(getApplication(), packageName))
            return;

        if (!Util.isNullOrEmpty(alert))
            CoreApp.ShowAlert(this, null, alert, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startActivityWithName(packageName, className);
                }
            }, null);
        else
        {
            startActivityWithName(packageName, className);
        }
    }

    private void startMyActivityWithName(final String className, final String alert)
    {
        if (!Util.isNullOrEmpty(alert))
            CoreApp.ShowAlert(this, null, alert, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startMyActivityWithName(className);
                }
            }, null);
        else
        {
            startMyActivityWithName(className);
        }
    }

    private void startActivityWithName(String packageName, String className)
    {
    	if(isSpecialActivity(className))
    		return;
        ComponentName cn = new ComponentName(packageName, className);
        startActivtyWithComponentName(cn);
    }

    private void startMyActivityWithName(String className)
    {
    	if(isSpecialActivity(className))
    		return;
        ComponentName cn = new ComponentName(getApplicationContext(), className);
        startActivtyWithComponentName(cn);
    }

    private void startActivtyWithComponentName(ComponentName cn)
    {
        if (cn != null)
        {
            Intent intent = new Intent();
            intent.setComponent(cn);
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CoreApp.ShowNote(TSLProxy.trans("Failed."));
            }
        }
    }

    //return true if this is a special activity that needs to be handled differently, otherwise false.
    private boolean isSpecialActivity(String className)
    {
    	if (!Util.isNullOrEmpty(className) && className.equals("fentario.mchatcore.ui.activity.NewGroupActivity"))
    	{
    		startCreateGroup();
    		return true;
    	}
    	else
    		return false;
    }
    
    private void startCreateGroup()
    {
    	SelectContactMultiFactory.doGroupCreate(this, "");
    }
    
    private void startStore(final String url, final String alert)
    {
        if (!Util.isNullOrEmpty(alert))
            CoreApp.ShowAlert(this, null, alert, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startMarketapp(url);
                }
            }, null);
        else
        {
            startMarketapp(url);
        }
    }

    private void startApp(String packageName, final String url, final String activityAlert, final String storeAlert)
    {
        if ((Util.isNullOrEmpty(packageName)) || (!startAppWithPackageName(packageName, activityAlert)))
        {
            startStore(url, storeAlert);
        }
    }

    private void startBrowser(final String url, final String alert)
    {
        if (!Util.isNullOrEmpty(alert))
            CoreApp.ShowAlert(this, null, alert, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startInBrowser(url);
                }
            }, null);
        else
        {
            startInBrowser(url);
        }
    }

    private void callSmsResult(boolean res, String errorCode)
    {
        JSONStringer js = new JSONStringer();
        String resultStr = null;
        try
        {
            js.object();
            if (res)
                js.key("status").value(1);
            else
                js.key("status").value(0);

            js.key("errorCode").value(errorCode);
            js.endObject();
            resultStr = js.toString();
        }
        catch (JSONException e)
        {
            MoLog.e(TAG, e.toString());
        }
        String callback = "javascript:" + mSmsCallUrl + "(" + resultStr + ");";
        mWebView.loadUrl(callback);
        mSmsCallUrl = null;
    }

    private void callTokenResult(String token)
    {
        String callback = "javascript:" + mTokenCallUrl + "(\"" + token + "\");";
        mWebView.loadUrl(callback);
        mTokenCallUrl = null;
    }

    private void callSimCardInfo(String callback)
    {
        JSONStringer js = new JSONStringer();
        String resultStr = null;
        try
        {
            js.object();
            String imsi = CellProxy.i().getIMSI();
            JSONObject simcard = new JSONObject();
            if(!Util.isNullOrEmpty(imsi))
                simcard.put("IMSI", imsi);
            js.key("SimCardInfo").value(simcard);
            js.endObject();
            resultStr = js.toString();
        }
        catch (JSONException e)
        {
            MoLog.e(TAG, e.toString());
        }
        String callback_s = "javascript:" + callback + "(" + resultStr + ");";        
        mWebView.loadUrl(callback_s);
    }

    private void setUserAgent()
    {
        String userAgent = mWebView.getUserAgentString();
        TelephonyManager telephonyManager = ( TelephonyManager )getBaseContext()
                .getSystemService( Context.TELEPHONY_SERVICE );
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + telephonyManager.getDeviceId();
        tmSerial = "" + telephonyManager.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

        userAgent += " shabik/" + CoreApp.GetVersionName() + " deviceId/" + deviceUuid.toString();
        mWebView.setUserAgentString(userAgent);
    }

    private void sendSMS(String number, String msg)
    {
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED), 0);

        // ---send a text message---
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(number, null, msg, sentPI, deliveredPI);
    }

    private BroadcastReceiver mSentBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            switch (getResultCode())
            {
            case Activity.RESULT_OK:
                MoLog.e(TAG, "SMS sent");
                callSmsResult(true, null);
                break;
            case RESULT_ERROR_LIMIT_EXCEEDED:
                MoLog.e(TAG, "error limit");
                callSmsResult(false, "error limit");
                break;
            default:
                MoLog.e(TAG, "SMS sent unknown error");
                callSmsResult(false, "SMS sent unknown error");
                break;
            }
        }
    };

    private BroadcastReceiver mDeliveredBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            switch (getResultCode())
            {
            case Activity.RESULT_OK:
                MoLog.e(TAG, "SMS delivered");
                break;
            default:
                MoLog.e(TAG, "SMS sent unknown error");
                callSmsResult(false, "SMS sent unknown error");
                break;
            }
        }
    };

    protected void shareFromLocalStorage(Uri uri, int width, int height, String shareTo, String shareTitle, String shareText, String extraTitle, String extraText) {
    }

    protected void shareFromLocalStorageFailure(String shareTo) {
    }

    protected void showShareMenuFromWeb() {
    }
    
    protected void shareFromLocalStorageSuccess(String shareTo) {    
    }
    
    protected void ShareToSNSContent(String shareTo, String extraTitle, String extraText, String shareTitle, String shareText, String imgUrl) {
    }
}
