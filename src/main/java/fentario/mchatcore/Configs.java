/*
 * Holds the app's process-wide settings in one instance that static getters and setters reach
 * through gInstance. Init() builds it once. The constructor reads display metrics, resource
 * strings, service IDs and feature flags, then overlays values saved earlier in configs.bin, and
 * last builds the user-agent string. Setters that change persisted fields call saveConfig(), which
 * rewrites the file as a single TLV group; fromStream() restores the fields by tag. On/off
 * settings such as sound and vibration go to SharedPreferencesFactory instead of that file.
 */
package fentario.mchatcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import fentario.mchatcore.database.onymous.message.DBTableMessages;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.net.http.fun.ClientInfoReportClientInfoRequest;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.StickerUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;
import fentario.mchatcore.util.tlv.TLBool;
import fentario.mchatcore.util.tlv.TLInt;
import fentario.mchatcore.util.tlv.TLString;

/**
 * Every static accessor dereferences gInstance, so none of them may be called before Init() or a
 * subclass constructor has run.
 */
public class Configs implements INeedMyConstructors
{
	// capability flags of the client, combined into CAPS and reported in the user agent
	public static final int SUPPORT_DEJA_SMILEY = 0x01;
	public static final int SUPPORT_GROUP_CHAT = 0x02;
	public static final int SUPPORT_VIDEO_CHAT = 0x04;
	public static final int SUPPORT_NAME_CARD_CHAT = 0x08;
	public static final int SUPPORT_STICKER_SHOP = 0x10;
	public static final int SUPPORT_FRIEND_REQUEST = 0x20;
	public static final int SUPPORT_MEMBERSHIP = 0x40;
	public static final int SUPPORT_SHARE_ADDRESS_BOOK = 0x80;
	public static final int SUPPORT_PUBLIC_GROUP = 0x100;
	public static final int SUPPORT_RANDOM_CHAT = 0x200;
	/**
	 * All ten flags OR together to 0x3FF, which is 1023. initUA() writes this value as the Caps/
	 * token, and because CAPS is not final, a later change reaches the user agent only on the next
	 * initUA() call.
	 */
	public static int CAPS =SUPPORT_DEJA_SMILEY
								| SUPPORT_GROUP_CHAT
								| SUPPORT_VIDEO_CHAT
								| SUPPORT_NAME_CARD_CHAT
								| SUPPORT_STICKER_SHOP
								| SUPPORT_FRIEND_REQUEST
								| SUPPORT_MEMBERSHIP
								| SUPPORT_SHARE_ADDRESS_BOOK
								| SUPPORT_PUBLIC_GROUP
								| SUPPORT_RANDOM_CHAT;
	
	
	private final static int fMaxProfileAvatarQuality = 100;
	/**
	 * 64 * 1024 is 65536 bytes; GetMaxSendImgFileSize() returns this limit.
	 */
	private final static int fMaxSendImgFileSize = 64 * 1024;// 64kb
	private final static int fMaxSendImgQuality = 100;
	private final static int fProfileAvatarWidth = 960;
	public final static int PROFILE_COVER_WIDTH = 640;
	public final static int PROFILE_COVER_HEIGHT = 400;

	private final static int fSendImgWidth = 960;
	/**
	 * This is fixed at false, so IsDebug() returns false and initUA() never logs the user agent it
	 * builds.
	 */
	private final static boolean fIsDebugEnabled = false;
	public static final int PLATFORM = 6;

	// ///////////////////////////////////////////////////
	/** locales that will be displayed on right to left, aligned */
	private static final String[] RTL_LANGUAGES = { "ar", "fa" };
	
	/**
	 * The constructor assigns this itself, not only Init(), so a subclass instance becomes the
	 * shared one as soon as the superclass constructor starts.
	 */
	private static Configs gInstance = null;
	/**
	 * Local message counter: InitNextMsgId() seeds it and GetNextMsgId() advances it.
	 */
	private static int gCurrMsgId = 0;
	private static boolean gAllowManualLogin = true;
	public static boolean gSendUAWhenOpenUrl = true;
	/**
	 * Both stay 0 when the DEF_LATITUDE or DEF_LONGITUDE resource does not parse as a double.
	 */
	private static double gDefLongitude = 0;
	private static double gDefLatitude = 0;
	private static boolean gPrivacySettingsEnabled = false;
	private static boolean gLanguageSettingsEnabled = false;
	private static String gHockeyappAppkey = "";
	private static String gFacebookAppID = "";


	private String fUserAgent;
	// config values
	private Random mRandomObj;
	private Locale[] mSupportLanguages;
	private Locale mCurrentLang;
	/**
	 * fromStream() uses this as the default when the saved language string is empty.
	 */
	private Locale mFallbackLang = Locale.ENGLISH;
	private boolean mIsRTL;
	private boolean mAutoLogin;
	private int mUserId;
	private int mSupportMemberShip;
	private int mMemberShip;
	private String mLastPlainPsw = "";
	private String mSmsVerifyPrefix = "";
	/**
	 * The default of 4 is replaced in init() by the sms_verify_code_length resource.
	 */
	private int mSmsVerifyCodeLength = 4;
	private String mPhoneNumber = "";
	/**
	 * Stays in use until a saved TAG_PREFIX_COUNTRY_CODE entry or SavePhoneNumber() replaces it.
	 */
	private int mPreferedCountryCode = 65;
	private String mPreferedCountryName = "";

