/*
 * Builds and parses one signed POST call that syncs the user's social and phone friend lists with
 * the server. The caller passes two SparseArrays keyed by friend id, and each value is sent as
 * that friend's timestamp. getPostData turns them into parallel id and timestamp arrays and caches
 * the JSON, and genURL signs that same cached string. parseData fills four result lists, an
 * optional helper peer and two readiness flags, which the getters then expose. Until parseData has
 * run, the list and helper getters return null and both flags are false.
 */
package fentario.mchatcore.net.http.fun;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendsGetContactsAndProfilesRequest extends AARequestWrapper
{
    /**
     * Relative path ending in "?" so genURL can append the sig parameter directly.
     */
    private static final String URL = "friends/getContactsAndProfiles?";
    /**
     * Cached JSON body, built on the first getPostData call and reused while it stays non-empty,
     * so the signature and the body come from one string.
     */
    private String mPostData;
    
    /**
     * Input maps of friend id to timestamp string, read only in getPostData; both must be non-null
     * by then, since size() is called on them directly.
     */
    private SparseArray<String> mPhoneFriendsMap = null;
    private SparseArray<String> mSocialFriendsMap = null;
    
    /**
     * Result lists, each replaced by a fresh empty list at the start of parseData, so after any
     * parseData call they are non-null even for an empty or malformed body.
     */
    private List<MonetPeerBuild> mSocialFriends;
    private List<MonetPeerBuild> mPhoneFriends;    
    private List<Integer> mPhoneDeleteIDs;
    private List<Integer> mSocialDeleteIDs;
    /**
     * Helper peer from the optional "helper" object; null when no response carried one.
     */
    private MonetPeerBuild mHelper;
    
    private boolean mIsReady = false;
    /**
     * Starts false, but parseData treats a missing "isMigrateFriendsReady" key as ready.
     */
    private boolean mIsMigrateFriendsReady = false;
    
    /**
     * Caller-supplied task id, kept as a public field rather than behind a getter.
     */
    public int mTaskId = -1;

    /**
     * The maps are stored by reference, not copied, so entries the caller changes before
     * getPostData first runs end up in the body.
     */
    public FriendsGetContactsAndProfilesRequest(IRequestHandler handler, 
                SparseArray<String> phoneFriends, SparseArray<String> socialFriends, int taskId)
    {
        super(handler, REQ_TYPE_GET_FRIENDS_AND_PROFILES);
        mPhoneFriendsMap = phoneFriends;
        mSocialFriendsMap = socialFriends;
        mTaskId = taskId;
    }

    @Override
    protected String genURL(String action)
    {
        // Calling getPostData here builds the body if it is not cached yet, so the signature
        // always covers the cached string.
        return (URL + "sig=" + HttpService.sig(getPostData()));
    }

    @Override
    public String getPostData()
    {
        // Rebuilds only when nothing is cached; if an earlier build threw, mPostData is still null
        // and this call tries again.
        if(Util.isNullOrEmpty(mPostData))
        {
            JSONStringer js = new JSONStringer();
            try
            {
                js.object();
                js.key("userId").value(Configs.GetUserId());
                
                {
                    // myArray collects each value in key order while the ids are written, so the
                    // timestamps array lines up index for index with the ids array. Example: map
                    // {12:"a", 40:"b"} gives social_friendIds [12,40] and social_timestamps
                    // ["a","b"].
                    List<String> myArray = new ArrayList<String>();
                    
                    
                    // key() and array() return the same stringer, so p and js are one writer; each
                    // array must be closed with endArray before the next key is written.
                    JSONStringer p = js.key("social_friendIds").array();
                    for(int i = 0;i < mSocialFriendsMap.size();i++)
                    {
                        int currentGuid = mSocialFriendsMap.keyAt(i);
                        p.value(currentGuid);
                        myArray.add(mSocialFriendsMap.get(currentGuid));
                    }
                    p.endArray();
                    
                    p = js.key("social_timestamps").array();
                    Iterator<String> iter =  myArray.iterator();
                    while(iter.hasNext())
                    {
                        p.value(iter.next());
                    }
                    p.endArray();
                    
                    // Cleared so the phone timestamps do not follow on after the social ones.
                    myArray.clear();
                    p = js.key("phone_friendIds").array();
                    for(int i = 0;i < mPhoneFriendsMap.size();i++)
                    {
                        int currentGuid = mPhoneFriendsMap.keyAt(i);
                        p.value(currentGuid);
                        myArray.add(mPhoneFriendsMap.get(currentGuid));
                    }
                    p.endArray();
                    
                    p = js.key("phone_timestamps").array();
                    iter =  myArray.iterator();
                    while(iter.hasNext())
                    {
                        p.value(iter.next());
                    }
                    p.endArray();
                }
                
                js.endObject();
                mPostData = js.toString();
                if(Configs.IsDebug())
                {
                    MoLog.i("GetContactsList", mPostData);
                }
            }
            catch (JSONException e)
            {
                // On failure mPostData keeps its previous value, null on a first call, and the log
                // line below still runs with it.
                MoLog.e("GetContactsList", e.toString());
            }

        // Runs on every build attempt, failed ones included, and appends to the friend log file.
        FileUtil.writeLog(CacheLog.getFriendLogFile(), "FriendsGetContactsAndProfilesRequest mPostData = " + mPostData);
        }

        return mPostData;
    }

    @Override
    public Object parseData(byte[] buf)
    {
        mSocialFriends = new ArrayList<MonetPeerBuild>();
        mPhoneFriends = new ArrayList<MonetPeerBuild>();
        mPhoneDeleteIDs = new ArrayList<Integer>();
        mSocialDeleteIDs = new ArrayList<Integer>();
        // The raw body is logged before the null and empty check.
        FileUtil.writeLog(CacheLog.getFriendLogFile(), "FriendsGetContactsAndProfilesRequest Util.FromUTF8(data) = " + Util.FromUTF8(buf));
        // A null or empty buffer leaves the four lists empty and the helper and both flags at
        // their earlier values.
        if(null != buf && buf.length > 0)
        {
            try
            {
                JSONObject resp = new JSONObject(Util.FromUTF8(buf));
                if(Configs.IsDebug())
                {
                    MoLog.i("GetContactsList", resp.toString());
                }
                // optJSONArray returns null when the key is absent or not an array, so each
                // section is skipped on its own.
                JSONArray array = resp.optJSONArray("social_friends");
                JSONObject jObject = null;
                if(null != array && array.length() > 0)
                {
                    MonetPeerBuild temp = null;
                    for(int i = 0; i < array.length(); i++)
                    {
                        jObject = array.getJSONObject(i);
                        temp = MonetPeerBuild.doParseJsonObject(jObject);
                        
                        mSocialFriends.add(temp);
                    }
                }
                
                array = resp.optJSONArray("phone_friends");
                if (null != array && array.length() > 0)
                {
                    MonetPeerBuild temp = null;
                    for(int i = 0; i < array.length(); i++)
                    {
                        jObject = array.getJSONObject(i);
                        temp = MonetPeerBuild.doParseJsonObject(jObject);
                        mPhoneFriends.add(temp);
                    }
                }
                
                // Delete arrays hold plain int ids; getInt throws on a non-numeric entry, which
                // jumps to the catch and leaves the later sections unparsed.
                array = resp.optJSONArray("social_delete");
                if (null != array && array.length() > 0)
                {
                    for(int i = 0; i < array.length(); i++)
                    {
                        mSocialDeleteIDs.add(array.getInt(i));
                    }
                }
                
                array = resp.optJSONArray("phone_delete");
                if (null != array && array.length() > 0)
                {
                    for(int i = 0; i < array.length(); i++)
                    {
                        mPhoneDeleteIDs.add(array.getInt(i));
                    }
                }
                JSONObject helperJSONObj = resp.optJSONObject("helper");
                if(null != helperJSONObj)
                {
                    mHelper = MonetPeerBuild.doParseJsonObject(helperJSONObj);
                    // Replaces the friendship value parsed from JSON with the helper marker so
                    // callers can tell this peer apart.
                    mHelper.setFriendship(TMonetPeerFriendShip.EHelperId.getIntValue());
                }
                // "isReady" is required: getInt throws when it is missing, which also skips the
                // next line. Example: {"isReady":1} sets mIsReady true, and mIsMigrateFriendsReady
                // true through the default of 1.
                mIsReady = resp.getInt("isReady") == 1;
                mIsMigrateFriendsReady = (resp.optInt("isMigrateFriendsReady", 1) == 1 ? true : false);
            }
            catch (Exception e)
            {
                // Only printed; whatever was parsed before the failure stays in the fields.
                e.printStackTrace();
            }
        }

        // Results reach callers through the getters; the returned Object carries no data.
        return new Object();
    }

    public List<MonetPeerBuild> getSocialFriends()
    {
        return mSocialFriends;
    }

    public List<MonetPeerBuild> getPhoneFriends()
    {
        return mPhoneFriends;
    }

    public List<Integer> getSocialDeletedIds() {
        return mSocialDeleteIDs;
    }
    
    public List<Integer> getPhoneDeletedIds() {
        return mPhoneDeleteIDs;
    }

    public MonetPeerBuild getHelper()
    {
        return mHelper;
    }
    
    public boolean getIsReady()
    {
        return mIsReady;
    }
    
    public boolean getIsMigrateFriendsReady() {
        return mIsMigrateFriendsReady;
    }

    @Override
    public byte getType()
    {
        return TYPE_POST_STRING;
    }

    @Override
    protected TCurrentReadTimeoutType getReadTimeoutType() {
        // Uses the common read timeout instead of the base class choice.
        return TCurrentReadTimeoutType.ETimeOutCommon;
    }
}
