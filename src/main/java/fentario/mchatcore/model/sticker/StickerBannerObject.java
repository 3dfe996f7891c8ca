/*
 * Describes a sticker-shop banner read from server JSON and kept in a database row. The banner
 * holds an image URL, a click URL, a linked set, a duration and an order. The row keeps the
 * sequence in its own _seq column and the other server fields in a TLV blob. toContentValues
 * writes both, and cursor2BannerObject reads them back and takes the key from primary_id. Every
 * instance takes a fresh local id from StickerShopManager when built, and that id is never stored.
 */
package fentario.mchatcore.model.sticker;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONObject;

public class StickerBannerObject implements Serializable, ITLVParser {
    /**
     * Tag values are stored inside blobs, so they must stay stable for existing rows to parse.
     */
    private static final byte TAG_BANNER_BANNER_ID = 1;
    private static final byte TAG_BANNER_CLICK_URL = 4;
    private static final byte TAG_BANNER_DURATION = 5;
    private static final byte TAG_BANNER_IMAGE_URL = 2;
    private static final byte TAG_BANNER_SET_ID = 3;
    private static final long serialVersionUID = 4124921136650729286L;
    private String mBannerId;
    private String mClickUrl;
    private int mDBPrimaryKey;
    private int mDuration;
    private String mImgUrl;
    /**
     * Assigned at construction and not part of the JSON, the blob or the row.
     */
    private int mLocalId;
    private int mSeq;
    private String mSetId;

    public StickerBannerObject() {
        mLocalId = 0;
        mDBPrimaryKey = 0;
        // Runs on every construction path, so loading the same row twice gives two different local
        // ids.
        mLocalId = StickerShopManager.getIns().getNextLocalId();
    }

    public int getLocalId() {
        return mLocalId;
    }

    private int getDBPrimaryKey() {
        return mDBPrimaryKey;
    }

    public void setDBPrimaryKey(int key) {
        mDBPrimaryKey = key;
    }

    public String getBannerId() {
        return mBannerId;
    }

    private void setBannerId(String bannerId) {
        mBannerId = bannerId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String url) {
        mImgUrl = url;
    }

    public String getSetId() {
        return mSetId;
    }

    public void setSetId(String setId) {
        mSetId = setId;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int sec) {
        mDuration = sec;
    }

    public int getSeq() {
        return mSeq;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    /**
     * Missing string keys become empty strings, and a missing duration or seq becomes 0. jsonobj
     * must not be null.
     */
    public static StickerBannerObject doParse(JSONObject jsonobj) {
        StickerBannerObject bannerObj = new StickerBannerObject();
        bannerObj.mBannerId = jsonobj.optString("bannerId");
        bannerObj.mImgUrl = jsonobj.optString("imgUrl");
        bannerObj.mSetId = jsonobj.optString("setId");
        bannerObj.mClickUrl = jsonobj.optString("clickUrl");
        bannerObj.mDuration = jsonobj.optInt("duration", 0);
        bannerObj.mSeq = jsonobj.optInt("seq", 0);
        return bannerObj;
    }

    public static StickerBannerObject cursor2BannerObject(Cursor cursor) {
        StickerBannerObject obj = new StickerBannerObject();
        obj.setDBPrimaryKey(cursor.getInt(cursor.getColumnIndex("primary_id")));
        // Seq is not in the blob, so it must come from its column. Setting it before parsing holds
        // because no tag writes it.
        obj.setSeq(cursor.getInt(cursor.getColumnIndex("_seq")));
        byte[] data = cursor.getBlob(cursor.getColumnIndex("_blob"));
        // A null or empty blob leaves the string fields null and the duration 0. A parse error is
        // logged and keeps the fields read up to that point.
        if (data != null && data.length > 0) {
            BytesReader reader = new BytesReader(data);
            try {
                Util.ParseTLVShort(reader, obj);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                reader.finish();
            }
        }
        return obj;
    }

    // **************************************************************************************//
    // ****************************ITLVParser************************************************//
    // **************************************************************************************//
    @Override
    public void parseTLVField(byte tag, byte[] value) {
        // Unknown tags are skipped, so blobs that carry extra tags still load.
        switch (tag) {
            case TAG_BANNER_BANNER_ID:
                mBannerId = Util.FromUTF8(value);
                break;
            case TAG_BANNER_IMAGE_URL:
                mImgUrl = Util.FromUTF8(value);
                break;
            case TAG_BANNER_SET_ID:
                mSetId = Util.FromUTF8(value);
                break;
            case TAG_BANNER_CLICK_URL:
                mClickUrl = Util.FromUTF8(value);
                break;
            case TAG_BANNER_DURATION:
                mDuration = Util.toInt(value);
                break;
        }
    }

    /**
     * Writes all five server fields in tag order. Seq, the local id and the database key are left
     * out.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> list) {
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return (Util.toBytes(mBannerId));
            }

            @Override
            public byte GetTag() {
                return TAG_BANNER_BANNER_ID;
            }
        });
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return (Util.toBytes(mImgUrl));
            }

            @Override
            public byte GetTag() {
                return TAG_BANNER_IMAGE_URL;
            }
        });
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return (Util.toBytes(mSetId));
            }

            @Override
            public byte GetTag() {
                return TAG_BANNER_SET_ID;
            }
        });
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return (Util.toBytes(mClickUrl));
            }

            @Override
            public byte GetTag() {
                return TAG_BANNER_CLICK_URL;
            }
        });
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return (Util.toBytes(mDuration));
            }

            @Override
            public byte GetTag() {
                return TAG_BANNER_DURATION;
            }
        });
    }

    /**
     * No primary_id is put. If writing the TLV group fails, the blob column is set to null while
     * _seq is still filled.
     */
    public static ContentValues toContentValues(StickerBannerObject detail) {
        ContentValues cv = new ContentValues();
        cv.put("_seq", Integer.valueOf(detail.mSeq));
        ArrayList<ITLVEntry> list = new ArrayList<ITLVEntry>();
        detail.getTLVShorts(list);
        BytesWriter writer = new BytesWriter();
        byte[] b = null;
        try {
            Util.WriteTLVShortGroup(writer, list);
            b = writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.finish();
        }
        cv.put("_blob", b);
        return cv;
    }
}
