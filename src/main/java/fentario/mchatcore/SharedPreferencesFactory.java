/*
 * Stores app settings, one-time flags and cached strings in Android SharedPreferences through
 * static getter and setter pairs. Each pair builds a key string and hands it to the typed helpers
 * near the end of the class. Many keys append the value of Configs.GetUserId(), and some also
 * append an index, so the same setting is kept separately for each id. The helpers open a
 * preferences file named after the full key and read or write the single entry of that name, so
 * every distinct key string is its own file. Int values are written as decimal strings and parsed
 * back by stringToInt, while booleans and longs use typed entries, so each key must be read with
 * the type it was written with.
 */
package fentario.mchatcore;

import android.content.Context;
import android.content.SharedPreferences;

import fentario.mchatcore.util.Util;

public class SharedPreferencesFactory {
	/**
	 * The string value of each constant, not its Java name, is what reaches disk as both file name
	 * and entry name. Renaming a constant is harmless, but editing its string leaves data saved
	 * under the old string unreachable, and reads then fall back to their defaults. Several values
	 * differ from their names on purpose of storage, for example KEY_SEND_DELIVERY_STATUS is
	 * stored as "KEY_SEND_READ_REPORT" and KEY_HAS_LOAD_BLOCK_DATA_2_0 as
	 * "KEY_HAS_LOAD_BLOCK_DATA".
	 */
	public static final String KEY_SOUND = "KEY_SOUND";
	public static final String KEY_ALLOW_ACCESS_CONTACTS = "KEY_ALLOW_ACCESS_CONTACTS";
	private static final String KEY_HAS_GET_CONTACTS_COMPLETE = "KEY_HAS_GET_CONTACTS_COMPLETE";
	private static final String KEY_CLEAR_NEARBY = "KEY_CLEAR_NEARBY";
	private static final String KEY_IGNORE_CLEAR_NEARBY = "KEY_IGNORE_CLEAR_NEARBY";
	public static final String KEY_GET_FRIEND_REQUESTS_TIMESTAMP = "KEY_GET_FRIEND_REQUESTS_TIMESTAMP";
	private static final String KEY_FRIEND_REQUEST_TIP = "KEY_FRIEND_REQUEST_TIP";
	/**
	 * The stored string here is "KEY_ACTIVITIES_TIMESTEMP"; keep it exactly as is, because
	 * existing per-user entries are found only under this spelling plus the id.
	 */
	public static final String KEY_ACTIVITIES_TIMESTAMP = "KEY_ACTIVITIES_TIMESTEMP";
	public static final String KEY_ACTIVITIES_JSON = "KEY_ACTIVITIES_JSON";
	public static final String KEY_HAS_SENT_DEJA_SHOUT = "KEY_HAS_SENT_DEJA_SHOUT";

	/**
	 * Used only as a prefix: a url is appended in getFAQS and setFAQS, so the bare "FAQS" key is
	 * never read or written on its own.
	 */
	public static final String KEY_FAQS = "FAQS";

	private static final String KEY_GROUP_SOUND_PATH = "KEY_GROUP_SOUND_PATH";
	private static final String KEY_GROUP_SOUND_NAME = "KEY_GROUP_SOUND_NAME";
	private static final String KEY_GLOBAL_SOUND_PATH = "KEY_GLOBAL_SOUND_PATH";
	private static final String KEY_GLOBAL_SOUND_NAME = "KEY_GLOBAL_SOUND_NAME";
	public static final String KEY_VIBRATION = "KEY_VIBRATION";
	public static final String KEY_NOTIFICATIONS_ENABLE = "KEY_NOTIFICATIONS_ENABLE";
	public static final String KEY_MESSAGE_PREVIEWS = "KEY_MESSAGE_PREVIEWS";
	public static final String KEY_SEND_DELIVERY_STATUS = "KEY_SEND_READ_REPORT";
	public static final String KEY_AUTO_SAVE_PHOTO = "KEY_AUTO_SAVE_PHOTO";

	public static final String KEY_NEARBY_FILTER = "KEY_NEARBY_FILTER";
	public static final String KEY_WALK_THROUGH_VERSION = "KEY_WALK_THROUGH_VERSION";
	public static final String KEY_HAS_SET_NAME_GENDER = "KEY_HAS_SET_NAME_GENDER";
	public static final String KEY_HAS_SHOW_CREATE_PUBLIC_GROUP_TIP = "KEY_HAS_SHOW_CREATE_PUBLIC_GROUP_TIP";
	public static final String KEY_HAS_SHOW_CREATE_SHORTCUT_HINT = "KEY_HAS_SHOW_CREATE_SHORTCUT_HINT";
	public static final String KEY_HAS_SHOW_CREATE_STORY_TIP = "KEY_HAS_SHOW_CREATE_STORY_TIP";
	public static final String KEY_HAS_SHOW_COMMENT_PRIVACY_TIP = "KEY_HAS_SHOW_COMMENT_PRIVACY_TIP";
	public static final String KEY_NEARBY_HINT_USER = "KEY_NEARBY_HINT_USER";
	public static final String KEY_CURRENT_DEFAULT_STICKER_SET_ID = "KEY_CURRENT_DEFAULT_STICKER_SET_ID";
	public static final String KEY_CURRENT_DEFAULT_STICKER_SET_VERSION_CODE = "KEY_CURRENT_DEFAULT_STICKER_SET_VERSION_CODE";
	public static final String KEY_HAVE_REPORTED_ACTIVATION_EVENT = "KEY_HAVE_REPORTED_ACTIVATION_EVENT";

