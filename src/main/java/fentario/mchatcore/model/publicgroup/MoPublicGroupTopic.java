/*
 * Represents a public group topic with its type, English and Arabic names and icon, built from a
 * protocol GroupTypeInfo or read back from a database row. toContentValues stores the type in its
 * own column and packs the three strings into one TLV blob. cursor2MoPublicGroupTopic reverses
 * this by handing the blob to Util.ParseTLVShort, which passes each entry to parseTLVField. The
 * tag constants tie both directions together, so changing a tag value would make blobs already
 * stored decode into the wrong field. equals and hashCode compare the same four fields.
 */
package fentario.mchatcore.model.publicgroup;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentario.proto.group.info.GroupTypeInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;
import fentario.mchatcore.util.tlv.SimpleTLVEntry;

public class MoPublicGroupTopic implements Serializable, ITLVParser {
    private static final long serialVersionUID = 7837792094722611297L;
    private int mTopicType;
    private String mName_en;
    private String mName_ar;
    private String mIcon;
    private static final String TAG = "MoPublicGroupTopic";
    //---------------------DB Filed---------------------
    private static final byte DB_TAG_NAME_EN = 1;
    /**
     * These tag values mark each string inside the stored blob; parseTLVField matches incoming
     * entries against the same constants.
     */
    private static final byte DB_TAG_NAME_AR = 2;
    private static final byte DB_TAG_ICON = 3;

    public MoPublicGroupTopic(GroupTypeInfo groupTypeInfo) {
        this.mTopicType = groupTypeInfo.type;
        this.mName_en = groupTypeInfo.name_en;
        this.mName_ar = groupTypeInfo.name_ar;
        this.mIcon = groupTypeInfo.icon;
    }

    /**
     * Used by cursor2MoPublicGroupTopic, which sets the type directly and leaves the strings to be
     * filled through parseTLVField.
     */
    private MoPublicGroupTopic() {

    }

    public int getTopicType() {
        return mTopicType;
    }

    /**
     * Passing true returns the Arabic name, false the English one; no fallback to the other
     * language is applied when the chosen name is null.
     */
    public String getName(boolean isAr) {
        return isAr ? mName_ar : mName_en;
    }

    public String getIcon() {
        return mIcon;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("public_group_topic_id", mTopicType);
        BytesWriter bw = new BytesWriter();
        ArrayList<ITLVEntry> tlvs = new ArrayList<ITLVEntry>();
        tlvs.add(new SimpleTLVEntry(DB_TAG_NAME_EN, Util.toBytes(mName_en)));
        tlvs.add(new SimpleTLVEntry(DB_TAG_NAME_AR, Util.toBytes(mName_ar)));
        tlvs.add(new SimpleTLVEntry(DB_TAG_ICON, Util.toBytes(mIcon)));
        try {
            // If writing fails, the error is logged and the bytes written so far are still stored
            // in the blob column.
            Util.WriteTLVShortGroup(bw, tlvs);
        } catch (IOException e) {
            MoLog.e(TAG, "toContentValues" + " mName_en = " + mName_en + " mName_ar " + mName_ar + " mIcon " + mIcon + " e " + e.getMessage());
            e.printStackTrace();
        }
        byte[] bytes = bw.toByteArray();
        bw.finish();
        cv.put("public_group_topic_blob", bytes);
        return cv;
    }

    public static MoPublicGroupTopic cursor2MoPublicGroupTopic(Cursor cursor) {
        MoPublicGroupTopic topic = new MoPublicGroupTopic();
        topic.mTopicType = cursor.getInt(cursor.getColumnIndex("public_group_topic_id"));
        byte[] topicArray = cursor.getBlob(cursor.getColumnIndex("public_group_topic_blob"));
        BytesReader br = new BytesReader(topicArray);
        try {
            // Parse errors are only printed; the topic is still returned, with any name or icon
            // whose entry was never delivered left null.
            Util.ParseTLVShort(br, topic);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            br.finish();
        }
        return topic;
    }

    @Override
    public void parseTLVField(byte tag, byte[] oneValueBytes) {
        // Tags other than the three known ones fall through the switch, so such an entry is
        // skipped without error.
        switch (tag) {
            case DB_TAG_ICON:
                mIcon = Util.FromUTF8(oneValueBytes);
                break;
            case DB_TAG_NAME_EN:
                mName_en = Util.FromUTF8(oneValueBytes);
                break;
            case DB_TAG_NAME_AR:
                mName_ar = Util.FromUTF8(oneValueBytes);
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mTopicType = ").append(mTopicType)
                .append("; mName_en = ").append(mName_en)
                .append("; mName_ar = ").append(mName_ar)
                .append("; mIcon = ").append(mIcon);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MoPublicGroupTopic)) return false;
        MoPublicGroupTopic that = (MoPublicGroupTopic) o;
        if (mTopicType != that.mTopicType) return false;
        if (mIcon != null ? !mIcon.equals(that.mIcon) : that.mIcon != null) return false;
        if (mName_ar != null ? !mName_ar.equals(that.mName_ar) : that.mName_ar != null)
            return false;
        if (mName_en != null ? !mName_en.equals(that.mName_en) : that.mName_en != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same fields equals compares, so equal
        // topics always get equal hash codes.
        int result = mTopicType;
        result = 31 * result + (mName_en != null ? mName_en.hashCode() : 0);
        result = 31 * result + (mName_ar != null ? mName_ar.hashCode() : 0);
        result = 31 * result + (mIcon != null ? mIcon.hashCode() : 0);
        return result;
    }
}
