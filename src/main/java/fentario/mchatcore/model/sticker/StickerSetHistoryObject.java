/*
 * A record of a bought sticker set: its set id, purchase data, purchase time in seconds, and
 * upload and verification flags. A row holds the set id in its own column plus a TLV blob.
 * toContentValues writes that column and serializes the getTLVShorts entries.
 * cursor2StickerSetHistoryObject reads the column first, then lets parseTLVField apply the blob,
 * where tag 1 can overwrite the set id. The attached StickerSetObject is never serialized, and
 * purchase data is kept inside the blob as a JSON string.
 */
package fentario.mchatcore.model.sticker;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

public class StickerSetHistoryObject implements ITLVParser, Serializable {

    private static final long serialVersionUID = -3417576615804849242L;

    /**
     * Tag values written into the blob; changing them makes stored values fall into
     * parseTLVField's default branch.
     */
    private static final int TAG_STICKER_SET_HISTORY_SET_ID                         = 1;
    private static final int TAG_STICKER_SET_HISTORY_IS_UPLOAD_TO_SERVER            = 2;
    private static final int TAG_STICKER_SET_HISTORY_PURCHASE_DATA_OBJECT           = 3;
    private static final int TAG_STICKER_SET_HISTORY_IS_VERIFICATION_SUCCESSFUL     = 4;
    private static final int TAG_STIKCER_SET_HISTORY_PURCHASE_TIME                  = 5;
    private static final int TAG_STICKER_SET_IS_PUBLISH                             = 6;

    private String mSetId = "";
    private boolean mIsUploadToServer = false;
    private PurchaseDataObject mPurchaseDataObject = null;
    /**
     * Set only through the second constructor or copy; it is not in the blob, so records read from
     * the database leave it null.
     */
    private StickerSetObject mStickerSetObject = null;
    private boolean mIsVerificationSuccessful = false;

    /**
     * Seconds since the epoch, stored as an int.
     */
    private int mPurchaseTime;

    private StickerSetHistoryObject() {
    }

    public StickerSetHistoryObject(String setId, PurchaseDataObject purchaseDataObject)
    {
        mSetId = setId;
        mIsUploadToServer = false;
        mPurchaseDataObject = purchaseDataObject;

        // Whole seconds from milliseconds; for example, 5,999 ms becomes 5.
        mPurchaseTime = (int)(System.currentTimeMillis()/1000);

    }

    public StickerSetHistoryObject(StickerSetObject stickerSetObject, PurchaseDataObject purchaseDetailDataObject)
    {
        mIsUploadToServer = false;
        mPurchaseDataObject = purchaseDetailDataObject;
        mStickerSetObject = stickerSetObject;

        // A null set object leaves the set id at "" and the purchase time at 0.
        if (mStickerSetObject != null)
        {
            mSetId = mStickerSetObject.getSetId();
            mPurchaseTime = mStickerSetObject.getPurchaseTime();
        }
    }

    public String getSetId()
    {
        return mSetId;
    }

    public boolean getIsUploadToServer()
    {
        return mIsUploadToServer;
    }

    public PurchaseDataObject getPurchaseDataObject()
    {
        return this.mPurchaseDataObject;
    }

    public StickerSetObject getStickerSetObject()
    {
        return this.mStickerSetObject;
    }

    public int getPurchaseTime()
    {
        return mPurchaseTime;
    }

    private String getDisplayPurchaseDate()
    {
        // Widened to long before multiplying, because an int product would overflow once the
        // seconds value passes 2,147,483.
        Date date = new Date(mPurchaseTime * 1000L);
        return SimpleDateFormat.getDateInstance().format(date);
    }

    public void setIsUploadToServer(boolean isUploadToServer)
    {
        mIsUploadToServer = isUploadToServer;
    }

    private boolean getIsVerificationSuccessful()
    {
        return mIsVerificationSuccessful;
    }

    public void setIsVerificationSuccessful(boolean isVerificationSuccessful)
    {
        mIsVerificationSuccessful = isVerificationSuccessful;
    }