	public static final String KEY_ADDRESS_BOOK_UPLOAD_SUCCESS = "KEY_ADDRESS_BOOK_UPLOAD_SUCCESS";
	public static final String KEY_HAVE_SET_ALLOW_ACCESS_CONTACTS = "KEY_HAVE_SET_ALLOW_ACCESS_CONTACTS";
	public static final String KEY_HAS_CHECK_GOOGLE_COUNT = "KEY_HAS_CHECK_GOOGLE_COUNT";
	public static final String KEY_HAS_LOAD_BLOCK_DATA_2_0 = "KEY_HAS_LOAD_BLOCK_DATA";
	private static final String KEY_SEND_WELCOME_MESSAGE = "KEY_SEND_WELCOME_MESSAGE";
	private static final String KEY_IS_FIRST_BLOCK_FRIEND_SUCCESS = "KEY_IS_FIRST_BLOCK_FRIEND_SUCCESS";
	private static final String KEY_IS_FIRST_REPORT_FRIEND_SUCCESS = "KEY_IS_FIRST_REPORT_FRIEND_SUCCESS";
	private static final String KEY_CALL_OPTION_AVAILABLE = "KEY_CALL_OPTION_AVAILABLE";
	public static final String KEY_HAS_SHOW_PUBLIC_GROUP_GUIDE = "KEY_HAS_SHOW_PUBLIC_GROUP_GUIDE";
	public static final String KEY_IS_FIRST_RECEIVE_PUBLIC_GROUP_IMAGE = "KEY_IS_FIRST_RECEIVE_PUBLIC_GROUP_IMAGE";
	private static final String KEY_PUBLIC_GROUP_REQUESTS_LAST_TIMESTAMP = "KEY_PUBLIC_GROUP_REQUESTS_LAST_TIMESTAMP";
	/**
	 * The "_1" suffix is part of the stored key, so values saved under the plain name are not read
	 * by getGroupTypesSeq.
	 */
	private static final String KEY_PUBLIC_GROUP_GET_TYPES_SEQ = "KEY_PUBLIC_GROUP_GET_TYPES_SEQ_1";
	private static final String KEY_CHAT_INPUT_VIEW_SHOW_PANEL = "KEY_CHAT_INPUT_VIEW_SHOW_PANEL";
	public static final String KEY_DATA_USEAGE_REMINDER_IGNORE = "KEY_DATA_USEAGE_REMINDER_IGNORE";
	public static final String KEY_NUMBER_CODE_LIMIT_JSON = "KEY_NUBMER_CODE_LIMIT_JSON";
	public static final String KEY_HIDE_LAST_SEEN_CONFIG = "KEY_HIDE_LASTSEEN_CONFIG";
	public static final String KEY_HIDE_NAME_CONFIG = "KEY_HIDE_NAME_CONFIG";
	public static final String KEY_HIDE_FROM_RECOMMENDATION = "KEY_HAS_HIDE_FROM_RECOMMENDATION";
	public static final String KEY_HIDE_EMAIL_CONFIG = "KEY_HIDE_EMAIL_CONFIG";
	public static final String KEY_FIND_ME_BY_PHONE_NUMBER = "KEY_FIND_ME_BY_PHONE_NUMBER";
	public static final String KEY_FIND_ME_BY_PIN = "KEY_FIND_ME_BY_PIN";
	public static final String KEY_FRIEND_REQUEST_CONFIG = "KEY_FRIEND_REQUEST_CONFIG";
	public static final String KEY_FRIEND_REQUEST_FROM_PUBLIC_GROUP_CONFIG = "KEY_FRIEND_REQUEST_FROM_PUBLIC_GROUP_CONFIG";
	public static final String KEY_PUBLIC_STORIES_CONFIG = "KEY_PUBLIC_STORIES_CONFIG";
	public static final String KEY_HIDE_FROM_SEARCH = "KEY_HIDE_FROM_SEARCH";
	/**
	 * A prefix to which an int index is appended, without any user id, so these flags are shared
	 * by every id on the device.
	 */
	public static final String KEY_FRIST_CREATE_SESSION_FLAG = "keyfcsf";
	public static final String KEY_HAS_SHOW_RANDOM_CHAT_TIP = "KEY_HAS_SHOW_RANDOM_CHAT_TIP";
	public static final String KEY_PUBLIC_GROUP_FIRST_ENTRY_TIP = "KEY_PUBLIC_GROUP_FIRST_ENTRY_TIP";
	private static final String KEY_SYSTEM_CONFIGS_HOT_EVENT_IS_SHOW_NEW = "KEY_SYSTEM_CONFIGS_HOT_EVENT_IS_SHOW_NEW";
	private static final String KEY_SYSTEM_CONFIGS_TEMP_PUBLIC_GROUP_IS_SHOW_NEW = "KEY_SYSTEM_CONFIGS_TEMP_PUBLIC_GROUP_IS_SHOW_NEW";
	private static final String KEY_SYSTEM_CONFIGS_PUBLIC_GROUP_IS_SHOW_NEW = "KEY_SYSTEM_CONFIGS_PUBLIC_GROUP_IS_SHOW_NEW";
	private static final String KEY_SYSTEM_CONFIGS_RANDOM_CHAT_IS_SHOW_NEW = "KEY_SYSTEM_CONFIGS_RANDOM_CHAT_IS_SHOW_NEW";
	private static final String KEY_SYSTEM_CONFIGS_NOTIFICATION_IS_SHOW = "KEY_SYSTEM_CONFIGS_NOTIFICATION_IS_SHOW";
	private static final String KEY_SYSTEM_CONFIGS_STICKER_SHOP_IS_RIGHT_SIDE_SHOW = "KEY_SYSTEM_CONFIGS_STICKER_SHOP_IS_RIGHT_SIDE_SHOW";
	private static final String KEY_SYSTEM_CONFIGS_CHECK_VERSION_IS_SHOWN = "KEY_SYSTEM_CONFIGS_CHECK_VERSION_IS_SHOWN";
	private static final String KEY_SYSTEM_CONFIGS_MEMBER_SHIP_IS_SHOW_NEW = "KEY_SYSTEM_CONFIGS_MEMBER_SHIP_IS_SHOW_NEW";