	// other vars
	private DisplayMetrics fDisplayMetrics;

	private int ftext_normal;
	private static final String LOG_TAG = "[Configs]";
	private static final String FILE_NAME = "configs.bin";

	/** fields which are accessed frequently */
	private String fVerifySessionId = "";
	/**
	 * These defaults are overwritten in init() from resources. A domain saved in configs.bin then
	 * replaces the resource domain when readConfig() runs.
	 */
	private String fDomain = "chatservice.example";
	private int fSystemServiceID = 0;
	private int fSysInfoServiceID = 18;
	private int fMoChatServiceID = 14;
	private int fRandomChatServiceID = 31;
	private int fBrowserServiceID = 118;
	private int fGroupChatServiceID = 124;
	private int fFriendAirdropServiceID = 15;
	private int fChatRoomServiceID = 13;
	private int fV2SvcID = 7;
	/** the application name displayed in the Android desktop, translated by OnTranslationInitialized() */
	private String mAppName = null;
	/** the product name, i.e. "Mochat". If accurate product infomation including language settings is needed, should use the translated version. */
	private String mProductName = null;
	/** the launcher name, i.e. "Mochat". If accurate product infomation including language settings is needed, should use the translated version. */
	private String mLauncherName = null;

	
	private boolean fEnabledMyLoc4Nearby = true;
	private String flastVersion = "";
	private boolean fFlashLED = false;
	private boolean fWantToOauth = false;
	private long nearbyLastTime = 0;
	
	private String fLastIMSI = "";


