/*
 * Holds one sticker set's metadata and its list of stickers, and moves that data between three
 * forms: server JSON, a compact tag-value byte blob, and database rows. JSON enters through
 * doParse, which keeps the raw text so that merge can later replay it over another set. The blob
 * is built by getTLVShorts plus serializeChildrenData and read back by parseTLVField plus
 * deserializeEmotionArray. toContentValues and cursor2SetDetailObject wrap that blob with the set
 * id in the same two columns, so the two must stay in step. The other methods derive display
 * values such as image URLs, prices, dates and download progress.
 */
package fentario.mchatcore.model.sticker;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stickers live in the inherited collection reached through size, get, add, addAll and clear;
 * every parse path below replaces its contents rather than appending.
 */
public class StickerSetObject extends EmotionSetBase<StickerObject> implements ITLVParser {
    private static final long serialVersionUID = 106158107679233542L;

    /**
     * Assigned only in the constructor from StickerShopManager and never parsed or serialized, so
     * each instance, including copies and sets loaded from the database, gets its own value.
     */
    private int mLocalId = 0;
    /**
     * Has no TLV tag; it is stored in its own database column and restored by
     * cursor2SetDetailObject. Child stickers are parsed and copied with this value.
     */
    private String mSetId = "";
    private String mSetName = "";
    private String mTabIconId = "";
    /**
     * Booleans arrive from JSON and the blob as int 1 or 0; only exactly 1 reads as true.
     */
    private boolean mIsNew = false;
    private boolean mIsRecommend = false;
    private TStickerSetType mStickerSetType = TStickerSetType.EUNKNOW;
    private int mSeq = 0;
    private int mTs = 0;
    private String mListDescription = "";
    private String mListIconId = "";
    /**
     * An int flag, not a boolean; getDisplayPrice treats exactly 1 as free.
     */
    private int mIsFree = 0;
    private String mPurchasePrice = "";
    private String mProductId = "";
    private String mCoverId = "";
    private String mBubbleId = "";
    private String mShortDescription = "";
    private String mLongDescription = "";
    /**
     * Like the download status, downloaded-file count, purchase price and show-new flag, this is
     * never read from JSON; it changes only through its setter or the blob, so merge keeps the
     * local value.
     */
    private boolean mIsPurchased = false;
    private String mRecommendText = "";
    private String mAuthor = "";
    private String mCopyRight = "";
    /**
     * Defaults to 1, so a set counts as published unless JSON or the blob says otherwise;
     * isPublish accepts only exactly 1.
     */
    private int mIsPublish = 1;
    private TStickerDownloadStatus mDownloadStatus = TStickerDownloadStatus.EStopDownload;
    private int mHasDownloadFiles = 0;
    /**
     * Raw text of the JSON this set was built from, set only by doParse(JSONObject); merge replays
     * it onto another set.
     */
    private String mOptJSONObjectStr = null;
    private boolean mIsShowRecommendNew = false;

    /**
     * Seconds, since getDisplayPurchaseDate multiplies by 1000 to build a Date; 0 or less means
     * there is no purchase date to show.
     */
    private int mPurchaseTime;

    public int getLocalId() {
        return mLocalId;
    }

    public String getSetId() {
        return mSetId;
    }

    public String getSetName() {
        return mSetName;
    }

    public int getPurchaseTime() {
        return mPurchaseTime;
    }

    public void setPurchaseTime(int purchaseTime) {
        mPurchaseTime = purchaseTime;
    }

    public String getDisplayPurchaseDate() {
        if (mPurchaseTime <= 0)
            return "";
        // The 1000L literal makes the multiplication long; in int arithmetic a value such as
        // 1,700,000,000 would overflow. For example 86,400 becomes 86,400,000 ms, one day past the
        // epoch.
        Date purchaseDate = new Date(mPurchaseTime * 1000L);
        // Uses the default locale's default date style, so the same time renders differently
        // depending on device language.
        String ret = SimpleDateFormat.getDateInstance().format(purchaseDate);
        return ret;
    }

    public String getTabIconId() {
        return mTabIconId;
    }

    public boolean getIsNew() {
        return mIsNew;
    }

    private boolean getIsRecommend() {
        return mIsRecommend;
    }