	/**
	 * The key is "FAQS" followed by the url, so each url gets its own entry and its own
	 * preferences file. A null url becomes the literal text "null" through Java string
	 * concatenation, giving the key "FAQSnull".
	 */
	public static String getFAQS(Context context, String url, String def) {
		return get(context, KEY_FAQS + url, def);
	}

	public static void setFAQS(Context context, String url, String text) {
		set(context, KEY_FAQS + url, text);
	}

	/**
	 * Scoped to the current value of Configs.GetUserId(); if that value changes, the flag reads
	 * false again until set for the new id.
	 */
	public static boolean getIsSentDejaShout(Context context) {
		return get(context, KEY_HAS_SENT_DEJA_SHOUT + Configs.GetUserId(), false);
	}

	public static void setIsSentDejaShout(Context context, boolean isSentDejaShout) {
		set(context, KEY_HAS_SENT_DEJA_SHOUT + Configs.GetUserId(), isSentDejaShout);
	}

	/**
	 * Defaults to true, so the tip counts as pending until setPublicGroupFirstEntryTip writes
	 * false for the same id.
	 */
	public static boolean isPublicGroupFirstEntryTip(Context context) {
		return get(context, KEY_PUBLIC_GROUP_FIRST_ENTRY_TIP + Configs.GetUserId(), true);
	}

	public static void setPublicGroupFirstEntryTip(Context context, boolean tip) {
		set(context, KEY_PUBLIC_GROUP_FIRST_ENTRY_TIP + Configs.GetUserId(), tip);
	}

	/**
	 * Unlike most per-user flags here, the fallback comes from the caller, so two call sites can
	 * disagree on what an unset flag means.
	 */
	public static boolean isFirstReceivePublicGroupImageMsg(Context context, boolean defaultValue) {
		return get(context, KEY_IS_FIRST_RECEIVE_PUBLIC_GROUP_IMAGE + Configs.GetUserId(), defaultValue);
	}

	public static void setFirstReceivePublicGroupImageMsg(Context context, boolean flag) {
		set(context, KEY_IS_FIRST_RECEIVE_PUBLIC_GROUP_IMAGE + Configs.GetUserId(), flag);
	}

	/**
	 * Index 2 gives the key "keyfcsf2"; each index is a separate entry and file.
	 */
	public static void setFristCreateSessionsFlag(Context context, int index, boolean flag) {
		set(context, KEY_FRIST_CREATE_SESSION_FLAG + index, flag);
	}

	/**
	 * Reads true for any index that setFristCreateSessionsFlag has never written.
	 */
	public static boolean getIsFristCreateSessions(Context context, int index) {
		return get(context, KEY_FRIST_CREATE_SESSION_FLAG + index, true);
	}

	/**
	 * Only a stored true survives the move. If the old global entry held false, this call returns
	 * false, the old entry is deleted, and the next call reads the per-user key, which is still
	 * unset and therefore returns defaultValue. The move writes under whichever id
	 * Configs.GetUserId() returns at the time of that first call.
	 */
	public static boolean getNearbyHintedUser(Context context, boolean defaultValue) {
		// Moves a value stored under the old global key to the per-user key
		if (hasKey(context, KEY_NEARBY_HINT_USER)) {
			// hasKey has just confirmed the entry exists, so the false fallback is reached only if
			// the entry vanishes between the two calls.
			boolean user = get(context, KEY_NEARBY_HINT_USER, false);
			if (user) {
				set(context, KEY_NEARBY_HINT_USER + Configs.GetUserId(), true);
			}
			// Deleting the global entry makes the move happen at most once; later calls skip
			// straight to the per-user read.
			remove(context, KEY_NEARBY_HINT_USER);
			return user;
		}
		// Normal path once no global entry remains.
		return get(context, KEY_NEARBY_HINT_USER + Configs.GetUserId(), defaultValue);
	}

	public static void setNearbyHintedUser(Context context, boolean value) {
		set(context, KEY_NEARBY_HINT_USER + Configs.GetUserId(), value);
	}

	public static void setIgnoreClearNearby(Context context, boolean value) {
		set(context, KEY_IGNORE_CLEAR_NEARBY + Configs.GetUserId(), value);
	}

