/*
 * Holds the public-group settings from the system configuration and moves them between two
 * formats: a JSON object read by doParseJSONObject, and a tag-length-value stream. In that stream,
 * parseTLVField decodes one tagged field at a time and getTLVShorts lists the entries to encode.
 * Both paths write the same ten fields, so the tag constants, the switch in parseTLVField and the
 * entries in getTLVShorts must stay in step. Callers read the values through the getters, and
 * copyFrom replaces this object's state with another instance's.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONObject;

public class ConfigPublicGroupObject extends ConfigBaseObject implements ITLVParser
{
  /**
   * TLV tags, one per field; parseTLVField and getTLVShorts both key on these values, so changing
   * a number here changes the format in both directions.
   */
  private static final int TAB_PUBLIC_GROUP_IS_SHOW    = 1;
  private static final int TAB_PUBLIC_GROUP_IS_SHOW_CREATE_BUTTON = 2;
  private static final int TAB_PUBLIC_GROUP_IS_NEW     = 3;
  private static final int TAB_PUBLIC_GROUP_MAXLIMIT   = 4;
  private static final int TAB_PUBLIC_GROUP_MAX_CREATE_LIMIT = 5;
  private static final int TAB_PUBLIC_GROUP_MAX_VIP_CREATE_LIMIT = 6;
  private static final int TAB_PUBLIC_GROUP_TC_URL = 7;
  private static final int TAB_PUBLIC_GROUP_RINGS_PAGE_URL = 8;
  private static final int TAB_PUBLIC_GROUP_SHOW_RINGS_PAGE = 9;
  private static final int TAB_PUBLIC_GROUP_CHAT_RINGS_URL = 10;

  /**
   * These defaults hold only until a parse runs: the JSON path overwrites every field, while the
   * TLV path overwrites just the fields whose tags arrive.
   */
  private int              mIsShow              = 1;
  private int              mIsShowCreateButton  = 0;
  private int              mIsNew               = 1;
  private int              mMaxlimit            = 5;
  private int              mMaxCreateLimit      = 1;
  private int mMaxVipCreateLimit = 1;
  /**
   * mTCUrl starts as the empty string while the two rings URLs start as null, so before any parse
   * only the rings URL getters can return null.
   */
  private String mTCUrl = "";
  private int mShowRingsPage = 0;
  private String mRingsPageUrl = null;
  private String mChatRingsRedirectUrl = null;

  public ConfigPublicGroupObject()
  {
    super(TSystemConfigSettingType.EPublicGroupObject);
  }

  public int getShow()
  {
    return mIsShow;
  }

  /**
   * Any nonzero value counts as shown, so a stored 2 gives true just like 1.
   */
  public boolean isShowRingsPage() {
    return mShowRingsPage != 0;
  }

  public String getRingsPageUrl() {
    return mRingsPageUrl;
  }

  public String getChatRingsRedirectUrl() {
    return mChatRingsRedirectUrl;
  }

  public int getShowCreateButton()
  {
    return mIsShowCreateButton;
  }

  public int getNew()
  {
    return mIsNew;
  }

  public int getMaxlimit()
  {
    return mMaxlimit;
  }

  private void setMaxlimit(int maxlimit)
  {
    mMaxlimit = maxlimit;
  }

  public int getMaxCreateLimit()
  {
    return mMaxCreateLimit;
  }

  private void setMaxCreateLimit(int maxCreateLimit)
  {
    this.mMaxCreateLimit = maxCreateLimit;
  }

  public int getMaxVipCreateLimit() {
    return this.mMaxVipCreateLimit;
  }

  private void setMaxVipCreateLimit(int maxVipCreateLimit) {
    this.mMaxVipCreateLimit = maxVipCreateLimit;
  }

  public String getTCUrl() {
    return this.mTCUrl;
  }

  private void setTCUrl(String TCUrl) {
    this.mTCUrl = TCUrl;
  }

  @Override
  protected void doParseJSONObject(JSONObject jsonObj)
  {
    // optInt and optString fall back to 0 and the empty string for absent keys, so a JSON object
    // without "show" sets mIsShow to 0, not its default 1, and mRingsPageUrl becomes "" rather
    // than null.
    mIsShow = jsonObj.optInt("show");
    mIsShowCreateButton = jsonObj.optInt("isShowCreateButton");
    mIsNew = jsonObj.optInt("new");
    mMaxlimit = jsonObj.optInt("maxLimit");
    mMaxCreateLimit = jsonObj.optInt("maxCreateLimit");
    mMaxVipCreateLimit = jsonObj.optInt("maxVipCreateLimit");
    mTCUrl = jsonObj.optString("tcUrl");
    mShowRingsPage = jsonObj.optInt("showRingsPage");
    mRingsPageUrl = jsonObj.optString("ringsPageUrl");
    mChatRingsRedirectUrl = jsonObj.optString("chatRingsRedirectUrl");
  }

  /**
   * Integer tags are decoded with Util.toInt and URL tags with Util.FromUTF8; tags not listed
   * reach the default branch and are ignored, leaving that field's previous value in place.
   */
  public void parseTLVField(byte field, byte[] value) {
    switch (field)
    {
        case TAB_PUBLIC_GROUP_IS_SHOW:
        {
            mIsShow = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_RINGS_PAGE_URL:
        {
            mRingsPageUrl = Util.FromUTF8(value);
            break;
        }
        case TAB_PUBLIC_GROUP_SHOW_RINGS_PAGE:
        {
            mShowRingsPage = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_IS_SHOW_CREATE_BUTTON:
        {
            mIsShowCreateButton = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_IS_NEW:
        {
            mIsNew = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_MAXLIMIT:
        {
            mMaxlimit = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_MAX_CREATE_LIMIT:
        {
            mMaxCreateLimit = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_MAX_VIP_CREATE_LIMIT:
        {
            mMaxVipCreateLimit = Util.toInt(value);
            break;
        }
        case TAB_PUBLIC_GROUP_TC_URL:
        {
            mTCUrl = Util.FromUTF8(value);
            break;
        }
        case TAB_PUBLIC_GROUP_CHAT_RINGS_URL: {
            mChatRingsRedirectUrl = Util.FromUTF8(value);
            break;
        }
      default:
        break;
    }
  }

  /**
   * Adds one entry per field, ten in all. Each anonymous entry reads its field when GetValue is
   * called, not when it is added, so the encoded bytes reflect the object's state at encoding
   * time. Entries follow tag order except that tag 9 comes before tag 8.
   */
  @Override
  protected void getTLVShorts(ArrayList<ITLVEntry> entries) {
      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mIsShow);
      }

      public byte GetTag()
      {
        return TAB_PUBLIC_GROUP_IS_SHOW;
      }

    });

      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mIsShowCreateButton);
      }

      public byte GetTag()
      {
        return TAB_PUBLIC_GROUP_IS_SHOW_CREATE_BUTTON;
      }

    });

      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mIsNew);
      }

      public byte GetTag()
      {
        return TAB_PUBLIC_GROUP_IS_NEW;
      }

    });

      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mMaxlimit);
      }

      public byte GetTag()
      {
        return TAB_PUBLIC_GROUP_MAXLIMIT;
      }

    });

      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mMaxCreateLimit);
      }

      public byte GetTag()
      {
        return TAB_PUBLIC_GROUP_MAX_CREATE_LIMIT;
      }

    });

      entries.add(new ITLVEntry() {

      public byte[] GetValue()
      {
        return Util.toBytes(mMaxVipCreateLimit);
      }

        public byte GetTag() {
            return TAB_PUBLIC_GROUP_MAX_VIP_CREATE_LIMIT;
        }

    });

      entries.add(new ITLVEntry() {

        public byte[] GetValue() {
            return Util.toBytes(mTCUrl);
        }

        public byte GetTag() {
            return TAB_PUBLIC_GROUP_TC_URL;
        }

    });

      entries.add(new ITLVEntry() {

        public byte[] GetValue() {
            return Util.toBytes(mShowRingsPage);
        }

        public byte GetTag() {
            return TAB_PUBLIC_GROUP_SHOW_RINGS_PAGE;
        }

    });

      entries.add(new ITLVEntry() {

        public byte[] GetValue() {
            return Util.toBytes(mRingsPageUrl);
        }

        public byte GetTag() {
            return TAB_PUBLIC_GROUP_RINGS_PAGE_URL;
        }

    });

      entries.add(new ITLVEntry() {

          public byte[] GetValue() {
              return Util.toBytes(mChatRingsRedirectUrl);
          }

          public byte GetTag() {
              return TAB_PUBLIC_GROUP_CHAT_RINGS_URL;
          }

      });
  }

    /**
     * Copies all ten fields, then passes the base-class state to copyFromParament; a field added
     * to this class must also be added here, or copies keep the old value.
     */
    public void copyFrom(ConfigPublicGroupObject from)
    {
        mIsShow              = from.mIsShow;
        mIsShowCreateButton  = from.mIsShowCreateButton;
        mIsNew               = from.mIsNew;
        mMaxlimit            = from.mMaxlimit;
        mMaxCreateLimit      = from.mMaxCreateLimit;
        mMaxVipCreateLimit   = from.mMaxVipCreateLimit;
        mTCUrl               = from.mTCUrl;
        mShowRingsPage       = from.mShowRingsPage;
        mRingsPageUrl        = from.mRingsPageUrl;
        mChatRingsRedirectUrl = from.mChatRingsRedirectUrl;
        super.copyFromParament(from);
    }

}