    protected void getTLVShorts(ArrayList<ITLVEntry> tlvGroup)
    {
        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mSetId);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_HISTORY_SET_ID;
            }
        });

        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Written as 1 or 0; parseTLVField treats only 1 as true.
                return Util.toBytes(mIsUploadToServer ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_HISTORY_IS_UPLOAD_TO_SERVER;
            }
        });

        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Null purchase data is written as an empty string, and parsing skips empty
                // strings, so it reads back as null.
                return mPurchaseDataObject == null ? Util.toBytes("")
                        :Util.toBytes(mPurchaseDataObject.toJsonObjectStr());
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_HISTORY_PURCHASE_DATA_OBJECT;
            }
        });

        tlvGroup.add(new ITLVEntry() {

            // stored inverted: 0 means verified
            @Override
            public byte[] GetValue() {
                return Util.toBytes(!mIsVerificationSuccessful ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_HISTORY_IS_VERIFICATION_SUCCESSFUL;
            }
        });

        tlvGroup.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mPurchaseTime);
            }

            @Override
            public byte GetTag() {
                return TAG_STIKCER_SET_HISTORY_PURCHASE_TIME;
            }
        });

        // Always written with an empty value, and parseTLVField has no case for tag 6, so reading
        // ignores it.
        tlvGroup.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes("");
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_SET_IS_PUBLISH;
            }
        });
    }

    @Override
    public void parseTLVField(byte tag, byte[] value)
    {
        // Unknown tags are ignored, and fields not present in the blob keep their defaults.
        switch (tag) {
            case TAG_STICKER_SET_HISTORY_SET_ID:
                mSetId = Util.FromUTF8(value);
                return;

            case TAG_STICKER_SET_HISTORY_IS_UPLOAD_TO_SERVER:
                // Any value other than 1 reads as false.
                mIsUploadToServer = Util.toInt(value)==1?true:false;
                return;

            case TAG_STICKER_SET_HISTORY_PURCHASE_DATA_OBJECT:
                String serializedPurchaseDataObject = Util.FromUTF8(value);
                if (!Util.isNullOrEmpty(serializedPurchaseDataObject))
                {
                    mPurchaseDataObject = PurchaseDataObject.doParseJsonObjectStr(serializedPurchaseDataObject);
                }

                return;

            case TAG_STICKER_SET_HISTORY_IS_VERIFICATION_SUCCESSFUL:
                // Matches the inverted encoding: 0 reads as verified and any other value as not
                // verified.
                mIsVerificationSuccessful = Util.toInt(value)==0?true:false;
                return;

            case TAG_STIKCER_SET_HISTORY_PURCHASE_TIME:
                mPurchaseTime = Util.toInt(value);
                return;

            default:
                break;
        }
    }

    public static StickerSetHistoryObject cursor2StickerSetHistoryObject(Cursor cursor)
    {
        //get data
        StickerSetHistoryObject stickerSetHistoryObject = new StickerSetHistoryObject();
        // Read from the column first; a tag 1 entry in the blob overwrites it.
        stickerSetHistoryObject.mSetId = cursor.getString(cursor.getColumnIndex("_history_setid"));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("_history_blob"));
        // A null or empty blob leaves only the set id filled, with false flags, null purchase data
        // and time 0.
        if (blob != null && blob.length > 0) {
            BytesReader buf = new BytesReader(blob);
            try {
                Util.ParseTLVShort(buf, stickerSetHistoryObject);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                buf.finish();
            }
        }

        return stickerSetHistoryObject;
    }

    public static ContentValues toContentValues(StickerSetHistoryObject stickerSetHistoryObject)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_history_setid", stickerSetHistoryObject.mSetId);
        ArrayList<ITLVEntry> tlvGroup = new ArrayList<ITLVEntry>();
        stickerSetHistoryObject.getTLVShorts(tlvGroup);
        BytesWriter buf = new BytesWriter();
        // Stays null if writing fails, and a null blob is then stored.
        byte[] bytes = null;
        try {
            Util.WriteTLVShortGroup(buf, tlvGroup);
            bytes = buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buf.finish();
        }

        contentValues.put("_history_blob", bytes);

        return contentValues;
    }

    /**
     * Purchase data and the set object are copied through their own copy methods; the set id,
     * flags and time are assigned directly.
     */
    public StickerSetHistoryObject copy()
    {
        StickerSetHistoryObject ret = new StickerSetHistoryObject();
        ret.mSetId = mSetId;
        ret.mIsUploadToServer = mIsUploadToServer;
        if (mPurchaseDataObject != null) {
            ret.mPurchaseDataObject = mPurchaseDataObject.copy();
        }

        if (mStickerSetObject != null) {
            ret.mStickerSetObject = mStickerSetObject.copy();
        }
        ret.mPurchaseTime = mPurchaseTime;

        ret.mIsVerificationSuccessful = mIsVerificationSuccessful;

        return ret;
    }
}
