/*
 * Holds a public group's details and stores them as a database row: an id column plus a blob of
 * short TLV entries. toContentValues calls Serialize, which writes one entry per field, and each
 * gallery item is nested as its own TLV group inside one entry. cursor2MoPublicGroup reads the id
 * column, then hands the blob and this object to Util.ParseTLVShort so each entry reaches
 * parseTLVField. Role and member flag get defaults lazily in their getters. Equality and hashing
 * use only the group id.
 */
package fentario.mchatcore.model.publicgroup;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentario.proto.group.member.MemberFlag;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;
import fentario.mchatcore.util.tlv.SimpleTLVEntry;

public class MoPublicGroup implements Serializable, ITLVParser  {

    private static final long serialVersionUID = -4357637043044149889L;

    /**
     * Stored in its own column and not in the blob, so Serialize writes no tag for it and
     * parseTLVField never sets it.
     */
    int mPublicGroupId = 0;
    /**
     * Text fields start empty rather than null. They are written with Util.toBytes and read back
     * with Util.FromUTF8.
     */
    String mPin = "";
    String mName = "";
    String mDesc = "";
    String mIcon = "";
    int mMaxMemberNumber = 0;
    int mCurrentMemberNum = 0;
    long mCreatetime = 0;
    int mSeq = 0;
    /**
     * Null until set; getMyRoleInThisGroup replaces null with E_NOT_IN_GROUP.
     */
    TRoleInGroup mMyRoleInThisGroup = null;
    /**
     * Only the topic type is stored; on load the object is looked up again through
     * PublicGroupManager by that number.
     */
    MoPublicGroupTopic mMoPublicGroupTopic = null;
    int mGroupOwnerId = 0;
    /**
     * Null means unset. getMemberFlag turns it into RECEIVE_MSG, while Serialize writes -1 for
     * null.
     */
    MemberFlag mMemberFlag = null;
    /**
     * May be null. A group built by loading a blob that has the gallery tag always gets a list
     * here, possibly empty.
     */
    List<MoPublicGroupGalleryData> mGalleryDatas;
    /**
     * Defaults to true and is stored as the int 1 or 0.
     */
    boolean mMultiMsgTip = true;


    public MoPublicGroup() {
    }

    public MoPublicGroup(MoPublicGroup group) {
        copyFrom(group);
    }

    /**
     * Every field is copied by reference, so the gallery list and topic are shared with other, and
     * changing the list through either object affects both. Returns this so calls can be chained.
     */
    public MoPublicGroup copyFrom(MoPublicGroup other){
        mPublicGroupId = other.mPublicGroupId;
        mPin = other.mPin;
        mName = other.mName;
        mDesc = other.mDesc;
        mIcon = other.mIcon;
        mMaxMemberNumber = other.mMaxMemberNumber;
        mCurrentMemberNum = other.mCurrentMemberNum;
        mCreatetime = other.mCreatetime;
        mSeq = other.mSeq;
        mMyRoleInThisGroup = other.mMyRoleInThisGroup;
        mGroupOwnerId = other.mGroupOwnerId;
        mMoPublicGroupTopic = other.mMoPublicGroupTopic;
        mMemberFlag = other.mMemberFlag;
        mMultiMsgTip = other.mMultiMsgTip;
        mGalleryDatas = other.mGalleryDatas;
        return this;
    }

    /**
     * Same shallow sharing as copyFrom.
     */
    public MoPublicGroup copy(){
        MoPublicGroup ret = new MoPublicGroup();
        ret.copyFrom(this);
        return ret;
    }

    public int getGroupId() {
        return mPublicGroupId;
    }

    public String getPin() {
        return mPin;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getMaxMemberNumber() {
        return mMaxMemberNumber;
    }

    public int getCurrentMemberNum() {
        return mCurrentMemberNum;
    }

    private long getCreatetime() {
        return mCreatetime;
    }

    public int getSeq() {
        return mSeq;
    }

    private List<MoPublicGroupGalleryData> getGalleryData() {
        return mGalleryDatas;
    }

    /**
     * Fills null with E_NOT_IN_GROUP on first read, so this getter changes the object and never
     * returns null.
     */
    public TRoleInGroup getMyRoleInThisGroup() {
        if(mMyRoleInThisGroup == null) {
            mMyRoleInThisGroup = TRoleInGroup.E_NOT_IN_GROUP;
        }
        return mMyRoleInThisGroup;
    }

    public int getGroupOwnerId() {
        return mGroupOwnerId;
    }


    public MoPublicGroupTopic getMoPublicGroupTopic() {
        return mMoPublicGroupTopic;
    }

    /**
     * Turns null into RECEIVE_MSG on first read. Serialize reads the field directly, so a flag
     * never read while null is still stored as -1.
     */
    public MemberFlag getMemberFlag() {
        if(mMemberFlag == null){
            mMemberFlag = MemberFlag.RECEIVE_MSG;
        }
        return mMemberFlag;
    }

    /**
     * Builds a group from a row with public_group_id and public_group_blob columns. A
     * ParseException is only printed, so any fields set before the error keep their values and the
     * rest stay at defaults. The reader is finished either way.
     */
    public static MoPublicGroup cursor2MoPublicGroup(Cursor cursor) {
        MoPublicGroup group = new MoPublicGroup();

        int groupId = cursor.getInt(cursor
                .getColumnIndex("public_group_id"));
        group.mPublicGroupId = groupId;

        byte[] blob = cursor.getBlob(cursor.getColumnIndex("public_group_blob"));
        BytesReader reader = new BytesReader(blob);

        try {
            Util.ParseTLVShort(reader, group);
        } catch (ParseException e) {
            e.printStackTrace();
        }finally {
            reader.finish();
        }
        return group;
    }

    /**
     * Produces the row that cursor2MoPublicGroup reads back. An IOException from Serialize reaches
     * the caller.
     */
    public static ContentValues toContentValues(MoPublicGroup group) throws IOException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("public_group_id", group.getGroupId());
        contentValues.put("public_group_blob", group.Serialize());
        return contentValues;
    }