	public static boolean getIgnoreClearNearby(Context context, boolean defaultValue) {
		return get(context, KEY_IGNORE_CLEAR_NEARBY + Configs.GetUserId(), defaultValue);
	}

	public static void setClearNearby(Context context, boolean value) {
		set(context, KEY_CLEAR_NEARBY + Configs.GetUserId(), value);
	}

	/**
	 * Key layout is prefix, id, underscore, index. With an id of 42 and index 3 the key is
	 * "KEY_SYSTEM_CONFIGS_HOT_EVENT_IS_SHOW_NEW42_3". The underscore keeps id 4 with index 23
	 * apart from id 42 with index 3. The other getSystemConfig and setSystemConfig pairs below use
	 * the same layout with their own prefix.
	 */
	public static boolean getSystemConfigHotEventIsShowNew(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_HOT_EVENT_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigHotEventIsShowNew(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_HOT_EVENT_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigTempPublicGroupIsShowNew(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_TEMP_PUBLIC_GROUP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigTempPublicGroupIsShowNew(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_TEMP_PUBLIC_GROUP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigPublicGroupIsShowNew(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_PUBLIC_GROUP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigPublicGroupIsShowNew(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_PUBLIC_GROUP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigRandomChatIsShowNew(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_RANDOM_CHAT_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigRandomChatIsShowNew(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_RANDOM_CHAT_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigNotificationIsShow(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_NOTIFICATION_IS_SHOW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigNotificationIsShow(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_NOTIFICATION_IS_SHOW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigStickerShopIsRightSideShow(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_STICKER_SHOP_IS_RIGHT_SIDE_SHOW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigStickerShopIsRightSideShow(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_STICKER_SHOP_IS_RIGHT_SIDE_SHOW + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigCheckVersionIsShown(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_CHECK_VERSION_IS_SHOWN + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigCheckVersionIsShown(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_CHECK_VERSION_IS_SHOWN + Configs.GetUserId() + "_" + index, value);
	}

	public static boolean getSystemConfigMemberShipIsShowNew(Context context, int index, boolean defaultValue) {
		return get(context, KEY_SYSTEM_CONFIGS_MEMBER_SHIP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, defaultValue);
	}

	public static void setSystemConfigMemberShipIsShowNew(Context context, int index, boolean value) {
		set(context, KEY_SYSTEM_CONFIGS_MEMBER_SHIP_IS_SHOW_NEW + Configs.GetUserId() + "_" + index, value);
	}

	/**
	 * Reads the per-user entry written by setClearNearby; the caller supplies the value used when
	 * nothing has been stored.
	 */
	public static boolean getClearNearby(Context context, boolean defaultValue) {
		return get(context, KEY_CLEAR_NEARBY + Configs.GetUserId(), defaultValue);

	}

	/**
	 * The caller's default is turned into a string and used as the SharedPreferences fallback, so
	 * with nothing stored and defaultValue 5 the read yields "5" and then 5. A stored string that
	 * is empty or not a number makes stringToInt return 0 instead of defaultValue.
	 */
	public static int getNearbyFilter(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_NEARBY_FILTER, "" + defaultValue), 0);
	}

	/**
	 * Stored as a decimal string, so this key must not be read with the boolean or long get
	 * overloads.
	 */
	public static void setNearbyFilter(Context context, int value) {
		set(context, KEY_NEARBY_FILTER, value + "");
	}

	/**
	 * Same string-backed int pattern as getNearbyFilter: an unset key yields defaultValue and an
	 * unparsable stored string yields 0.
	 */
	public static int getWalkThroughVersion(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_WALK_THROUGH_VERSION, "" + defaultValue), 0);
	}

	public static void setWalkThroughVersion(Context context, int version) {
		set(context, KEY_WALK_THROUGH_VERSION, version + "");
	}

	/**
	 * A global key with no id suffix, so this setting is shared by every id on the device.
	 */
	public static void setNotificationEnable(Context context, boolean notify) {
		set(context, KEY_NOTIFICATIONS_ENABLE, notify);
	}

	public static boolean getNotificationEnable(Context context, boolean defaultValue) {
		return get(context, KEY_NOTIFICATIONS_ENABLE, defaultValue);
	}

	/**
	 * Name and path for the sound are kept under two separate per-user keys, and nothing here
	 * keeps them in step, so callers that change the sound should write both.
	 */
	public static void setGlobalSoundName(Context context, String name) {
		set(context, KEY_GLOBAL_SOUND_NAME + Configs.GetUserId(), name);
	}

	public static String getGlobalSoundName(Context context, String defaultValue) {
		return get(context, KEY_GLOBAL_SOUND_NAME + Configs.GetUserId(), defaultValue);
	}

	public static void setGlobalSoundPath(Context context, String path) {
		set(context, KEY_GLOBAL_SOUND_PATH + Configs.GetUserId(), path);
	}

	public static String getGlobalSoundPath(Context context, String defaultValue) {
		return get(context, KEY_GLOBAL_SOUND_PATH + Configs.GetUserId(), defaultValue);
	}

	/**
	 * Group sound name and path follow the same two-key, per-user layout as the global sound pair
	 * above.
	 */
	public static void setGroupSoundName(Context context, String name) {
		set(context, KEY_GROUP_SOUND_NAME + Configs.GetUserId(), name);
	}

	public static String getGroupSoundName(Context context, String defaultValue) {
		return get(context, KEY_GROUP_SOUND_NAME + Configs.GetUserId(), defaultValue);
	}

	public static void setGroupSoundPath(Context context, String path) {
		set(context, KEY_GROUP_SOUND_PATH + Configs.GetUserId(), path);
	}

	public static String getGroupSoundPath(Context context, String defaultValue) {
		return get(context, KEY_GROUP_SOUND_PATH + Configs.GetUserId(), defaultValue);
	}

	/**
	 * This and the following vibration, sound, delivery-status and auto-save pairs use global keys
	 * without an id suffix.
	 */
	public static void setMessagePreview(Context context, boolean value) {
		set(context, KEY_MESSAGE_PREVIEWS, value);
	}

	public static boolean getMessagePreview(Context context, boolean defaultValue) {
		return get(context, KEY_MESSAGE_PREVIEWS, defaultValue);
	}

	public static void setSendDeliveryStatus(Context context, boolean value) {
		set(context, KEY_SEND_DELIVERY_STATUS, value);
	}

	public static boolean getSendDeliveryStatus(Context context, boolean defaultValue) {
		return get(context, KEY_SEND_DELIVERY_STATUS, defaultValue);
	}

	public static void setAutoSavePhoto(Context context, boolean value) {
		set(context, KEY_AUTO_SAVE_PHOTO, value);
	}

	public static boolean getAutoSavePhoto(Context context, boolean defaultValue) {
		return get(context, KEY_AUTO_SAVE_PHOTO, defaultValue);
	}

	public static void setVibrationEnable(Context context, boolean value) {
		set(context, KEY_VIBRATION, value);
	}

	public static boolean getVibrationEnable(Context context, boolean defaultValue) {
		return get(context, KEY_VIBRATION, defaultValue);
	}

	public static void setSoundEnable(Context context, boolean value) {
		set(context, KEY_SOUND, value);
	}

	public static boolean getSoundEnable(Context context, boolean defaultValue) {
		return get(context, KEY_SOUND, defaultValue);
	}

	/**
	 * The int is stored as a decimal string, so reads of this key must use the String overload and
	 * parse it.
	 */
	public static void setReportActivationEvent(Context context, int value) {
		set(context, KEY_HAVE_REPORTED_ACTIVATION_EVENT, value + "");
	}

	/**
	 * Same one-time move as getNearbyHintedUser: only a stored true is copied to the per-user key,
	 * and the global entry is deleted on the first call whatever its value.
	 */
	public static boolean getAddressBookFirstUploadSuccess(Context context, boolean defaultValue) {
		// Moves a value stored under the old global key to the per-user key
		if (hasKey(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS)) {
			boolean upload = get(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS, false);
			if (upload) {
				set(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS + Configs.GetUserId(), true);
			}
			remove(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS);
			return upload;
		}
		return get(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS + Configs.GetUserId(), defaultValue);
	}

	public static void setAddressBookFirstUploadSuccess(Context context, boolean value) {
		set(context, KEY_ADDRESS_BOOK_UPLOAD_SUCCESS + Configs.GetUserId(), value);
	}

	/**
	 * Unlike the other int getters, this one passes defaultValue to stringToInt as well, so an
	 * unset key and an unparsable stored string both yield defaultValue; with defaultValue 7 and a
	 * stored "x" the result is 7.
	 */
	public static int getCurrentDefaultStickerSetVersionCode(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_CURRENT_DEFAULT_STICKER_SET_VERSION_CODE + Configs.GetUserId(), "" + defaultValue), defaultValue);
	}

	public static void setCurrentDefaultStickerSetVersionCode(Context context, int value) {
		set(context, KEY_CURRENT_DEFAULT_STICKER_SET_VERSION_CODE + Configs.GetUserId(), value + "");
	}

	public static String getCurrentDefaultStickerSetId(Context context, String defaultValue) {
		return get(context, KEY_CURRENT_DEFAULT_STICKER_SET_ID + Configs.GetUserId(), defaultValue);
	}

	public static void setCurrentDefaultStickerSetId(Context context, String value) {
		set(context, KEY_CURRENT_DEFAULT_STICKER_SET_ID + Configs.GetUserId(), value);
	}

	/**
	 * When the old global entry held true, the move writes true to both the per-user allow key and
	 * the per-user have-set key, so both getters agree after migration.
	 */
	public static boolean getAllowAccessContacts(Context context, boolean defaultValue) {
		// Moves a value stored under the old global key to the per-user keys
		if (hasKey(context, KEY_ALLOW_ACCESS_CONTACTS)) {
			boolean isAllow = get(context, KEY_ALLOW_ACCESS_CONTACTS, false);
			if (isAllow) {
				// Going through the setters applies the current id suffix, which the bare global
				// key does not have.
				setAllowAccessContacts(context, true);
				setHaveSetAllowAccessContacts(context, true);
			}
			// The global entry is deleted even when it held false, in which case neither per-user
			// key is written.
			remove(context, KEY_ALLOW_ACCESS_CONTACTS);
			return isAllow;
		}
		return get(context, KEY_ALLOW_ACCESS_CONTACTS + Configs.GetUserId(), defaultValue);
	}

	public static void setAllowAccessContacts(Context context, boolean value) {
		set(context, KEY_ALLOW_ACCESS_CONTACTS + Configs.GetUserId(), value);
	}

	/**
	 * Shares the migration with getAllowAccessContacts, so whichever of the two runs first
	 * consumes the global entry and the other only reads its per-user key. During the move this
	 * method returns the old allow value, not a stored have-set value.
	 */
	public static boolean getHaveSetAllowAccessContacts(Context context, boolean defaultValue) {
		if (hasKey(context, KEY_ALLOW_ACCESS_CONTACTS)) {
			boolean isAllow = get(context, KEY_ALLOW_ACCESS_CONTACTS, false);
			if (isAllow) {
				setAllowAccessContacts(context, true);
				setHaveSetAllowAccessContacts(context, true);
			}
			remove(context, KEY_ALLOW_ACCESS_CONTACTS);
			return isAllow;
		}
		// Normal path once the global entry is gone: reads the per-user have-set flag.
		return get(context, KEY_HAVE_SET_ALLOW_ACCESS_CONTACTS + Configs.GetUserId(), defaultValue);
	}

	public static void setHaveSetAllowAccessContacts(Context context, boolean value) {
		set(context, KEY_HAVE_SET_ALLOW_ACCESS_CONTACTS + Configs.GetUserId(), value);
	}

	/**
	 * The JSON text is stored and returned as an opaque string; nothing in this class parses or
	 * validates it.
	 */
	public static void setNumberCodeLimitJson(Context context, String text) {
		set(context, KEY_NUMBER_CODE_LIMIT_JSON, text);
	}

	public static String getNumberCodeLimitJson(Context context, String defaultValue) {
		return get(context, KEY_NUMBER_CODE_LIMIT_JSON, defaultValue);
	}

//--------------------------------------Privacy(Begin)-----------------------------------------------------
	public static void setHideNameConfig(Context context, int value) {
		set(context, KEY_HIDE_NAME_CONFIG, value + "");
	}

	/**
	 * Privacy settings are int codes stored as decimal strings under global keys. An unset key
	 * returns defaultValue, while a stored string that fails to parse returns 0.
	 */
	public static int getHideNameConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_HIDE_NAME_CONFIG, "" + defaultValue), 0);
	}

	public static int getHideFromRecommendationConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_HIDE_FROM_RECOMMENDATION, "" + defaultValue), 0);
	}