	/**
	 * Fills the display metrics, runs init() and initUA() in that order, then loads smiley, emoji
	 * and sticker data from the same Resources, along with the normal text color and the default
	 * coordinates.
	 */
	@SuppressLint("SimpleDateFormat")
	protected Configs()
	{
		// Assigned first because init() reaches readConfig(), which calls gInstance.fromStream(),
		// and initUA() reads gInstance fields; both would fail while gInstance is still null.
		gInstance = this;
		fDisplayMetrics = new DisplayMetrics();
		// The metrics must be filled before initUA(), which puts the screen width and height into
		// the user agent.
		CoreApp.GetWindowMgr().getDefaultDisplay().getMetrics(fDisplayMetrics);

		mRandomObj = new Random();
		// read strings from resources to prepare the static config codeword
		init();
		// initUA() must follow init(), because it reads the mCurrentLang that init() and the saved
		// config have just set.
		initUA();
		Resources res = CoreApp.getInst().getResources();
		EmotionUtil.initSmiley(res);
		EmotionUtil.initEmoji(res);
		StickerUtil.initStickers(res);
		ftext_normal = res.getColor(R.color.text_normal);

		try
		{
			// If the latitude fails to parse, the longitude is never attempted and both stay 0. If
			// only the longitude fails, the latitude keeps its parsed value. The exception is
			// printed and construction goes on.
			gDefLatitude = Double.parseDouble(res.getString(R.string.DEF_LATITUDE));
			gDefLongitude = Double.parseDouble(res.getString(R.string.DEF_LONGITUDE));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call creates the instance. The class-level lock keeps two threads making
	 * their first call at the same time from building two instances.
	 */
	protected static synchronized void Init()
	{
		if(null == gInstance)
		{
			gInstance = new Configs();
		}
	}

	/**
	 * Returns true only when the locale's language code is exactly "ar" or "fa"; a null locale
	 * gives false. Each pass overwrites result, so the break on a match is what keeps it true. For
	 * Locale("fa", "IR"), "ar" fails, "fa" matches, and the loop stops.
	 */
	private static boolean calcIsRTL(Locale lang)
	{
		boolean result = false;
		for (String l : RTL_LANGUAGES)
		{
			result = (lang!=null) && l.equals(lang.getLanguage());
			if (result)
			{
				break;
			}
		}
		return result;
	}

	private void init()
	{
		CoreApp app = CoreApp.getInst();

		Resources res = app.getResources();
		// parse strings from R.
		mAppName = res.getString(R.string.app_name);
		mProductName = res.getString(R.string.product_name);
		mLauncherName = res.getString(R.string.launcher_name);

		// parse the supported languages and preferred language in strings.xml
		String[] s_lngs = res.getStringArray(R.array.supported_languages);
		mSupportLanguages = new Locale[s_lngs.length];
		Locale lang = null;
		// A supported entry only has to share its language with the device default, and the full
		// device locale, country included, is then kept. Example: supported {"en", "ar"} with
		// device ar_EG gives lang = ar_EG. Only the first match counts.
		for (int i = 0; i < mSupportLanguages.length; i++)
		{
			mSupportLanguages[i] = parseLocale(s_lngs[i], Locale.ENGLISH);
			if (lang == null && Locale.getDefault().getLanguage().equals(mSupportLanguages[i].getLanguage()))
			{
				lang = Locale.getDefault();
			}
		}
		// A non-empty prefer_language resource overrides the device match. An empty one keeps the
		// match, or English when no supported language matched.
		mCurrentLang = parseLocale(res.getString(R.string.prefer_language), lang == null ? Locale.ENGLISH : lang);
		mIsRTL = calcIsRTL(mCurrentLang);

		// init static codewords
		gHockeyappAppkey = res.getString(R.string.hockeyapp_appkey);
		gFacebookAppID = res.getString(R.string.facebook_app_id);
		fDomain = res.getString(R.string.domain);

		fSystemServiceID = res.getInteger(R.integer.SystemServiceID);
		fSysInfoServiceID = res.getInteger(R.integer.SysInfoServiceID);
		fMoChatServiceID = res.getInteger(R.integer.MochatServiceID);
		fRandomChatServiceID = res.getInteger(R.integer.RandomchatServiceID);
		fBrowserServiceID = res.getInteger(R.integer.BrowserServiceID);
		fGroupChatServiceID = res.getInteger(R.integer.GroupChatServiceID);
		fFriendAirdropServiceID = res.getInteger(R.integer.FriendAirdropServiceID);
		fChatRoomServiceID = res.getInteger(R.integer.ChatRoomServiceID);
		fV2SvcID = res.getInteger(R.integer.V2SvcID);

		gAllowManualLogin = res.getBoolean(R.bool.AllowManualLogin);
		mSmsVerifyCodeLength = res.getInteger(R.integer.sms_verify_code_length);
		gPrivacySettingsEnabled = res.getBoolean(R.bool.privacySettingsEnabled);
		gLanguageSettingsEnabled = res.getBoolean(R.bool.languageSettingsEnabled);

		// Runs last so that saved values such as the domain and the language override the resource
		// values just loaded.
		readConfig();
	}

	public static void InitNextMsgId()
	{
		// Seeds the counter from the messages table, so local ids continue after those already
		// stored.
		gCurrMsgId = DBTableMessages.getIns().getNextLocalID();
		System.out.println("gCurrMsgId = "+gCurrMsgId);
	}

	public static synchronized int GetNextMsgId()
	{
		// Pre-increment: if InitNextMsgId() stored 100, the first call returns 101. The method is
		// synchronized, so two concurrent calls never return the same id.
		return ++gCurrMsgId;
	}

	public static long GetNextMsgIdToSend()
	{
		// Puts the current time in milliseconds into the upper bits and 16 random bits into the
		// low bits. Example: time 1000 gives 1000 << 16 = 65536000, and a random low half of
		// 0x1234 (4660) yields 65540660.
		long msgId = System.currentTimeMillis();
		msgId = msgId << 16;
		// The cast to short followed by the 0xffff mask keeps only the low 16 bits. A negative
		// random value therefore cannot set any of the time bits above them.
		msgId |= (((short)gInstance.mRandomObj.nextInt())&0x0000ffff);
		return msgId;
	}
	
	public static String GetAppName()
	{
		return gInstance.mAppName;
	}
	
	public static void OnTranslationInitialized()
	{
		CoreApp app = CoreApp.getInst();
		Resources res = app.getResources();
		// Replaces the resource app name with its translation. The product and launcher names keep
		// their untranslated resource values.
		gInstance.mAppName = TSLProxy.trans(res.getString(R.string.app_name));
	}
	
	public static String GetProductName()
	{
		return gInstance.mProductName;
	}

	/**
	 * get current locale settiings
	 * @return the preferred language specified on start of the app
	 */
	public static Locale GetLanguage()
	{
		return gInstance.mCurrentLang;
	}

	/**
	 * get all supported languages list
	 * @return language list specified by xml string array
	 */
	public static Locale[] GetSupportedLangs()
	{
		return gInstance.mSupportLanguages;
	}

	/**
	 * @return the flag about whether this locale is right to left
	 */
	public static boolean IsRTL()
	{
		return gInstance.mIsRTL;
	}
	
	public static String GetDomain()
	{
		return gInstance.fDomain;
	}
	
	public static void SetDomain(String domain)
	{
		// A null or empty domain is ignored, which leaves both the current domain and the file
		// unchanged.
		if( (null != domain) && (domain.length() > 0) )
		{
			Configs.gInstance.fDomain = domain;
			saveConfig();
		}
	}
	
	public static String GetUserAgent()
	{
		return gInstance.fUserAgent;
	}

	public static int GetSystemSvcID()
	{
		return gInstance.fSystemServiceID;
	}
	
	public static int GetSysInfoSvcID()
	{
		return gInstance.fSysInfoServiceID;
	}
	
	public static int getMoChatSvcId()
	{
		return gInstance.fMoChatServiceID;
	}
	
	public static int getRandomChatSvcId()
	{
		return gInstance.fRandomChatServiceID;
	}
	
	public static int GetBrowserServiceID()
	{
		return gInstance.fBrowserServiceID;
	}
	
	public static int GetGroupChatSvcID()
	{
		return gInstance.fGroupChatServiceID;
	}
	
	public static int getFriendAirdropSvcID()
	{
		return gInstance.fFriendAirdropServiceID;
	}
	
	public static int GetChatRoomSvcID()
	{
		return gInstance.fChatRoomServiceID;
	}
	
	public static int GetV2SvcID()
	{
		return gInstance.fV2SvcID;
	}

    /**
     * for moservice, terminal type, tell the server about the dpi type of our cell phone
     * @return the terminal type to tell moservice
     */
    public static String GetScreenDensityDpiStr()
    {
    	// Low density reports "mdpi", medium reports "hdpi", and every other density reports
    	// "xhdpi".
    	if (DisplayMetrics.DENSITY_LOW == gInstance.fDisplayMetrics.densityDpi)
        {
    		return "mdpi";
        }
    	else if (DisplayMetrics.DENSITY_MEDIUM == gInstance.fDisplayMetrics.densityDpi)
        {
    		return "hdpi";
        }
        else
		{
			return "xhdpi";
		}
    }
    
    public static int GetScreenHeight()
    {
    	return gInstance.fDisplayMetrics.heightPixels;
    }
    
    public static int GetScreenWidth()
    {
    	return gInstance.fDisplayMetrics.widthPixels;
    }

	/**
	 * these params are placed here such that they can be separated from the UI
	 * part which is android specific
	 */
	public static float GetScreenDensity()
	{
		return gInstance.fDisplayMetrics.scaledDensity;
	}

	public static int GetTextNormalColor()
	{
		return gInstance.ftext_normal;
	}

	public static double GetDefLongitude()
	{
		return gDefLongitude;
	}

	public static double GetDefLatitude()
	{
		return gDefLatitude;
	}

	public static long getNearbyLastTime()
	{
		return gInstance.nearbyLastTime;
	}

	public static void setNearbyLastTime(long nearbyLastTime)
	{
		gInstance.nearbyLastTime = nearbyLastTime;
	}
	

    /** the feature of "auto save photos" */
    public static boolean isAutoSavePhotos()
    {
        return SharedPreferencesFactory.getAutoSavePhoto(CoreApp.getInst(), true);
    }
    
    /** save the feature of "auto save photos" */
    public static void setAutoSavePhotos(boolean state)
    {
    	SharedPreferencesFactory.setAutoSavePhoto(CoreApp.getInst(), state);
    }

    /** true means sound enabled when incoming message/call */
    public static boolean IsSoundEnabled()
    {
    	return SharedPreferencesFactory.getSoundEnable(CoreApp.getInst(), true);
    }
    public static void SetSoundEnabled(boolean enabled)
    {
    	SharedPreferencesFactory.setSoundEnable(CoreApp.getInst(), enabled);
    }

    /** true means system notification enabled when incoming message/call */
    public static boolean isNotificationEnabled()
    {
    	// Notifications default to false when nothing is stored. Sound, vibration, message
    	// preview, delivery status and auto-save photos default to true.
    	return SharedPreferencesFactory.getNotificationEnable(CoreApp.getInst(), false);
    }
    public static void setNotificationEnabled(boolean enabled)
    {
    	SharedPreferencesFactory.setNotificationEnable(CoreApp.getInst(), enabled);
    }
    
    public static boolean isMessagePreviewEnabled()
    {
    	return SharedPreferencesFactory.getMessagePreview(CoreApp.getInst(), true);
    }
    public static void setMessagePreviewEnabled(boolean enabled)
    {
    	SharedPreferencesFactory.setMessagePreview(CoreApp.getInst(), enabled);
    }

    public static boolean isSendDeliveryStatusEnabled()
    {
        return SharedPreferencesFactory.getSendDeliveryStatus(CoreApp.getInst(), true);
    }
    public static void setSendDeliveryStatusEnabled(boolean enabled)
    {
        SharedPreferencesFactory.setSendDeliveryStatus(CoreApp.getInst(), enabled);
    }

    /** true means vibration enabled when incoming call */
    public static boolean IsVibrationEnabled()
    {
    	return SharedPreferencesFactory.getVibrationEnable(CoreApp.getInst(), true);
    }
    public static void SetVibrationEnabled(boolean enabled)
    {
    	SharedPreferencesFactory.setVibrationEnable(CoreApp.getInst(), enabled);
    }

    /** true means allow user to sign in with password */
    public static boolean AllowManualLogin()
    {
    	return gAllowManualLogin;
    }

    public static boolean IsAutoLoginEnabled()
    {
    	return gInstance.mAutoLogin;
    }
    
	public static void setWantToOauth(boolean want)
	{
		gInstance.fWantToOauth = want;
	}

	public static boolean isWantToOauth()
	{
		return gInstance.fWantToOauth;
	}
	
	public static int GetUserId()
	{
		return gInstance.mUserId;
	}
	
	public static String getDatabaseName()
	{
		// The database file is named after the current user id, for example 12345 gives
		// "12345.db". A cleared id of 0 gives "0.db".
		return String.valueOf(gInstance.mUserId) + ".db";
	}
	
	public static String GetPlainPsw()
	{
		return gInstance.mLastPlainPsw;
	}
	
	public static void SetUserPsw(int userId, String plain_psw)
	{
		// Storing a credential always turns auto-login off, and a user id of 0 also clears both
		// membership values. The file is written before MonetService receives the new user and
		// password.
		gInstance.mUserId = userId;
		gInstance.mLastPlainPsw = plain_psw;
		gInstance.mAutoLogin = false;
		if(0 == userId)
		{
			gInstance.mMemberShip = 0;
			gInstance.mSupportMemberShip = 0;
		}
		
		saveConfig();
        MonetService.setUser(userId, plain_psw);
	}
	
	protected void onSessionIdUpdated(String sessionId)
	{
		// Only a non-empty session id records the current IMSI. SetLastIMSI() saves the file
		// again, so SetVerifySessionId() can write configs.bin twice in one call.
		if(null != sessionId && sessionId.length() > 0)
		{
			SetLastIMSI(CellProxy.i().getIMSI());
		}
	}
	
	public static String GetLastIMSI()
	{
		return gInstance.fLastIMSI;
	}
	
	public static void SetLastIMSI(String lastIMSI)
	{
		// Null is stored as an empty string, so this setter never leaves fLastIMSI null for
		// toStream() to write.
		if(null == lastIMSI)
			lastIMSI = "";
		
		gInstance.fLastIMSI = lastIMSI;
		saveConfig();
	}
	
	public static void SetVerifySessionId(String sessionId)
	{
		if(null == sessionId)
			sessionId = "";
		
		gInstance.fVerifySessionId = sessionId;
		saveConfig();
		gInstance.onSessionIdUpdated(sessionId);
	}
	
	public static String GetVerifySessionId()
	{
		return gInstance.fVerifySessionId;
	}

	public static void SetSmsVerifyPrefix(String prefix)
	{
		if(null == prefix)
			prefix = "";

		// Kept in memory only: this setter does not call saveConfig(), and fromStream() has no tag
		// for the prefix.
		gInstance.mSmsVerifyPrefix = prefix;
	}

	public static String GetSmsVerifyPrefix()
	{
		return gInstance.mSmsVerifyPrefix;
	}

	// / <summary>
	// / The preferred country code
	// / </summary>
	// / <returns></returns>
	public static int getPreferedCountryCode()
	{
		return gInstance.mPreferedCountryCode;
	}

	// / <summary>
	// / Formatted phone number in user input
	// / </summary>
	// / <returns></returns>
	public static String getPhoneNumber()
	{
		return gInstance.mPhoneNumber;
	}

	// / <summary>
	// / save the "prefer country name" "prefer country code" and "mobile phone number"
	// / used for phone number verification
	// / </summary>
	// / <param name="sCountryName">Prefered Country Name in default lang such as France, Thailand, Singapore</param>
	// / <param name="sCountryCode">the international phone code</param>
	// / <param name="sMobilePhoneNum">The formatted phone number in user input (not normalized)</param>
	public static void SavePhoneNumber(String sCountryName, int sCountryCode, String sMobilePhoneNum)
	{
		// The null checks on the stored fields keep equals() from throwing. The file is written
		// only when the name, code or number differs. Example: repeating the same name, code 65
		// and number skips saveConfig(), while a null new name always differs.
		if( (null == gInstance.mPreferedCountryName) 
				|| (null == gInstance.mPhoneNumber)
				|| (gInstance.mPreferedCountryCode != sCountryCode )
				|| !gInstance.mPreferedCountryName.equals(sCountryName)
				|| !gInstance.mPhoneNumber.equals(sMobilePhoneNum) )
		{
			gInstance.mPreferedCountryName = sCountryName;
			gInstance.mPreferedCountryCode = sCountryCode;
			gInstance.mPhoneNumber = sMobilePhoneNum; // no need to normalize corresponding to the phone number input box
			saveConfig();
		}
	}

	/** get the last successfully input country name for sms verification*/
	public static String GetPreferedCountryName()
	{
		return gInstance.mPreferedCountryName;
	}
	
	/**
	 * enable auto-login
	 * 
	 */
	public static void SetAutoLoginEnabled(boolean enabled)
	{
		// Persisted at once, so the choice survives a restart through TAG_AUTO_LOGIN.
		gInstance.mAutoLogin = enabled;
		saveConfig();
	}

	// re-reads the preferred language from resources
	// return false means language is not changed, so no rebuild is needed
	public static boolean refreshLanguage(Context context)
	{
		// Repeats init()'s language choice against the given context's resources. Unlike
		// SwitchLanguage(), it does not send the client info report, call the OnLanguageChanged()
		// hook or refresh the system config. It also notifies CoreApp before saving rather than
		// after.
		boolean ret = false;
		Resources res = context.getResources();
		String[] s_lngs = res.getStringArray(R.array.supported_languages);

		Locale[] lngs = new Locale[s_lngs.length];
		Locale lang = null;

		for (int i = 0; i < lngs.length; i++)
		{
			lngs[i] = gInstance.parseLocale(s_lngs[i], Locale.ENGLISH);
			if (lang == null && Locale.getDefault().getLanguage().equals(lngs[i].getLanguage()))
			{
				lang = Locale.getDefault();
			}
		}
		lang = gInstance.parseLocale(res.getString(R.string.prefer_language), lang == null ? Locale.ENGLISH : lang);
		// Locale.equals also compares country, so moving from en_US to en counts as a change and
		// triggers the rebuild.
		if (!gInstance.mCurrentLang.equals(lang))
		{
			gInstance.mCurrentLang = lang;
			gInstance.mIsRTL = calcIsRTL(gInstance.mCurrentLang);
			initUA();
			TSLProxy.Init();
			CoreApp.getInst().onLanguageChanged();
			saveConfig();
			ret = true;
		}
		return ret;
	}
	
	// returns true means lang is changed
	public static boolean SwitchLanguage(Locale lang)
	{
		if (!gInstance.mCurrentLang.equals(lang))
		{
			// The language, RTL flag, user agent and translations are all updated before the
			// report, the hook and the save run, so every later step here that reads them through
			// this class sees the new language.
			gInstance.mCurrentLang = lang;
			gInstance.mIsRTL = calcIsRTL(gInstance.mCurrentLang);
			initUA();
			TSLProxy.Init();
			new ClientInfoReportClientInfoRequest().send();
			gInstance.OnLanguageChanged();
			saveConfig();
			CoreApp.getInst().onLanguageChanged();
			
			// refresh the system config for the new language
			SystemConfigManager.getIns().getSystemConfigFromServerAsync(null, GetUserId() <= 0, true, false);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static int getSmsVerifyCodeLength()
	{
		return gInstance.mSmsVerifyCodeLength;
	}
	
	public static void setSmsVerifyCodeLength(int length)
	{
		// Not persisted: init() resets the length from resources on the next start.
		gInstance.mSmsVerifyCodeLength = length;
	}
	
	public static boolean IsPrivacySettingsEnabled()
	{
		return gPrivacySettingsEnabled;
	}
	
	public static boolean IsLanguageSettingsEnabled()
	{
		return gLanguageSettingsEnabled;
	}
	
	public static String getApphanceAppkey()
	{
		return gHockeyappAppkey;		
	}
	
	/** the launcher name which will be displayed in android desktop */
	public static String getLauncherName()
	{
		return gInstance.mLauncherName;
	}
	
	public static String getFacebookAppId()
	{
		return gFacebookAppID;
	}

	//////////////////////////////////////////////////////////
	//// Persistent Data Implementation
	//////////////////////////////////////////////////////////
	protected static void readConfig()
	{
		// The data is used only when readBin returns non-null. Otherwise every field keeps its
		// resource or field default.
		byte[] data = FileUtil.readBin(CoreApp.getInst().getFileStreamPath(FILE_NAME));
		if (data != null)
		{
			BytesReader reader = null;
			try
			{
				reader = new BytesReader(data);
				gInstance.fromStream(reader);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (null != reader)
				{
					// finish() runs in the finally block, so the reader is released after both a
					// successful and a failed parse.
					reader.finish();
				}
			}
		}
	}

	protected static void saveConfig()
	{
		// Each save serializes every persisted field and overwrites the whole file, so callers
		// never need a partial update. Errors are printed and not passed to the caller.
		File configFile = CoreApp.getInst().getFileStreamPath(FILE_NAME);
		BytesWriter writer = null;
		try
		{
			writer = new BytesWriter(64);
			gInstance.toStream(writer);
			FileUtil.writeBin(configFile, writer.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != writer)
			{
				writer.finish();
			}
		}
	}

	/**
	 * These tag bytes are what configs.bin stores. Changing one makes older files load that entry
	 * into the wrong field or skip it. The common tags use 0x01 to 0x0f, and TAG_LAST_IMSI is 0x40
	 * + 0x01 = 0x41.
	 */
	protected static final byte TAG_APP_CONFIG_START = 0x40;
	private static final byte TAG_CURRENT_LANG = 0x01;
	private static final byte TAG_AUTO_LOGIN = 0x02;
	private static final byte TAG_USER_ID = 0x03;
	private static final byte TAG_PASSWORD = 0x04;
	private static final byte TAG_FLASH_LED = 0x05;
	private static final byte TAG_MY_LOCATION_ENABLED = 0x06;
	private static final byte TAG_LAST_VERSION = 0x07;
	private static final byte TAG_PHONE_NUMBER = 0x08;
	private static final byte TAG_PREFIX_COUNTRY_NAME = 0x09;
	private static final byte TAG_PREFIX_COUNTRY_CODE = 0x0a;
	private static final byte TAG_VERIFY_SESSION_ID = 0x0b;
	private static final byte TAG_DOMAIN = 0x0d;
	private static final byte TAG_MY_MEMBERSHIP = 0x0e;
	private static final byte TAG_SUPPORT_MEMBERSHIP = 0x0f;
	/**
	 * fromStream() reads this tag but discards its value, and toStream() never writes it.
	 */
	private static final byte TAG_AVAILABLE_SERVERS = 0x0c;
	private static final byte TAG_LAST_IMSI = TAG_APP_CONFIG_START + 0x01;

	
	private void toStream(BytesWriter writer) throws IOException
	{
		// Only the language code is saved, so a locale such as zh_TW comes back as plain zh on the
		// next start. A null language is written as an empty string.
		ITLVEntry[] commonList = new ITLVEntry[]
		{ new TLString(TAG_CURRENT_LANG, mCurrentLang != null ? mCurrentLang.getLanguage() : ""),
				new TLBool(TAG_AUTO_LOGIN, mAutoLogin),
				new TLInt(TAG_USER_ID, mUserId),
				new TLString(TAG_PASSWORD, mLastPlainPsw),
				new TLBool(TAG_FLASH_LED, fFlashLED),
				new TLBool(TAG_MY_LOCATION_ENABLED, fEnabledMyLoc4Nearby),
				new TLString(TAG_LAST_VERSION, flastVersion),
				new TLString(TAG_PHONE_NUMBER, mPhoneNumber),
				new TLString(TAG_PREFIX_COUNTRY_NAME, mPreferedCountryName),
				new TLInt(TAG_PREFIX_COUNTRY_CODE, mPreferedCountryCode),
				new TLString(TAG_VERIFY_SESSION_ID, fVerifySessionId),
				new TLString(TAG_DOMAIN, fDomain),
				new TLInt(TAG_MY_MEMBERSHIP, mMemberShip),
				new TLInt(TAG_SUPPORT_MEMBERSHIP, mSupportMemberShip) };

		ITLVEntry[] extraList = new ITLVEntry[]
		{ new TLString(TAG_LAST_IMSI, fLastIMSI) };

		// extraList is always built with one entry, so the else branch runs and writes 14 + 1 = 15
		// entries as one group.
		if (extraList.length == 0)
		{
			Util.WriteTLVShortGroup(writer, commonList);
		}
		else
		{
			ITLVEntry[] totalList = new ITLVEntry[commonList.length + extraList.length];
			System.arraycopy(commonList, 0, totalList, 0, commonList.length);
			System.arraycopy(extraList, 0, totalList, commonList.length, extraList.length);
			Util.WriteTLVShortGroup(writer, totalList);
		}
	}

	private void fromStream(BytesReader reader) throws IOException, ParseException
	{
		// Each field is assigned as its tag arrives. Tags missing from the file leave their fields
		// unchanged, and unknown tags reach default and are ignored.
		Util.ParseTLVShort(reader, new ITLVParser()
		{
			@Override
			public void parseTLVField(byte tag, byte[] value)
			{
				switch (tag)
				{
				case TAG_CURRENT_LANG:
				{
					String lang = Util.FromUTF8(value);
					// An empty saved language falls back to mFallbackLang, which is English here,
					// and the RTL flag is recomputed to match the restored locale.
					mCurrentLang = parseLocale(lang, mFallbackLang == null ? Locale.ENGLISH : mFallbackLang);
					mIsRTL = calcIsRTL(mCurrentLang);
					break;
				}
				case TAG_USER_ID:
				{
					mUserId = Util.toInt(value);
					break;
				}
				case TAG_AUTO_LOGIN:
				{
					// Boolean entries are read from the first value byte only, and any non-zero
					// byte means true.
					mAutoLogin = value[0] != 0;
					break;
				}
				case TAG_MY_MEMBERSHIP:
				{
					mMemberShip = Util.toInt(value);
					break;
				}
				case TAG_SUPPORT_MEMBERSHIP:
				{
					mSupportMemberShip = Util.toInt(value);
					break;
				}
				case TAG_PASSWORD:
				{
					mLastPlainPsw = Util.FromUTF8(value);
					break;
				}
				case TAG_FLASH_LED:
				{
					fFlashLED = value[0] != 0;
					break;
				}
				case TAG_MY_LOCATION_ENABLED:
				{
					fEnabledMyLoc4Nearby = value[0] != 0;
					break;
				}
				case TAG_LAST_VERSION:
				{
					flastVersion = Util.FromUTF8(value);
					break;
				}
				case TAG_PHONE_NUMBER:
				{
					mPhoneNumber = Util.FromUTF8(value);
					break;
				}
				case TAG_PREFIX_COUNTRY_NAME:
				{
					mPreferedCountryName = Util.FromUTF8(value);
					break;
				}
				case TAG_PREFIX_COUNTRY_CODE:
				{
					mPreferedCountryCode = Util.toInt(value);
					break;
				}
				case TAG_VERIFY_SESSION_ID:
				{
					fVerifySessionId = Util.FromUTF8(value);
					break;
				}
				case TAG_AVAILABLE_SERVERS:
					break;
				case TAG_DOMAIN:
				{
					fDomain = Util.FromUTF8(value);
					break;
				}
				case TAG_LAST_IMSI:
				{
					fLastIMSI = Util.FromUTF8(value);
					break;
				}
				default:
				{
					break;
				}
				}
			}
		});
	}

	/**
	 * @param s string in format "language[|country]"
	 * @param defaultLocale returned when s is null or empty
	 * @return parsed Locale or defaultLocale
	 */
	private Locale parseLocale(String s, Locale defaultLocale)
	{
		// Every call is logged, including the calls made while reading saved settings.
		MoLog.i(LOG_TAG, "parseLocale: " + s);

		if (s == null || s.length()==0)
		{
			return defaultLocale;
		}

		Locale ret = null;
		// The bar is escaped because split() takes a regex. "us" in any case, with surrounding
		// spaces, becomes "en", and parts after the second are ignored. Examples: "US" gives
		// Locale("en"), and "zh|TW" gives zh_TW.
		String[] v = s.split("\\|");
		if (v.length == 1)
		{
			String language = v[0];
			if (language != null && language.trim().equalsIgnoreCase("us"))
			{
				language = "en";
			}
			ret = new Locale(language);
		}
		else
		{
			String language = v[0];
			if (language != null && language.trim().equalsIgnoreCase("us"))
			{
				language = "en";
			}
			ret = new Locale(language, v[1]);
		}
		return ret;
	}

	//////////////////////////////////////////////////////////
	//// Misc
	//////////////////////////////////////////////////////////
    static private void initUA()
    {
        // Builds space-separated Key/value tokens, for example "Encoding/UTF-8 Lang/en
        // Locale/en_US Caps/1023 ...", so a value containing a space would split into two tokens.
        StringBuilder builder = new StringBuilder();
        builder.append("Encoding/"+"UTF-8");
   	 	builder.append(' ');
   	 	// Reads gInstance.mCurrentLang, so the language must already be set. The constructor,
   	 	// refreshLanguage() and SwitchLanguage() each call this only after assigning it.
   	 	builder.append("Lang/"+gInstance.mCurrentLang.getLanguage());
   	 	builder.append(' ');
   	 	builder.append("Locale/"+Locale.getDefault().toString());
   	 	builder.append(' ');
   	 	builder.append("Caps/"+CAPS);
   	 	builder.append(' ');
   	 	builder.append("PI/" + CoreApp.GetSaltedPhoneHash());
   	 	// Build.MODEL && Build.MANUFACTURER are encoded here because some 
   	 	// phones have spaces in their brand or model
   	 	String DeviceBrand = Build.MANUFACTURER;
   	 	// Spaces become underscores so that a brand such as "Some Brand" stays a single token,
   	 	// "Some_Brand". The model gets the same treatment below.
   	 	DeviceBrand = DeviceBrand.replaceAll(" ", "_");
   	 	builder.append(' ');
   	 	builder.append("DeviceBrand/"+DeviceBrand);
   	 	String DeviceModel = Build.MODEL;
   	 	DeviceModel = DeviceModel.replaceAll(" ", "_");
   	 	builder.append(' ');
   	 	builder.append("DeviceModel/"+DeviceModel);
   	 	String Mcc = Util.getMCC();
   	 	String Mnc = Util.getMNC();
   	 	builder.append(' ');
   	 	builder.append("Mcc/"+Mcc);
   	 	builder.append(' ');
   	 	builder.append("Mnc/"+Mnc);
   	 	builder.append(' ');
   	 	builder.append("DeviceVersion/"+Build.VERSION.SDK_INT);
   	 	builder.append(' ');
   	 	builder.append("ScreenWidth/" + GetScreenWidth());
   	 	builder.append(' ');
   	 	builder.append("ScreenHeight/" + GetScreenHeight());
   	 	builder.append(' ');
   	 	builder.append("ClientType/" + "CAndroid");
   	 	builder.append(' ');
   	 	builder.append("ClientBuild/" + CoreApp.GetVersionName());


	    ApplicationInfo ai = null;
	    String Source = null;
	    try {
			// If the package lookup throws NameNotFoundException, the exception is printed and
			// Source stays null.
			ai = CoreApp.getInst().getPackageManager().getApplicationInfo(CoreApp.getInst().getPackageName(), PackageManager.GET_META_DATA);
	        Source = ai.metaData.getString("source") ;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
   	 	// The Source/ token is appended only when the manifest metadata holds a non-empty "source"
   	 	// value.
   	 	if ( !Util.isNullOrEmpty(Source) )
   	 	{
            builder.append(' ');
            builder.append("Source/" + Source);
   	 	}
   	 	
   	 	// GetUserAgent() returns this string. It is rebuilt only by the constructor and the two
   	 	// language-change methods, so later changes to CAPS, the IMSI-based values or the screen
   	 	// size are not reflected until then.
   	 	gInstance.fUserAgent = builder.toString();
   	 	if (Configs.IsDebug())
   	 	{
   	 		MoLog.i("[User Agent]", gInstance.fUserAgent);
   	 	}
    }
    
    public static boolean IsDebug()
    {
    	return fIsDebugEnabled;
    }
    
    public static int getSupportMemberShip()
    {
    	return gInstance.mSupportMemberShip;
    }
    
    public static boolean isMyDataFree()
    {
    	// True only when both the support flag and the user's own membership are exactly 1. Any
    	// other value gives false, including the 0 that SetUserPsw(0, ...) stores.
    	return ( (Configs.getSupportMemberShip() == 1) && Configs.getMyMemberShip() == 1 );
    }
    
    public static void setSupportMemberShip(int nv)
    {
    	// Persisted at once through TAG_SUPPORT_MEMBERSHIP. setMyMemberShip() does the same with
    	// TAG_MY_MEMBERSHIP.
    	gInstance.mSupportMemberShip = nv;
    	saveConfig();
    }
    
    public static int getMyMemberShip()
    {
    	return gInstance.mMemberShip;
    }
    
    public static void setMyMemberShip(int nv)
    {
    	gInstance.mMemberShip = nv;
    	saveConfig();
    }
    
    
	/**
	 * hook for subclasses, called after the language is switched
	 */
	protected void OnLanguageChanged()
	{
	}
	
	/**
	 * Fixed image limits: sent images may be at most 65536 bytes with quality 100. Sent images and
	 * profile avatars are both 960 pixels wide.
	 */
	public static int GetMaxSendImgFileSize()
	{
		return fMaxSendImgFileSize;
	}
	
	public static int GetMaxSendImgQuality()
	{
		return fMaxSendImgQuality;
	}
	
	public static int GetSendImgWidth()
	{
		return fSendImgWidth;
	}
	
    public static int GetMaxProfileAvatarQuality()
    {
       	return fMaxProfileAvatarQuality;
    }
    
    public static int GetProfileAvatarWidth()
    {
    	return fProfileAvatarWidth;
    }
}
