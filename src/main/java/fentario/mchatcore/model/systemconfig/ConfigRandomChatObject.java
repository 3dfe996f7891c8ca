/*
 * Holds the random-chat settings from the system configuration: two integer flags and three raw
 * JSON strings for interests, greetings and occupations. The raw strings arrive through
 * doParseJSONObject, parseTLVField, copyFrom or the setters, and getTLVShorts writes them back out
 * unchanged. The list getters parse those strings on first use, pick Arabic or English text
 * according to Configs.IsRTL(), and cache the results. getInterestMap, getOccupationById and
 * getRandomGreeting build on those cached lists.
 */
package fentario.mchatcore.model.systemconfig;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.ui.adapter.OccupationAdapter;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ConfigRandomChatObject extends ConfigBaseObject implements ITLVParser
{
  private static final int TAB_RANDOM_CHAT_IS_SHOW = 1;
  private static final int TAB_RANDOM_CHAT_IS_NEW = 2;
  private static final int TAB_RANDOM_CHAT_INTERESTS = 3;
  private static final int TAB_RANDOM_CHAT_GREETINGS = 4;
  private static final int TAB_RANDOM_CHAT_OCCUPATIONS = 5;

  private int                   mIsShow     = 1;
  private int                   mIsNew                     = 1;
  /**
   * Raw JSON text: mInterests and mOccupations hold arrays of objects with an id plus "ar" and
   * "en" names, and mGreetings holds an object whose "ar" and "en" keys map to string arrays.
   */
  private String mInterests;
  private String mGreetings;
  private String mOccupations;
  /**
   * Caches built from the raw strings and rebuilt only while null or empty, so once filled they
   * keep their content even if a raw string changes.
   */
  private HashMap<Integer, ChatCafeSpanEditTextView.Interest> mInterestMap;
  private ArrayList<ChatCafeSpanEditTextView.Interest> mInterestArr;
  private ArrayList<String> mGreetingsArr;
  private ArrayList<OccupationAdapter.Occupation> mOccupationsArr;
  private HashMap<Integer, OccupationAdapter.Occupation> mOccupationsMap;

  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, ChatCafeSpanEditTextView.Interest> getInterestMap() {
    if (mInterestMap == null || mInterestMap.size() == 0) {
      mInterestMap = new HashMap<>();
      List<ChatCafeSpanEditTextView.Interest> interests = getInterestArray();
      if (interests != null && interests.size() > 0) {
        for (ChatCafeSpanEditTextView.Interest interest: interests) {
          mInterestMap.put(interest.mInterestId, interest);
        }
      }
    }
    return mInterestMap;
  }

  /**
   * Reads the map without building it, so this returns null until getInterestMap has filled the
   * map, even when mInterests holds data.
   */
  public ChatCafeSpanEditTextView.Interest getInterestById(int id) {
    if (mInterestMap == null || mInterestMap.size() == 0) return null;
    return mInterestMap.get(id);
  }

  /**
   * getInt and getString throw on a missing key, and the catch then ends the loop. If the third
   * entry lacks an "en" name, the list keeps only the first two. An empty result is parsed again
   * on every call.
   */
  public ArrayList<ChatCafeSpanEditTextView.Interest> getInterestArray() {
    if (mInterestArr == null || mInterestArr.size() == 0) {
      mInterestArr = new ArrayList<>();
      try {
        JSONArray jsonArray = new JSONArray(mInterests);
        int len = jsonArray.length();
        boolean isRtl = Configs.IsRTL();
        for (int i = 0; i < len; i++) {
          JSONObject obj = jsonArray.getJSONObject(i);
          ChatCafeSpanEditTextView.Interest interest = new ChatCafeSpanEditTextView.Interest(obj.getInt("id"), obj.getString(isRtl? "ar" : "en"));
          mInterestArr.add(interest);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return mInterestArr;
  }

  /**
   * Fills the list and mOccupationsMap together. optInt and optString turn an entry missing its id
   * or name into id 0 or an empty name instead of ending the loop. Duplicate ids all stay in the
   * list, while the map keeps the last one.
   */
  public List<OccupationAdapter.Occupation> getOccupationArray() {
    if (mOccupationsArr == null || mOccupationsArr.size() == 0) {
      mOccupationsArr = new ArrayList<>();
      if (mOccupationsMap == null || mOccupationsMap.size() == 0)
      mOccupationsMap = new HashMap<>();

      try {
        JSONArray jsonArray = new JSONArray(mOccupations);
        int len = jsonArray.length();
        boolean isRtl = Configs.IsRTL();
        for (int i = 0; i < len; i++) {
          JSONObject obj = jsonArray.getJSONObject(i);
          int id = obj.optInt("id");
          OccupationAdapter.Occupation occupation = new OccupationAdapter.Occupation(obj.optString(isRtl? "ar" : "en"), obj.optInt("id"));
          mOccupationsArr.add(occupation);
          mOccupationsMap.put(id, occupation);
        }
      } catch (Exception e) { // a null config (not fetched yet) too
        e.printStackTrace();
      }
    }
    return mOccupationsArr;
  }

  public OccupationAdapter.Occupation getOccupationById(int id) {
    // getOccupationArray creates the map before it starts parsing, so after this call the map
    // exists and an unknown id simply returns null.
    if (mOccupationsMap == null || mOccupationsMap.size() == 0) getOccupationArray();
    return mOccupationsMap.get(id);
  }

  public List<String> getGreetingArray() {
    if (mGreetingsArr == null || mGreetingsArr.size() == 0) {
      mGreetingsArr = new ArrayList<>();

      try {
        JSONObject json = new JSONObject(mGreetings);
        // Only the array under the current language key is read, so a greetings object lacking
        // that key yields an empty list.
        JSONArray jsonArray = json.getJSONArray(Configs.IsRTL() ? "ar" : "en");
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
          mGreetingsArr.add(jsonArray.getString(i));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return mGreetingsArr;
  }

  /* get one random message from greeting arrays.*/
  public String getRandomGreeting() {
    int count = getGreetingArray().size();
    if (count == 0) return "";
    if (count == 1) return getGreetingArray().get(0);
    // get random number from 0 to count - 1, then get the message
    int mod = (int)(Math.random() * count);
    return getGreetingArray().get(mod);
  }

    public ConfigRandomChatObject()
    {
        super(TSystemConfigSettingType.ERandomChatObject);
    }

    /**
     * Tags 3 to 5 are stored as raw text and parsed only later by the list getters; unknown tags
     * are ignored.
     */
    public void parseTLVField(byte field, byte[] value)
    {
        switch (field)
        {
            case TAB_RANDOM_CHAT_IS_SHOW:
            {
                mIsShow = Util.toInt(value);
                break;
            }
            case TAB_RANDOM_CHAT_IS_NEW:
            {
                mIsNew = Util.toInt(value);
                break;
            }
            case TAB_RANDOM_CHAT_INTERESTS:
            {
                mInterests = Util.FromUTF8(value);
                break;
            }
            case TAB_RANDOM_CHAT_GREETINGS: {
                mGreetings = Util.FromUTF8(value);
                break;
            }
            case TAB_RANDOM_CHAT_OCCUPATIONS: {
                mOccupations = Util.FromUTF8(value);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void doParseJSONObject(JSONObject jsonObj)
    {
        // optInt returns 0 for an absent key, so a missing "show" or "new" turns a flag off rather
        // than keeping the default 1; the occupations key is the singular "occupation".
        mIsShow = jsonObj.optInt("show");
        mIsNew = jsonObj.optInt("new");
        mInterests = jsonObj.optString("interests");
        mGreetings = jsonObj.optString("greetings");
        mOccupations = jsonObj.optString("occupation");
    }

    /**
     * Emits five entries in tag order, each reading its field when GetValue runs, so the encoding
     * reflects the state at that moment.
     */
    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> entries)
    {
        entries.add(new ITLVEntry()
        {

            public byte[] GetValue()
            {
                return Util.toBytes(mIsShow);
            }

            public byte GetTag()
            {
                return TAB_RANDOM_CHAT_IS_SHOW;
            }

        });

        entries.add(new ITLVEntry()
        {

            public byte[] GetValue()
            {
                return Util.toBytes(mIsNew);
            }

            public byte GetTag()
            {
                return TAB_RANDOM_CHAT_IS_NEW;
            }

        });

        entries.add(new ITLVEntry()
        {

            public byte[] GetValue()
            {
                return Util.toBytes(mInterests);
            }

            public byte GetTag()
            {
                return TAB_RANDOM_CHAT_INTERESTS;
            }

        });

        entries.add(new ITLVEntry() {

            public byte[] GetValue()
            {
                return Util.toBytes(mGreetings);
            }

            public byte GetTag()
            {
                return TAB_RANDOM_CHAT_GREETINGS;
            }

        });

      entries.add(new ITLVEntry() {

          public byte[] GetValue()
          {
              return Util.toBytes(mOccupations);
          }

          public byte GetTag()
          {
              return TAB_RANDOM_CHAT_OCCUPATIONS;
          }

      });
    }

    public int getIsShow()
    {
        return mIsShow;
    }

    public void setIsShow(int isShow)
    {
        this.mIsShow = isShow;
    }

    public int getIsNew()
    {
        return mIsNew;
    }

    /**
     * Copies the flags and raw strings, then the base-class state; the cached lists and maps are
     * not copied, so any this object has already built stay as they were.
     */
    public void copyFrom(ConfigRandomChatObject from)
    {
        this.mIsShow     = from.getIsShow();
        this.mIsNew      = from.getIsNew();
        this.mInterests  = from.getInterests();
        this.mGreetings  = from.getGreetings();
        this.mOccupations  = from.getOccupations();
        super.copyFromParament(from);
    }

    public String getInterests(){
        return mInterests;
    }

    public void setInterests(String interests){
        this.mInterests = interests;
    }

    public String getGreetings(){
        return mGreetings;
    }

    public void setGreetings(String greetings){
        this.mGreetings = greetings;
    }

    public String getOccupations() {
        return mOccupations;
    }

    public void setOccupations(String occupations) {
        this.mOccupations = occupations;
    }
}