	public static void setHideFromRecommendationConfig(Context context, int value) {
		set(context, KEY_HIDE_FROM_RECOMMENDATION, value + "");
	}

	public static int getFindMeByPhoneNumberConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_FIND_ME_BY_PHONE_NUMBER, "" + defaultValue), 0);
	}

	public static void setFindMeByPhoneNumberConfig(Context context, int value) {
		set(context, KEY_FIND_ME_BY_PHONE_NUMBER, value + "");
	}

	public static boolean getDataUsageReminderIgnore(Context context, boolean defaultValue) {
		return get(context, KEY_DATA_USEAGE_REMINDER_IGNORE + Configs.GetUserId(), defaultValue);
	}

	public static void setDataUsageReminderIgnore(Context context, boolean value) {
		set(context, KEY_DATA_USEAGE_REMINDER_IGNORE + Configs.GetUserId(), value);
	}

	public static int getFindMeByPINConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_FIND_ME_BY_PIN, "" + defaultValue), 0);
	}

	public static void setFindMeByPINConfig(Context context, int value) {
		set(context, KEY_FIND_ME_BY_PIN, value + "");
	}

	public static void setHideEmailConfig(Context context, int value) {
		set(context, KEY_HIDE_EMAIL_CONFIG, value + "");
	}

	public static int getPrivacyFriendRequestConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_FRIEND_REQUEST_CONFIG, "" + defaultValue), 0);
	}

	public static void setPrivacyFriendRequestConfig(Context context, int value) {
		set(context, KEY_FRIEND_REQUEST_CONFIG, value + "");
	}

	public static int getPrivacyFriendRequestFromPublicGroupConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_FRIEND_REQUEST_FROM_PUBLIC_GROUP_CONFIG, "" + defaultValue), 0);
	}

	public static void setPrivacyFriendRequestFromPublicGroupConfig(Context context, int value) {
		set(context, KEY_FRIEND_REQUEST_FROM_PUBLIC_GROUP_CONFIG, value + "");
	}

	/**
	 * defaultValue + "" and "" + defaultValue build the same string, so this getter behaves like
	 * the other privacy int getters.
	 */
	public static int getHideLastSeenConfig(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_HIDE_LAST_SEEN_CONFIG, defaultValue + ""), 0);
	}

	public static void setHideLastSeenConfig(Context context, int value) {
		set(context, KEY_HIDE_LAST_SEEN_CONFIG, value + "");
	}
	
	/**
	 * Stored as a decimal string under a global key, consistent with the other privacy int
	 * settings.
	 */
	public static void setPublicStoriesConfig(Context context, int value) {
		set(context, KEY_PUBLIC_STORIES_CONFIG, "" + value);
	}

	/**
	 * Stored as a String under a per-user key, unlike the public group request timestamp, which
	 * uses a long entry; the two kinds cannot be read with each other's overload.
	 */
	public static void setActivitiesTimestamp(Context context, String value) {
		set(context, KEY_ACTIVITIES_TIMESTAMP + Configs.GetUserId(), value);
	}

	/**
	 * The JSON text is cached as an opaque per-user string without parsing.
	 */
	public static void setActivitiesJson(Context context, String value) {
		set(context, KEY_ACTIVITIES_JSON + Configs.GetUserId(), value);
	}

	public static void setHasShowCommentPrivacyTip(Context context, boolean value) {
		set(context, KEY_HAS_SHOW_COMMENT_PRIVACY_TIP + Configs.GetUserId(), value);
	}

	public static boolean getHasShowCommentPrivacyTip(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_SHOW_COMMENT_PRIVACY_TIP + Configs.GetUserId(), defaultValue);
	}

	public static void setGetFriendRequestsTimestamp(Context context, String value) {
		set(context, KEY_GET_FRIEND_REQUESTS_TIMESTAMP + Configs.GetUserId(), value);
	}

	public static String getGetFriendRequestsTimestamp(Context context, String defaultValue) {
		return get(context, KEY_GET_FRIEND_REQUESTS_TIMESTAMP + Configs.GetUserId(), defaultValue);
	}

	public static void setHasShowCreateStoryTip(Context context, boolean value) {
		set(context, KEY_HAS_SHOW_CREATE_STORY_TIP + Configs.GetUserId(), value);
	}

	public static boolean getHasShowCreateStoryTip(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_SHOW_CREATE_STORY_TIP + Configs.GetUserId(), defaultValue);
	}

	public static void setHasShowCreatePublicGroupTip(Context context, boolean value) {
		set(context, KEY_HAS_SHOW_CREATE_PUBLIC_GROUP_TIP + Configs.GetUserId(), value);
	}

	public static void setHasShowRandomChatTip(Context context, boolean value) {
		set(context, KEY_HAS_SHOW_RANDOM_CHAT_TIP + Configs.GetUserId(), value);
	}

	public static boolean getHasShowRandomChatTip(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_SHOW_RANDOM_CHAT_TIP + Configs.GetUserId(), defaultValue);
	}

	public static boolean getHasShowCreatePublicGroupTip(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_SHOW_CREATE_PUBLIC_GROUP_TIP + Configs.GetUserId(), defaultValue);
	}

	public static void setHasGetContactsComplete(Context context, boolean value) {
		set(context, KEY_HAS_GET_CONTACTS_COMPLETE + Configs.GetUserId(), value);
	}

	public static boolean getHasGetContactsComplete(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_GET_CONTACTS_COMPLETE + Configs.GetUserId(), defaultValue);
	}

	/**
	 * Global key: the flag is shared by every id on the device.
	 */
	public static void setHasSetNameGender(Context context, boolean value) {
		set(context, KEY_HAS_SET_NAME_GENDER, value);
	}

	public static boolean getHasSetNameGender(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_SET_NAME_GENDER, defaultValue);
	}

	public static void setHasShowCreateShortcutHint(Context context, boolean value) {
		set(context, KEY_HAS_SHOW_CREATE_SHORTCUT_HINT, value);
	}

	public static void setHasCheckGoogleCount(Context context, boolean value) {
		set(context, KEY_HAS_CHECK_GOOGLE_COUNT, value);
	}

	public static boolean getHasCheckGoogleCount(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_CHECK_GOOGLE_COUNT, defaultValue);
	}

	/**
	 * Writes under the stored string "KEY_HAS_LOAD_BLOCK_DATA", the same entry getHasLoadBlockData
	 * reads.
	 */
	public static void setHasLoadBlockData(Context context, boolean value) {
		set(context, KEY_HAS_LOAD_BLOCK_DATA_2_0, value);
	}

	public static boolean getHasLoadBlockData(Context context, boolean defaultValue) {
		return get(context, KEY_HAS_LOAD_BLOCK_DATA_2_0, defaultValue);
	}

	public static void setHasSendWelcomeMessage(Context context, boolean value) {
		set(context, KEY_SEND_WELCOME_MESSAGE + Configs.GetUserId(), value);
	}

	public static boolean getHasSendWelcomeMessage(Context context, boolean defaultValue) {
		return get(context, KEY_SEND_WELCOME_MESSAGE + Configs.GetUserId(), defaultValue);
	}

	public static boolean getIsFirstBlockFriendSuccess(Context context, boolean defaultValue) {
		return get(context, KEY_IS_FIRST_BLOCK_FRIEND_SUCCESS + Configs.GetUserId(), defaultValue);
	}

	public static void setIsFirstBlockFriendSuccess(Context context, boolean value) {
		set(context, KEY_IS_FIRST_BLOCK_FRIEND_SUCCESS + Configs.GetUserId(), value);
	}

	public static boolean getFriendRequestTip(Context context, boolean defaultValue) {
		return get(context, KEY_FRIEND_REQUEST_TIP + Configs.GetUserId(), defaultValue);
	}

	public static void setFriendRequestTip(Context context, boolean value) {
		set(context, KEY_FRIEND_REQUEST_TIP + Configs.GetUserId(), value);
	}

	public static boolean getIsFirstReportFriendSuccess(Context context, boolean defaultValue) {
		return false;
	}

	public static void setIsFirstReportFriendSuccess(Context context, boolean value) {
		set(context, KEY_IS_FIRST_REPORT_FRIEND_SUCCESS + Configs.GetUserId(), value);
	}

	public static void setCallOptionAvailable(Context context, boolean value) {
		set(context, KEY_CALL_OPTION_AVAILABLE, value);
	}

	public static boolean getCallOptionAvailable(Context context, boolean defaultValue) {
		return get(context, KEY_CALL_OPTION_AVAILABLE, defaultValue);
	}

	/**
	 * Written with putLong, so this key must be read only through the long get overload; the
	 * String or boolean overloads would throw ClassCastException on it.
	 */
	public static void setGroupRequestsLastTimestamp(Context context, long value) {
		set(context, KEY_PUBLIC_GROUP_REQUESTS_LAST_TIMESTAMP + Configs.GetUserId(), value);
	}

	public static long getGroupRequestsLastTimestamp(Context context, long defaultValue) {
		return get(context, KEY_PUBLIC_GROUP_REQUESTS_LAST_TIMESTAMP + Configs.GetUserId(), defaultValue);
	}

	/**
	 * Per-user sequence stored as a decimal string; an unset key returns defaultValue and an
	 * unparsable stored string returns 0.
	 */
	public static int getGroupTypesSeq(Context context, int defaultValue) {
		return stringToInt(get(context, KEY_PUBLIC_GROUP_GET_TYPES_SEQ + Configs.GetUserId(), "" + defaultValue), 0);
	}

	public static void setGroupTypesSeq(Context context, int value) {
		set(context, KEY_PUBLIC_GROUP_GET_TYPES_SEQ + Configs.GetUserId(), "" + value);
	}

	public static void setChatInputViewShowPanel(Context context, String tag) {
		set(context, KEY_CHAT_INPUT_VIEW_SHOW_PANEL, tag);
	}

	/**
	 * Returns the literal "f" when no tag has been stored; the key is global, so the last tag
	 * written by any id wins.
	 */
	public static String getChatInputViewShowPanel(Context context) {
		return get(context, KEY_CHAT_INPUT_VIEW_SHOW_PANEL, "f");
	}

	/**
	 * Stored as a boolean, unlike the int-coded privacy settings above, so it must not be read
	 * through stringToInt.
	 */
	public static boolean getHideFromSearch(Context context, boolean defaultValue) {
		return get(context, KEY_HIDE_FROM_SEARCH, defaultValue);
	}

	public static void setHideFromSearch(Context context, boolean value) {
		set(context, KEY_HIDE_FROM_SEARCH, value);
	}

	//--------------------------------------Privacy(End)-----------------------------------------------------

	//-------------------------------------------Oprate Helpers(Begin)-----------------------------------------
	// Each key is kept in its own preferences file named after the key
	public static boolean hasKey(Context context, String key) {
		// This helper dereferences context without the null check the others make, so a null
		// context throws NullPointerException here.
		SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Only reports presence; it says nothing about the stored type, so a following typed get
		// can still fail on a mismatch.
		return sharedPreferences != null && sharedPreferences.contains(key);
	}

	/**
	 * A null context turns the write into a no-op. apply updates the in-memory copy at once and
	 * writes the file in the background, so a read right after this call in the same process sees
	 * the new value.
	 */
	public static void set(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
			// putString replaces whatever entry of this name was there, even one of another type,
			// which can make earlier readers of the old type fail.
			editor.putString(key, value);
			editor.apply();
		}
	}

	/**
	 * Does nothing on a null context; removing an absent entry is harmless, so repeated migration
	 * cleanups are safe to run.
	 */
	public static void remove(Context context, String key) {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.apply();
		}
	}

	/**
	 * Returns defaultValue when context is null or the entry is missing. If the entry was stored
	 * as a boolean or long, getString throws ClassCastException rather than returning the default.
	 */
	public static String get(Context context, String key, String defaultValue) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			// Guards against a null preferences object before reading; with no preferences the
			// default is returned.
			if (sharedPreferences != null)
				return sharedPreferences.getString(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same null-context and apply behaviour as the String setter, but stores a typed boolean
	 * entry.
	 */
	public static void set(Context context, String key, boolean value) {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	/**
	 * Returns defaultValue on a null context or a missing entry; an entry stored as a string, such
	 * as an int setting, makes getBoolean throw ClassCastException.
	 */
	public static boolean get(Context context, String key, boolean defaultValue) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			if (sharedPreferences != null)
				return sharedPreferences.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Stores a typed long entry; only the long get overload can read it back.
	 */
	public static void set(Context context, String key, long value) {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			editor.apply();
		}
	}

	/**
	 * Returns defaultValue on a null context or a missing entry; reading a key written by the
	 * String or boolean setters throws ClassCastException.
	 */
	public static long get(Context context, String key, long defaultValue) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			if (sharedPreferences != null)
				return sharedPreferences.getLong(key, defaultValue);
		}
		return defaultValue;
	}

	//-------------------------------------------Oprate Helpers(End)-----------------------------------------
	private static int stringToInt(String target, int defaultValue) {
		if (Util.isNullOrEmpty(target)) {
			return defaultValue;
		}
		try {
			// Rejects values outside the int range as well as non-digits: "3000000000" and "12a"
			// both throw NumberFormatException, which the catch turns into defaultValue.
			return Integer.parseInt(target);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
}