    /**
     * Writes fourteen entries in a fixed order, one per stored field except the id. Ints go
     * through Util.toBytes directly, but create time is stored as decimal text, so 1500 becomes
     * the string "1500".
     */
    private byte[] Serialize() throws IOException {
        BytesWriter writer = new BytesWriter();

        ArrayList<ITLVEntry> list = new ArrayList<>();
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_PIN.getByteValue(), Util.toBytes(mPin)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_NAME.getByteValue(), Util.toBytes(mName)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_DESC.getByteValue(), Util.toBytes(mDesc)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_ICON.getByteValue(), Util.toBytes(mIcon)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_MAX_MEMBER_NUM.getByteValue(), Util.toBytes(mMaxMemberNumber)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_CURRENT_MEMBER_NUM.getByteValue(), Util.toBytes(mCurrentMemberNum)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_CREATE_TIME.getByteValue(), Util.toBytes(Long.toString(mCreatetime))));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_SEQ.getByteValue(), Util.toBytes(mSeq)));
        // Goes through the getter, so a null role is stored as E_NOT_IN_GROUP and the field is set
        // as a side effect.
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_MY_ROLE_IN_THIS_GROUP.getByteValue(), Util.toBytes(getMyRoleInThisGroup().getIntValue())));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_GROUP_OWNER_ID.getByteValue(), Util.toBytes(mGroupOwnerId)));
        // A missing topic is stored as -1, and on load that -1 is passed to getPublicGroupTopic
        // like any other type.
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_GROUP_TOPIC_ID.getByteValue(), Util.toBytes(mMoPublicGroupTopic == null? -1 : mMoPublicGroupTopic.getTopicType())));
        // A null flag is stored as -1. On load, a value that matches no MemberFlag leaves the
        // field null, and getMemberFlag then gives RECEIVE_MSG.
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_MEMBER_FLAG.getByteValue(), Util.toBytes(mMemberFlag != null?mMemberFlag.getValue():-1)));
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_MULTI_MSG_TIP.getByteValue(), Util.toBytes(mMultiMsgTip ? 1 : 0)));
        // The value is itself a run of nested TLV groups, one per gallery item.
        list.add(new SimpleTLVEntry(TPublicGroupDBTag.TAG_DB_GALLERY_DATA.getByteValue(), serializeGalleryDataArray(mGalleryDatas)));

        Util.WriteTLVShortGroup(writer, list);

        byte[] ret = writer.toByteArray();
        writer.finish();

        return ret;
    }

    /**
     * Decodes each tag the way Serialize encoded it. An enum constant with no case here leaves the
     * object unchanged.
     */
    @Override
    public void parseTLVField(byte t, byte[] v) {
        TPublicGroupDBTag tag = TPublicGroupDBTag.parseByte(t);
        switch (tag) {
            case TAG_DB_PIN:
                mPin = Util.FromUTF8(v);
                break;
            case TAG_DB_NAME:
                mName = Util.FromUTF8(v);
                break;
            case TAG_DB_DESC:
                mDesc = Util.FromUTF8(v);
                break;
            case TAG_DB_ICON:
                mIcon = Util.FromUTF8(v);
                break;
            case TAG_DB_MAX_MEMBER_NUM:
                mMaxMemberNumber = Util.toInt(v);
                break;
            case TAG_DB_CURRENT_MEMBER_NUM:
                mCurrentMemberNum = Util.toInt(v);
                break;
            case TAG_DB_CREATE_TIME:
                // Create time was written as decimal text, so it is decoded as UTF-8 and then
                // parsed. Text that is not a number makes Long.parseLong throw
                // NumberFormatException, which is not a ParseException.
                mCreatetime = Long.parseLong(Util.FromUTF8(v));
                break;
            case TAG_DB_SEQ:
                mSeq = Util.toInt(v);
                break;
            case TAG_DB_MY_ROLE_IN_THIS_GROUP:
                mMyRoleInThisGroup = TRoleInGroup.parseInt(Util.toInt(v));
                break;
            case TAG_DB_GROUP_OWNER_ID:
                mGroupOwnerId = Util.toInt(v);
                break;
            case TAG_DB_GROUP_TOPIC_ID:
                int topicId = Util.toInt(v);
                // Turns the stored topic type back into an object through
                // PublicGroupManager.getInst(), so the result depends on that manager's state at
                // load time.
                mMoPublicGroupTopic = PublicGroupManager.getInst().getPublicGroupTopic(topicId);
                break;
            case TAG_DB_MEMBER_FLAG:
                int memberFlagValue = Util.toInt(v);
                // Cleared first, so a value that matches no MemberFlag leaves the field null
                // rather than keeping an earlier flag.
                mMemberFlag = null;
                for (MemberFlag flag: MemberFlag.values()) {
                    if (flag.getValue() == memberFlagValue) {
                        mMemberFlag = flag;
                        break;
                    }
                }
                break;
            case TAG_DB_MULTI_MSG_TIP:
                // Only exactly 1 reads as true; 0 or any other value reads as false.
                mMultiMsgTip = Util.toInt(v) == 1;
                break;
            case TAG_DB_GALLERY_DATA:
                mGalleryDatas = deserializeGalleryDataArray(v);
                break;
            default:
                break;
        }
    }

    /**
     * Each item becomes its own TLV-short group and is appended with writeIntBytes, so the items
     * stay separate on read; two items mean two appended chunks. Null or empty input appends
     * nothing. An exception thrown before toByteArray is printed and null is returned. The outer
     * writer is closed in every case.
     */
    private byte[] serializeGalleryDataArray(List<MoPublicGroupGalleryData> datas) {
        byte[] ret = null;

        BytesWriter writer = new BytesWriter();
        try {
            writer.reset();
            if(datas != null && datas.size() > 0) {
                for(MoPublicGroupGalleryData item: datas) {
                    // A fresh list and writer for each item keep one item's entries out of the
                    // next.
                    ArrayList<ITLVEntry> list = new ArrayList<>();
                    item.getTLVShorts(list);
                    BytesWriter tlvWriter = new BytesWriter();
                    byte[] bytes = null;
                    try {
                        Util.WriteTLVShortGroup(tlvWriter, list);
                        bytes = tlvWriter.toByteArray();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        tlvWriter.finish();
                    }
                    writer.writeIntBytes(bytes);
                }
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
     * Reverses serializeGalleryDataArray by reading one chunk at a time with readIntByte and
     * parsing each into a new item. Null or empty input gives an empty list, never null, and null
     * or empty chunks are skipped.
     */
    private List<MoPublicGroupGalleryData> deserializeGalleryDataArray(byte[] bytes) {
        List<MoPublicGroupGalleryData> ret = new ArrayList<>();

        if(bytes != null && bytes.length > 0) {
            BytesReader reader = new BytesReader(bytes);
            try {
                // The loop stops when position reaches counter. A ParseException from readIntByte
                // exits the loop, and the items read so far are returned.
                while (reader.position() < reader.counter()) {
                    byte[] itemByte = reader.readIntByte();
                    if(itemByte != null && itemByte.length > 0) {
                        MoPublicGroupGalleryData data = new MoPublicGroupGalleryData();
                        BytesReader tlvReader = new BytesReader(itemByte);
                        try {
                            Util.ParseTLVShort(tlvReader, data);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } finally {
                            tlvReader.finish();
                        }
                        // The item is added even if its parse failed, so each non-empty chunk
                        // yields exactly one item.
                        ret.add(data);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Lists every field except the topic and the multi-message tip, and prints the raw role
     * without the getter's default.
     */
    @Override
    public String toString() {
        return "mPublicGroupId = " + mPublicGroupId + "; mPin = " + mPin + "; mName = " + mName + "; mDesc = " + mDesc + "; mIcon = " + mIcon + "; mMaxMemberNumber = " + mMaxMemberNumber
                + "; mCurrentMemberNum = " + mCurrentMemberNum + "; mCreatetime = " + mCreatetime + "; mSeq = " + mSeq
                + "; mMyRoleInThisGroup = " + mMyRoleInThisGroup
                + "; mGroupOwnerId = " + mGroupOwnerId + "; mMemberFlag = " + mMemberFlag
                + "; mGalleryDatas = " + mGalleryDatas;

    }

    /**
     * Groups are equal when their ids match, whatever the other fields hold, so a stale copy
     * equals a fresh one. The instanceof test also lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof MoPublicGroup)) {
            return false;
        }
        return mPublicGroupId == ((MoPublicGroup) o).mPublicGroupId;
    }

    @Override
    public int hashCode() {
        // based on the group id only, consistent with equals
        int result = 17;
        result = 31 * result + mPublicGroupId;
        return result;
    }

    /**
     * Serialize stores this as 1 or 0. It is true unless a loaded blob held a value other than 1.
     */
    public boolean isMultiMsgTip() {
        return mMultiMsgTip;
    }
}
