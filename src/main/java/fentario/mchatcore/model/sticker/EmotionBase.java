/*
 * Base for emotions that persist as a type column plus a TLV blob. toContentValues writes the type
 * and the blob from serialize, which gathers entries through getTLVShorts down the subclass chain.
 * cursor2EmotionBase reads them back through deserialize, which picks the subclass by type and
 * lets its parseTLVField fill the fields in blob order. The database key is then restored from its
 * own column.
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

public abstract class EmotionBase implements Serializable, ITLVParser {
    /**
     * Tag values are stored inside blobs, so changing one makes that field unreadable in existing
     * rows.
     */
    protected static final int TAG_STAT = 100;
    private static final int TAG_STICKER_DB_PRIMARY_KEY = 2;
    private static final int TAG_STICKER_EMOTION_TYPE = 1;
    private static final long serialVersionUID = 314421937487939235L;
    private TEmotionType mEmotionType;
    public int mDBPrimaryKey;

    protected EmotionBase(TEmotionType type) {
        mEmotionType = TEmotionType.ESticker;
        mDBPrimaryKey = 0;
        mEmotionType = type;
    }

    public TEmotionType getType() {
        return mEmotionType;
    }

    public static EmotionBase cursor2EmotionBase(Cursor cursor) {
        EmotionBase emotionObject = deserialize(TEmotionType.parseIntValue(cursor.getInt(cursor.getColumnIndex("_type"))), cursor.getBlob(cursor.getColumnIndex("_blob")));
        // Set after parsing so the row's primary_id column wins over any key stored in the blob. A
        // stored type other than sticker or emoji makes deserialize return null, and this line
        // then throws.
        emotionObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex("primary_id"));
        return emotionObject;
    }

    public static ContentValues toContentValues(EmotionBase emotionObject) throws IOException {
        ContentValues cv = new ContentValues();
        cv.put("_type", Integer.valueOf(emotionObject.mEmotionType.getIntValue()));
        cv.put("_blob", emotionObject.serialize());
        return cv;
    }

    public static EmotionBase deserialize(TEmotionType type, byte[] data) {
        EmotionBase obj = null;
        switch (type) {
            case ESticker:
                obj = new StickerObject();
                break;
            case EEmoji:
                obj = new EmojiObject();
                break;
            default:
                return null;
        }
        // Null or empty data leaves the new object with its default fields. A parse error is
        // logged and keeps whatever fields were read before it.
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

    /**
     * Returns null if writing the TLV group fails.
     */
    public final byte[] serialize() {
        byte[] data = null;
        ArrayList<ITLVEntry> list = new ArrayList<ITLVEntry>();
        getTLVShorts(list);
        BytesWriter writer = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(writer, list);
            data = writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.finish();
        }
        return data;
    }

    // **************************************************************************************//
    // ****************************ITLVParser************************************************//
    // **************************************************************************************//
    @Override
    public void parseTLVField(byte tag, byte[] value) {
        switch (tag) {
            case TAG_STICKER_EMOTION_TYPE:
                // Tags not listed here are ignored, so subclasses handle their own tags first and
                // pass the rest down.
                mEmotionType = TEmotionType.parseIntValue(Util.toInt(value));
                break;
            case TAG_STICKER_DB_PRIMARY_KEY:
                mDBPrimaryKey = Util.toInt(value);
                break;
        }
    }

    /**
     * Entries are written in list order, and a subclass adds its own before calling this, so its
     * fields come first in the blob.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> list) {
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mEmotionType.getIntValue());
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_EMOTION_TYPE;
            }
        });
        list.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mDBPrimaryKey);
            }

            @Override
            public byte GetTag() {
                return TAG_STICKER_DB_PRIMARY_KEY;
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on matching hashCode values.
        if (obj instanceof EmotionBase) {
            EmotionBase s = (EmotionBase) obj;
            if (this.hashCode() == s.hashCode()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Built on Object.hashCode, so unless a subclass overrides this method the value follows
        // object identity.
        result = 31 * result + super.hashCode();
        return result;
    }
}