    public TStickerSetType getStickerSetType() {
        return mStickerSetType;
    }

    public int getSeq() {
        return mSeq;
    }

    public int getTs() {
        return mTs;
    }

    public String getListDescription() {
        return mListDescription;
    }

    public String getListIconId() {
        return mListIconId;
    }

    public int getIsFree() {
        return mIsFree;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getCoverId() {
        return mCoverId;
    }

    private String getBubbleId() {
        return mBubbleId;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public boolean getIsPurchased() {
        return mIsPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        mIsPurchased = isPurchased;
    }

    public boolean isPublish() {
        return mIsPublish == 1;
    }

    private int getIsPublish() {
        return mIsPublish;
    }

    public String getRecommendText() {
        return mRecommendText;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getCopyRight() {
        return mCopyRight;
    }

    public TStickerDownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(TStickerDownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public int getHasDownloadFiles() {
        return mHasDownloadFiles;
    }

    public void setHasDownloadFiles(int hasDownloadFiles) {
        this.mHasDownloadFiles = hasDownloadFiles;
    }

    public double getDownloadedPercentage() {
        // Returns a fraction, not a percentage: 3 downloaded files out of 12 stickers gives 0.25.
        // An empty set returns -1 instead of dividing by zero, which callers can test for.
        if (size() > 0) {
            return (double) getHasDownloadFiles() / (double) size();
        }
        return -1;
    }

    public String getDisplayPrice() {
        // Only isFree exactly 1 gives the translated Free label; otherwise the stored price string
        // is shown, which stays empty until setPurchasePrice or the blob fills it.
        if (getIsFree() == 1) {
            return TSLProxy.trans("Free");
        }
        return mPurchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        mPurchasePrice = purchasePrice;
    }

    public String getPurchasePrice() {
        return mPurchasePrice;
    }

    public boolean getIsShowRecommendNew() {
        return mIsShowRecommendNew;
    }

    public void setIsShowRecommendNew(boolean isShow) {
        this.mIsShowRecommendNew = isShow;
    }

    // tab icon
    private String getTabIconHttpURL() {
        // Fills the format's placeholders in order: {1} set id, {2} the literal 80, {3} tab icon
        // id, {4} png. It always passes false to the format getter, where getTabIconDisplayURL
        // passes whether this set is listed as default.
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false)
                .replace("{1}", getSetId()).replace("{2}", "80").replace("{3}", getTabIconId()).replace("{4}", "png");
    }

    public String getTabIconDisplayURL() {
        // Same substitution as getTabIconHttpURL, but StickerDefaultManager decides which format
        // string is used, so sets it marks as default can resolve to a different URL pattern.
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "80").replace("{3}", getTabIconId())
                .replace("{4}", "png");
    }

    /**
     * Same placeholders as the tab icon URL, taken from the grey format string with false passed
     * to its getter.
     */
    private String getTabIconHttpURLGrey() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerGreyURLFormat(false).replace("{1}", getSetId()).replace("{2}", "80").replace("{3}", getTabIconId())
                .replace("{4}", "png");
    }

    public String getTabIconDisplayURLGrey() {
        // Grey counterpart of getTabIconDisplayURL; the default check again chooses the format
        // string.
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerGreyURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "80").replace("{3}", getTabIconId())
                .replace("{4}", "png");
    }

    //	 list icon
    private String getListIconHttpURL() {
        // List icons use the thumb format, the literal 120 in {2} and the list icon id in {3}.
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(false).replace("{1}", getSetId()).replace("{2}", "120").replace("{3}", getListIconId())
                .replace("{4}", "png");
    }

