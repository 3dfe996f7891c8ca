/*
 * Base for a single API call that is both the request builder and its own timeout handler. A
 * subclass supplies the URL path, the body, the response parsing and the type. send() hands the
 * object to HttpAgent and, for a non-zero time, schedules a KTask; when that task fires,
 * handlerTask() cancels the request and reports code -999. onResponse() removes a pending task.
 * getFullUrl() joins the domain address with the generated path and parameters, and
 * getReadTimeoutInSec() turns the timeout kind into seconds.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.net.http.HttpAgent;
import fentario.mchatcore.net.http.IHttpRequestBuilder;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.URLCombineUtil;

public abstract class AARequestWrapper implements IHttpRequestBuilder, ITaskHandler {

	/**
	 * Receives onFailed from the timeout path; when null, the timeout does nothing.
	 */
	public IRequestHandler fHandler;
	/**
	 * Delay given to the KTask; 0 means no timeout task. send() overwrites it, so the constructor
	 * value only lasts until then.
	 */
	public long fTimeout;
	/**
	 * Taken from HttpAgent when the object is built; it is the id used for cancelling and the
	 * message id the timeout task must carry.
	 */
	public int fReqId = HttpAgent.getNextId();
	public int fReqType;
	/**
	 * Non-null only after a send with a non-zero time.
	 */
	public KTask task;

    protected final static String AND_SIG = "sig=";

	//常用的Req
	public static final int REQ_TYPE_NEARBY_LIST = 1;
	public static final int REQ_TYPE_NEARBY_MORE = 2;	
	public static final int REQ_TYPE_SET_PROFILE = 3;
	public static final int REQ_TYPE_SHOW_HOT_EVENTS = 4;
	public static final int REQ_TYPE_GET_PIN_LIST = 5;
	public static final int REQ_TYPE_CLEAR_NEARBY = 6;
	public static final int REQ_TYPE_SETTINGS_SET = 7;
	public static final int REQ_TYPE_LOGOUT = 8;
	public static final int REQ_TYPE_GET_FAQ = 9;
	public static final int REQ_TYPE_REPORT_FEEDBACK = 10;
	public static final int REQ_TYPE_SEARCH_USER = 11;
	public static final int REQ_TYPE_SEARCH_USER_MORE = 12;
	public static final int REQ_TYPE_DELETE_FRIENDS = 13;
	public static final int REQ_TYPE_UPLOAD_PHOTO_AND_SET_AVATAR = 14;
	public static final int REQ_TYPE_GET_PROFILES = 15;
	public static final int REQ_TYPE_ADDRESS_BOOK_UPDATE = 16;
	public static final int REQ_TYPE_GET_VIDEOS_LIST = 17;
	public static final int REQ_TYPE_GET_VIDEOS_MORE = 18;
	public static final int REQ_TYPE_REPORT_CLIENT_INFORMATION = 19;
	public static final int REQ_TYPE_GET_FRIENDS_AND_PROFILES = 20;
	public static final int REQ_TYPE_UPLOAD_PV_LOG = 21;
	public static final int REQ_TYPE_UPLOAD_API_LOG = 22;
	public static final int REQ_TYPE_UPLOAD_QUALITY_LOG = 23;
	public static final int REQ_TYPE_UPLOAD_PHOTO_TO_ALBUM = 24;
	public static final int REQ_TYPE_UPLOAD_PROFILE_COVER = 25;
	public static final int REQ_TYPE_SETTINGS_GET = 26;
	public static final int REQ_BLOCK_MODEL_BLOCK_USERS = 27;
	public static final int REQ_BLOCK_MODEL_UNBLOCK_USERS = 28;
	public static final int REQ_BLOCK_MODEL_IS_BLOCKED = 29;
	public static final int REQ_BLOCK_MODEL_GET_BLOCK_LIST = 30;
	public static final int REQ_GET_ID_LIST = 31;
	public static final int REQ_GET_LOCATION_MAP = 32;
	public static final int REQ_ABUSE_REPORT = 33;
	public static final int REQ_COMMON_GET_ANONYMOUS = 34;
	public static final int REQ_CREATE_GROUP_CHAT = 35;
	public static final int REQ_GET_USER_GROUP_CHAT = 36;
	public static final int REQ_SET_GROUP_CHAT_PROFILE = 37;
	public static final int REQ_TYPE_STICKER_SHOP_GET_STICKER_SET_LIST = 38;
	public static final int REQ_TYPE_STICKER_SHOP_GET_SETTINGS = 39;
	public static final int REQ_TYPE_STICKER_SHOP_GET_SET_FROM_IDS = 40;
	public static final int REQ_TYPE_STICKER_SHOP_ADD_HISTORY = 41;
	public static final int REQ_TYPE_STICKER_SHOP_GET_BANNERS = 42;
	public static final int REQ_TYPE_STICKER_SHOP_REQUEST_PURCHASE = 43;
	public static final int REQ_TYPE_STICKER_SHOP_CONFIRM_PURCHASE = 44;
	public static final int REQ_TYPE_STICKER_SHOP_PULL_PURCHASE_REQUEST = 45;
	public static final int REQ_GET_GROUP_CHAT_PROFILES = 46;
	public static final int REQ_SET_USER_GROUP_CHAT_SETTINGS = 47;
	public static final int REQ_OAUTH_PROXY_GET_SCOPE_INFO = 48;
	public static final int REQ_OPERATION_GET_GREY_RELEASE_CONFIG = 49;
	public static final int REQ_OAUTH_PROXY_GET_CLIENT_INFO = 50;
	public static final int REQ_OAUTH_PROXY_AUTHORIZE = 51;
	public static final int REQ_ACCOUNT_PULL_USER_INFO = 52;
	public static final int REQ_ACCOUNT_GET_NEW_REG_METHOD = 53;
	public static final int REQ_ACCOUNT_HEADER_ENRICHMENT = 54;
	public static final int REQ_ACCOUNT_REQUEST_V_CODE = 55;
	public static final int REQ_ACCOUNT_VERIFY_PHONE_NUMBER = 56;
	public static final int REQ_ACCOUNT_REQUEST_V_CODE_CALL = 57;
	public static final int REQ_ACCOUNT_REQUEST_TOKEN = 58;
	public static final int REQ_ACCOUNT_GET_COUNTRY_CODE_BY_IP = 59;
	public static final int REQ_ACCOUNT_GET_COUNTRY_LIST = 60;
	public static final int REQ_EVENT_REPORT_ACTIVATION = 61;
	public static final int REQ_GET_USER_GROUP_CHAT_SETTINGS = 62;
	public static final int REQ_TYPE_RECOMMEND_LIST = 63;
	public static final int REQ_TYPE_UPLOAD_INSTALLED_GAMES = 64;
	public static final int REQ_TYPE_SEARCH_FRIEND_BY_PIN = 65;
	public static final int REQ_TYPE_SEARCH_FRIEND_BY_PHONE_NUMBER = 66;
	public static final int REQ_TYPE_ADD_SOCIAL_FRIEND = 67;
	public static final int REQ_TYPE_GET_FRIEND_REQUESTS = 68;
	public static final int REQ_TYPE_REPLY_FRIEND_REQUESTS = 69;
	public static final int REQ_TYPE_DELETE_FRIEND_REQUESTS = 70;
	public static final int REQ_TYPE_SYSTEM_INFO_GET_SYSTEM_CONFIG = 71;
	public static final int REQ_TYPE_GET_STICKER_BUNDLES = 72;
	public static final int REQ_TYPE_GET_CHAT_ROOM_PROFILES = 73;
	public static final int REQ_TYPE_OVERDUE_GET_INFO = 74;
	public static final int REQ_TYPE_OVERDUE_DIRECT_CALL = 75;
	public static final int REQ_TYPE_OVERDUE_PULL = 76;
	public static final int REQ_TYPE_GAME_CENTER_GET_GAMES = 77;
	public static final int REQ_TYPE_GAME_CENTER_GET_BANNERS = 78;
	public static final int REQ_TYPE_STORY_LOCAL_GET_NEW = 79;
	public static final int REQ_TYPE_STORY_LOCAL_GET_OLD = 80;

	public static final int REQ_TYPE_STORY_CREATE = 81;
	public static final int REQ_TYPE_STORY_ADD_COMMENT = 82;
	public static final int REQ_TYPE_STORY_DO_LIKE = 83;
	public static final int REQ_TYPE_STORY_DO_DELETE_LIKE = 84;
	public static final int REQ_TYPE_STORY_GET_COMMENTS = 85;
	public static final int REQ_TYPE_STORY_GET_LIKES = 86;
	public static final int REQ_TYPE_STORY_DO_DELETE = 87;
	public static final int REQ_TYPE_STORY_DO_DELETE_COMMENT = 88;
	public static final int REQ_TYPE_STORY_GET_OTHER_USER = 89;
	public static final int REQ_TYPE_STORY_GET_MINE_RELATED_COMMENTS= 90;
	public static final int REQ_TYPE_STORY_GET_UNREAD_NEW_COMMENTS = 91;
	public static final int REQ_TYPE_STORY_GET_BY_STORY_IDS = 92;
	public static final int REQ_TYPE_STORY_TAG_COMMENTS_AS_READ = 93;

	/**
	 * Chosen by getReadTimeoutType() and turned into seconds by getReadTimeoutInSec().
	 */
	protected enum TCurrentReadTimeoutType {
		ETimeOutShort,
		ETimeOutCommon
	}

	static final public int RESPONSE_CODE_ADD_COMMENT_FAILED = 835;

	public AARequestWrapper(IRequestHandler handler, int reqType) {
		this(handler, reqType, 0);
	}
	
	public AARequestWrapper(IRequestHandler handler, int reqType, long sendtime) {
		fReqType = reqType;
		fHandler = handler;
		fTimeout = sendtime;
	}
	
	/**
	 * Turns the raw response bytes into the result object; each subclass defines the shape.
	 */
	public abstract Object parseData(byte[] data);
	
	/**
	 * Removes the background timeout task so it cannot report -999 after a real response; without
	 * a timeout there is nothing to remove.
	 */
	public void onResponse() {
		if (task != null) {
			CoreApp.getInst().RemoveFromBG(task);
		}
	}
	
	/**
	 * getFullUrl passes the domain address in domainAddress, or an empty string when there is no
	 * domain.
	 */
	protected abstract String genURL(String domainAddress);
	
	/**
	 * Parameters are appended to the subclass path by URLCombineUtil, using the flags given here.
	 */
	private String genURLWithDomainAddress(String domainAddress){
		return URLCombineUtil.appendURLWithParams(genURL(domainAddress), true, false, false);
	}

	/**
	 * PostData
	 */
	@Override
	public byte[] getPostBytes() {
		// Only the TYPE_POST_BYTES path reads this, so only byte-posting subclasses need to
		// override it.
		return null;
	}

	@Override
	public String getFullUrl(DomainApiObject domainApiObject) {
		// For address A and path p the result is A followed by p with its appended parameters;
		// HttpService always passes a domain, because it returns early without one.
		if (domainApiObject != null) {
			return domainApiObject.getAddress()
					+ genURLWithDomainAddress(domainApiObject.getAddress());
		} else {
			return genURLWithDomainAddress("");
		}
	}

	/**
	 * 执行send方法
	 * @return reqId
	 */
	public int send() {
		// Sends without a timeout task.
		return send(0);
	}

	public int send(long sendtime) {
		// The request is handed to HttpAgent before the timeout task exists, and the timeout is
		// then stored.
		HttpAgent.send(this);
		fTimeout = sendtime;
		if (fTimeout != 0) {
			// The task carries fReqId, which handlerTask() compares with its message id.
			task = new KTask(this,fReqId);
			task.PostToBG(this, fTimeout);
		}
		return fReqId;
	}

	public static void cancelBy(int reqId) {
		HttpAgent.cancelBy(reqId);
	}

	@Override
	public void handlerTask(int what, int arg1, int arg2, Object obj) {
		// Timeout path: only a message with this request's id counts. The request is cancelled in
		// HttpAgent before -999 is reported, so the result cannot arrive late; with no handler
		// nothing is cancelled.
		if (fReqId == what) {
			if (fHandler != null) {
				cancelBy(fReqId);
				fHandler.onFailed(fReqId, fReqType, -999, this);
			}
		}
	}

    /**
	 * 获取读取超时时间（秒）
	 */
	@Override
	public final int getReadTimeoutInSec(){
		// Common uses the configured interval and Short uses 5 seconds; subclasses change the
		// timeout by overriding getReadTimeoutType(), since this method is final.
		switch (getReadTimeoutType()){
			case ETimeOutCommon:
				return SystemConfigManager.getIns().getConfigGeneralObject().getHttpTimeoutInterval();
			case ETimeOutShort:
				return 5;
			default:
				return 5;
		}
	}

	protected TCurrentReadTimeoutType getReadTimeoutType() {
		// Unless a subclass overrides this, requests read with the 5-second timeout.
		return TCurrentReadTimeoutType.ETimeOutShort;
	}
}
