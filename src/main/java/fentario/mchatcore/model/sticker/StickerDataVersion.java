/*
 * Holds two integer version numbers for sticker data requests and stores them in a database row as
 * one TLV blob. serialize collects tag/value entries from getTLVShorts and writes them with
 * Util.WriteTLVShortGroup. deserialize passes a blob to Util.ParseTLVShort, which hands each entry
 * to parseTLVField. cursor2StickerDataVersion and toContentValues connect this to Android Cursor
 * and ContentValues, and the primary key travels in its own column, outside the blob.
 */
package fentario.mchatcore.model.sticker;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

public class StickerDataVersion
implements Serializable, ITLVParser
{
    private static final long serialVersionUID = 8300968134745568667L;
    /**
     * Tag bytes that name each field inside the blob; if they change, values stored under the old
     * tags fall into parseTLVField's default branch and are dropped.
     */
    private static final int TAG_STICKER_DATA_VERSION_GETSTICKERSETLISTVERSION = 1;
    private static final int TAG_STICKER_DATA_VERSION_GETBANNERSVERSION = 2;

    //all fields
    public int mDBPrimaryKey = 0;//DB primary Key
    public int mGetStickerSetListVersion = 0;//GetStickerSetList url version,int
    public int mGetBannersVersion = 0;//GetBanners url version,int

    public static StickerDataVersion cursor2StickerDataVersion(Cursor cursor) {
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("_blob"));
        StickerDataVersion stickerDataVersion = deserialize(blob);
        // Set after deserialize because the blob does not carry the primary key.
        stickerDataVersion.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex("primary_id"));
        return stickerDataVersion;
    }
    /**
     * Only the "_blob" column is put, so the row's primary key is left to the database.
     */
    public static ContentValues toContentValues(StickerDataVersion sdv) throws IOException {
        ContentValues contentValues = new ContentValues();
        byte[] bytes = sdv.serialize();
        contentValues.put("_blob",bytes);
        return contentValues;
    }

    public static StickerDataVersion deserialize(byte [] data) {
        StickerDataVersion sdv = new StickerDataVersion();
        // Null or empty data gives a fresh object with both versions at 0.
        if (data != null && data.length > 0) {
            BytesReader buf = new BytesReader(data);
            try {
                Util.ParseTLVShort(buf, sdv);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and failure paths.
                buf.finish();
            }
        }
        return sdv;
    }
    public byte[] serialize() {
        ArrayList<ITLVEntry> tlvGroup = new ArrayList<ITLVEntry>();
        getTLVShorts(tlvGroup);
        BytesWriter buf = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(buf, tlvGroup);
            return buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buf.finish();
        }
        // Reached only when writing fails, so callers such as toContentValues then store a null
        // blob.
        return null;
    }

    @Override
    public void parseTLVField(byte tag, byte[] value) {
        // Unknown tags are ignored, so a blob that holds extra tags still loads the two known
        // ones.
        switch (tag) {
            case TAG_STICKER_DATA_VERSION_GETSTICKERSETLISTVERSION:
                mGetStickerSetListVersion = Util.toInt(value);
                break;
            case TAG_STICKER_DATA_VERSION_GETBANNERSVERSION:
                mGetBannersVersion = Util.toInt(value);
                break;
            default:
                break;
        }
    }
    protected void getTLVShorts(ArrayList<ITLVEntry> tlvGroup) {
        tlvGroup.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mGetStickerSetListVersion);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_DATA_VERSION_GETSTICKERSETLISTVERSION;
            }
        });
        tlvGroup.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mGetBannersVersion);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_DATA_VERSION_GETBANNERSVERSION;
            }
        });
    }
}