    public String getListIconDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerThumbURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "120").replace("{3}", getListIconId())
                .replace("{4}", "png");
    }

    // cover icon
    private String getCoverHttpURL() {
        // Covers use the original format with the literal 0 in {2} and the cover id in {3}.
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(false).replace("{1}", getSetId()).replace("{2}", "0").replace("{3}", getCoverId()).replace("{4}", "png");
    }

    public String getCoverDisplayURL() {
        return SystemConfigManager.getIns().getConfigStickerShopObject().getStickerOriginalURLFormat(StickerDefaultManager.getIns().isDefault(getSetId())).replace("{1}", getSetId()).replace("{2}", "0").replace("{3}", getCoverId())
                .replace("{4}", "png");
    }

    public static StickerSetObject doParse(JSONObject jsonObject) {
        StickerSetObject ret = new StickerSetObject();
        // The raw text is kept before parsing so a later merge can replay exactly these fields
        // onto another set.
        ret.mOptJSONObjectStr = jsonObject.toString();
        ret.doParseJSONObject(jsonObject);
        return ret;
    }

    /**
     * Malformed text is logged and leaves every field of the set unchanged.
     */
    private void doParseJSONObject(String jsonObjectStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            doParseJSONObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is read with its current value as the fallback, so keys missing from the JSON
     * keep what the set already holds; that is what lets merge overlay partial data. Integer flags
     * compare with 1, so an isNew of 2 reads as false.
     */
    private void doParseJSONObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        mSetId = jsonObject.optString("setId", mSetId);
        mSetName = jsonObject.optString("setName", mSetName);
        mTabIconId = jsonObject.optString("tabIconId", mTabIconId);
        mIsNew = jsonObject.optInt("isNew", mIsNew ? 1 : 0) == 1;
        mIsRecommend = jsonObject.optInt("isRecommend", mIsRecommend ? 1 : 0) == 1;
        // When fileExtension is absent, the current type's toString form goes through
        // TStickerSetType.parseStr instead.
        mStickerSetType = TStickerSetType.parseStr(jsonObject.optString("fileExtension", mStickerSetType.toString()));
        mSeq = jsonObject.optInt("seq", mSeq);
        mTs = jsonObject.optInt("ts", mTs);
        mListDescription = jsonObject.optString("listDescription", mListDescription);
        mListIconId = jsonObject.optString("listIconId", mListIconId);
        mIsFree = jsonObject.optInt("isFree", mIsFree);
        mProductId = jsonObject.optString("productId", mProductId);
        mCoverId = jsonObject.optString("coverId", mCoverId);
        mBubbleId = jsonObject.optString("bubbleId", mBubbleId);
        mShortDescription = jsonObject.optString("shortDescription", mShortDescription);
        mLongDescription = jsonObject.optString("longDescription", mLongDescription);
        mRecommendText = jsonObject.optString("recommendText", mRecommendText);
        mAuthor = jsonObject.optString("author", mAuthor);
        mCopyRight = jsonObject.optString("copyRight", mCopyRight);
        mPurchaseTime = jsonObject.optInt("purchaseTime", mPurchaseTime);
        mIsPublish = jsonObject.optInt("isPublish", mIsPublish);


        // The sticker list is replaced only when stickerIds is present. Its entries are built with
        // the set id, bubble id and type read above, so those fields must be parsed before this
        // block.
        if (jsonObject.has("stickerIds")) {
            // Parsing into a temporary list means a JSONException partway through skips clear and
            // addAll, leaving the previous stickers in place instead of a half-filled list.
            ArrayList<StickerObject> stickerList = new ArrayList<StickerObject>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("stickerIds");
                if (jsonArray != null) {
                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        StickerObject obj = StickerObject.doParse(mSetId, mBubbleId, mStickerSetType, jsonArray.getJSONObject(i));
                        stickerList.add(obj);
                    }
                }
                clear();
                addAll(stickerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call, including those inside doParse, copy and cursor2SetDetailObject, draws a new
     * local id from StickerShopManager.
     */
    protected StickerSetObject() {
        super(TEmotionSetType.ESticker);
        mLocalId = StickerShopManager.getIns().getNextLocalId();
        mPurchaseTime = 0;
    }

    /**
     * One-byte tags naming each field in the blob. Blobs end up in database rows through
     * toContentValues, so an existing tag's number must not change or be reused; parseTLVField
     * skips tags it does not know.
     */
    private static final byte TAG_STICKER_SET_NAME            = 0x01;
    private static final byte TAG_STICKER_TABICONID           = 0x02;
    private static final byte TAG_STICKER_ISNEW               = 0x03;
    private static final byte TAG_STICKER_ISRECOMMEND         = 0x04;
    private static final byte TAG_STICKER_STICKERSETTYPE      = 0x05;
    private static final byte TAG_STICKER_SEQ                 = 0x06;
    private static final byte TAG_STICKER_TS                  = 0x07;
    private static final byte TAG_STICKER_LISTDESCRIPTION     = 0x08;
    private static final byte TAG_STICKER_LISTICONID          = 0x09;
    private static final byte TAG_STICKER_ISFREE              = 0x0A;
    private static final byte TAG_STICKER_PRODUCTID           = 0x0B;
    private static final byte TAG_STICKER_COVER_ID            = 0x0C;
    private static final byte TAG_STICKER_BUBBLE_ID           = 0x0D;
    private static final byte TAG_STICKER_SHORTDESCRIPTION    = 0x0E;
    private static final byte TAG_STICKER_LONGDESCRIPTION     = 0x0F;
    private static final byte TAG_STICKER_ISPURCHASED         = 0x10;
    private static final byte TAG_STICKER_RECOMMENDTEXT       = 0x11;
    private static final byte TAG_STICKER_AUTHOR              = 0x12;
    private static final byte TAG_STICKER_COPYRIGHT           = 0x13;
    private static final byte TAG_STICKER_STICKERIDS          = 0x14;
    private static final byte TAG_STICKER_DOWNLOAD_STATUS     = 0x15;
    private static final byte TAG_STICKER_HAS_DOWNLOAD_FILES  = 0x16;
    private static final byte TAG_STICKER_PRICE               = 0x17;
    private static final byte TAG_STICKER_PRICEPURCHASE       = 0x18;
    private static final byte TAG_STICKER_PURCHASE_TIME       = 0x19;
    private static final byte TAG_STICKER_IS_SHOW_RECOMMEND_STICKER_NEW = 0x1A;
    private static final byte TAG_STICKER_IS_PUBLISH          = 0x1B;

    /**
     * Adds one entry per stored field. Each entry is an anonymous object whose GetValue reads the
     * field when called, so the bytes reflect the set at write time, not when this list was built.
     * The set id has no entry; it travels in its own column.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> children) {
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetName);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_NAME;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mTabIconId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_TABICONID;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Booleans are written as int 1 or 0 and read back by comparing with 1.
                return Util.toBytes(mIsNew ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_ISNEW;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsRecommend ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_ISRECOMMEND;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Written with toTypeStr and read back with parseStr, so those two must round-trip
                // for the type to survive a save and load.
                return Util.toBytes(mStickerSetType.toTypeStr());
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_STICKERSETTYPE;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSeq);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SEQ;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mTs);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_TS;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mListDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_LISTDESCRIPTION;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mListIconId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_LISTICONID;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsFree);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_ISFREE;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mProductId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_PRODUCTID;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mCoverId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_COVER_ID;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mBubbleId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_BUBBLE_ID;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mShortDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SHORTDESCRIPTION;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLongDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_LONGDESCRIPTION;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsPurchased ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_ISPURCHASED;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mRecommendText);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_RECOMMENDTEXT;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mAuthor);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_AUTHOR;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mCopyRight);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_COPYRIGHT;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // The whole sticker list is one value: each sticker's own tag group, prefixed with
                // its length, as built by serializeChildrenData.
                return serializeChildrenData();
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_STICKERIDS;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Stored as its int value and restored through parseIntValue, so the enum's int
                // mapping must stay stable.
                return Util.toBytes(mDownloadStatus.getIntValue());
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_DOWNLOAD_STATUS;
            }
        });
        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mHasDownloadFiles);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_HAS_DOWNLOAD_FILES;
            }
        });

        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPurchasePrice);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_PRICEPURCHASE;
            }
        });

        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPurchaseTime);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_PURCHASE_TIME;
            }
        });


        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsShowRecommendNew ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_IS_SHOW_RECOMMEND_STICKER_NEW;
            }
        });

        children.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsPublish);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_IS_PUBLISH;
            }
        });
    }

    @Override
    public void parseTLVField(byte tag, byte[] fieldValue) {
        // Called once per tag found in the blob. With no default branch, unknown tags are skipped
        // and fields whose tags are absent keep their current values, so blobs without some tags
        // still load.
        switch (tag) {
            case TAG_STICKER_SET_NAME : mSetName = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_TABICONID : mTabIconId = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_ISNEW : mIsNew = (Util.toInt(fieldValue) == 1); break;
            case TAG_STICKER_ISRECOMMEND : mIsRecommend = (Util.toInt(fieldValue) == 1); break;
            case TAG_STICKER_STICKERSETTYPE : mStickerSetType = TStickerSetType.parseStr(Util.FromUTF8((fieldValue))); break;
            case TAG_STICKER_SEQ: mSeq = Util.toInt(fieldValue); break;
            case TAG_STICKER_TS: mTs = Util.toInt(fieldValue); break;
            case TAG_STICKER_LISTDESCRIPTION: mListDescription = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_LISTICONID: mListIconId = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_ISFREE: mIsFree = Util.toInt(fieldValue); break;
            case TAG_STICKER_PRODUCTID: mProductId = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_COVER_ID: mCoverId = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_BUBBLE_ID: mBubbleId = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_SHORTDESCRIPTION: mShortDescription = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_LONGDESCRIPTION: mLongDescription = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_ISPURCHASED: mIsPurchased = (Util.toInt(fieldValue) == 1); break;
            case TAG_STICKER_RECOMMENDTEXT: mRecommendText = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_AUTHOR: mAuthor = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_COPYRIGHT: mCopyRight = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_STICKERIDS: {
                // Replaces the whole sticker list with the decoded one, even if this tag appears
                // after other fields.
                deserializeEmotionArray(fieldValue);
            } break;
            case TAG_STICKER_DOWNLOAD_STATUS : mDownloadStatus = TStickerDownloadStatus.parseIntValue(Util.toInt(fieldValue)); break;
            case TAG_STICKER_HAS_DOWNLOAD_FILES: mHasDownloadFiles = Util.toInt(fieldValue); break;
            case TAG_STICKER_PRICEPURCHASE: mPurchasePrice = Util.FromUTF8(fieldValue); break;
            case TAG_STICKER_PURCHASE_TIME: mPurchaseTime = Util.toInt(fieldValue); break;
            case TAG_STICKER_IS_SHOW_RECOMMEND_STICKER_NEW: mIsShowRecommendNew = (Util.toInt(fieldValue) == 1); break;
            case TAG_STICKER_IS_PUBLISH: mIsPublish = Util.toInt(fieldValue); break;
        }
    }

    /**
     * Clears first, so null or empty data leaves the set with no stickers. The data is a run of
     * length-prefixed items, each a tag group for one StickerObject.
     */
    protected void deserializeEmotionArray(byte[] emotionArrayData) {
        clear();
        if (emotionArrayData == null || emotionArrayData.length <= 0)
            return;
        BytesReader reader = new BytesReader(emotionArrayData);
        try {
            while (reader.position() < reader.counter()) {
                // Null or zero-length chunks are skipped without adding a sticker.
                byte[] itemBytes = reader.readIntByte();
                if (itemBytes != null && itemBytes.length > 0) {
                    StickerObject object = new StickerObject();
                    BytesReader itemReader = new BytesReader(itemBytes);
                    try {
                        // A ParseException on one item is logged and the object is still added, so
                        // the list keeps one entry per non-empty chunk.
                        Util.ParseTLVShort(itemReader, object);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } finally {
                        itemReader.finish();
                    }
                    add(object);
                }
            }
        } catch(Exception e) {
            // Any other exception ends the loop; stickers already added stay in the set, and the
            // reader is still closed below.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of deserializeEmotionArray: each sticker's entries are written as a group into a
     * separate writer, then appended to the outer writer. An exception outside the per-item catch
     * is logged and null is returned.
     */
    protected byte[] serializeChildrenData() {
        byte[] ret = null;
        BytesWriter writer = new BytesWriter();
        try {
            writer.reset();

            for (int i = 0; i < this.size(); i++) {
                ArrayList<ITLVEntry> children = new ArrayList<ITLVEntry>();
                StickerObject item = this.get(i);
                item.getTLVShorts(children);

                byte[] itemBytes = null;
                BytesWriter itemWriter = new BytesWriter();
                try {
                    Util.WriteTLVShortGroup(itemWriter, children);
                    itemBytes = itemWriter.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    itemWriter.finish();
                }
                writer.writeIntBytes(itemBytes);
            }

            ret = writer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Rebuilds a set from a row written by toContentValues: set id from its column, every other
     * field from the blob. A null or empty blob yields a set holding only the id; a parse failure
     * is logged and the object returned as it stands.
     */
    public static StickerSetObject cursor2SetDetailObject(Cursor cursor) {
        StickerSetObject object = new StickerSetObject();
        object.mSetId = cursor.getString(cursor.getColumnIndex("_detail_setid"));
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex("_detail_blob"));
        if (bytes != null && bytes.length > 0) {
            BytesReader bytesReader = new BytesReader(bytes);
            try {
                Util.ParseTLVShort(bytesReader, object);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                bytesReader.finish();
            }
        }
        return object;
    }

    /**
     * Field-by-field copy. The copy receives a fresh local id from the constructor, and the raw
     * JSON text kept for merge is not carried over.
     */
    public StickerSetObject copy() {
        StickerSetObject newObject = new StickerSetObject();
        newObject.mSetId = this.mSetId;
        newObject.mSetName = this.mSetName;
        newObject.mTabIconId = this.mTabIconId;
        newObject.mIsNew = this.mIsNew;
        newObject.mIsRecommend = this.mIsRecommend;
        newObject.mStickerSetType = this.mStickerSetType;
        newObject.mSeq = this.mSeq;
        newObject.mTs = this.mTs;
        newObject.mListDescription = this.mListDescription;
        newObject.mListIconId = this.mListIconId;
        newObject.mIsFree = this.mIsFree;
        newObject.mProductId = this.mProductId;
        newObject.mCoverId = this.mCoverId;
        newObject.mBubbleId = this.mBubbleId;
        newObject.mShortDescription = this.mShortDescription;
        newObject.mLongDescription = this.mLongDescription;
        newObject.mIsPurchased = this.mIsPurchased;
        newObject.mRecommendText = this.mRecommendText;
        newObject.mAuthor = this.mAuthor;
        newObject.mCopyRight = this.mCopyRight;
        newObject.mDownloadStatus = this.mDownloadStatus;
        newObject.mHasDownloadFiles = this.mHasDownloadFiles;
        newObject.mPurchasePrice = this.mPurchasePrice;
        newObject.mPurchaseTime = this.mPurchaseTime;
        newObject.mIsPublish = this.mIsPublish;
        newObject.mIsShowRecommendNew = this.mIsShowRecommendNew;

        // Runs after the set id, bubble id and type are copied, because each sticker copy is
        // rebuilt with the new set's values.
        for (int i = 0 ; i < this.size() ; i++) {
            StickerObject item = this.get(i);
            newObject.add(item.copy(newObject.mSetId, newObject.mBubbleId, newObject.mStickerSetType));
        }
        return newObject;
    }

    /**
     * Column names must match those read in cursor2SetDetailObject. If writing the blob fails, the
     * blob column receives null.
     */
    public static ContentValues toContentValues(StickerSetObject object) {
        ContentValues ret = new ContentValues();
        ret.put("_detail_setid", object.mSetId);

        byte[] bytes = null;
        ArrayList<ITLVEntry> children = new ArrayList<ITLVEntry>();
        object.getTLVShorts(children);
        BytesWriter writer = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(writer, children);
            bytes = writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.finish();
        }
        ret.put("_detail_blob", bytes);
        return ret;
    }

    public static ContentValues toSetIdTableContentValues(StickerSetObject object) {
        ContentValues ret = new ContentValues();
        // Only the set id goes into this row, under the _setid column, separate from the detail
        // blob.
        ret.put("_setid", object.mSetId);
        return ret;
    }

    public void merge(StickerSetObject otherSet) {
        if (otherSet == null)
            return;
        // Replays the other set's original JSON through the partial parse: fields present there
        // overwrite this set's, absent ones stay, and stickers are replaced only if that JSON
        // carried stickerIds. State the JSON path never assigns, such as purchase flag and
        // download progress, is left as is.
        doParseJSONObject(otherSet.mOptJSONObjectStr);
    }

    public boolean isHasDetailData() {
        // Detail data means at least one sticker; a set parsed from JSON without stickerIds, or
        // loaded from an empty blob, reports false.
        return size() > 0;
    }
}
