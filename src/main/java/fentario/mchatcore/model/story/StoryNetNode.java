/*
 * Represents one queued story operation, adding or removing a story, comment or like, with its
 * payload, send status and whether it may be resent automatically, and converts it to and from a
 * database row. Each nested enum pairs a constant with the integer stored in the row, and
 * mapIntToValue maps back, falling back to a fixed constant for unknown integers. toContentValues
 * writes the enum integers, local id, time and a serialized data blob; cursor2StoryCacheNode reads
 * those columns back and picks the blob decoder from the operation data type. Stories use
 * StoryObject's own serialize/deserialize, while comments and likes use TLV short encoding.
 */
package fentario.mchatcore.model.story;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ParseException;

public class StoryNetNode {
    /**
     * Filled from primary_id when read; toContentValues writes neither this field nor mSignObject.
     */
    public int mDBPrimaryKey = 0;
    public enum TSendStatus
    {
        EWaitingForSend(1),
        ESendFailed(2),
        ESendSuccess(3),
        ESending(1);

        private int mIntValue ;
        /**
         * Linear scan returning the first constant in declaration order whose integer matches; an
         * integer matching none yields ESendFailed.
         */
        public static TSendStatus mapIntToValue(final int intValue) {
            for (TSendStatus value : TSendStatus.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return ESendFailed;
        }
        private TSendStatus(int value) {
            mIntValue = value;
        }
        public int getIntValue() {
            return mIntValue;
        }
    }
    public TSendStatus mSendStatus = TSendStatus.EWaitingForSend;
    public enum TSupportAutoResendStatus
    {
        ESupport(1),
        ENotSupport(2);

        private int mIntValue ;
        /**
         * Unknown integers map to ENotSupport.
         */
        public static TSupportAutoResendStatus mapIntToValue(final int intValue) {
            for (TSupportAutoResendStatus value : TSupportAutoResendStatus.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return ENotSupport;
        }
        private TSupportAutoResendStatus(int value) {
            mIntValue = value;
        }
        public int getIntValue() {
            return mIntValue;
        }
    }
    public TSupportAutoResendStatus mSupportAutoResendStatus = TSupportAutoResendStatus.ESupport;

    public enum TOperationDataType
    {
        EStory( 1),
        EComment( 2),
        ELike(3);

        private int mIntValue ;
        /**
         * Unknown integers map to EStory, so cursor2StoryCacheNode would hand that row's blob to
         * StoryObject.deserialize.
         */
        public static TOperationDataType mapIntToValue(final int intValue) {
            for (TOperationDataType value : TOperationDataType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return EStory;
        }
        private TOperationDataType(int value) {
            mIntValue = value;
        }
        public int getIntValue() {
            return mIntValue;
        }
    }

    public enum TOperationType
    {
        EAdd( 1),
        ERemove( 2);

        private int mIntValue ;
        /**
         * Unknown integers map to EAdd.
         */
        public static TOperationType mapIntToValue(final int intValue) {
            for (TOperationType value : TOperationType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return EAdd;
        }
        private TOperationType(int value) {
            mIntValue = value;
        }
        public int getIntValue() {
            return mIntValue;
        }
    }


    public TOperationDataType mOperationDataType = TOperationDataType.EStory;
    public TOperationType mOperationType = TOperationType.EAdd;
    public int mLocalId = 0;
    /**
     * Its runtime type must match mOperationDataType: a StoryObject for EStory, a
     * StoryCommentObject for EComment and ELike, because both conversions cast or decode by that
     * type.
     */
    public Object mData = null;

    public Object mSignObject = null;
    /**
     * Set from finishTime and stored in the time column.
     */
    public int mTime = 0;

    //private, not allow to create a empty object without datatype and optype field.
    private StoryNetNode()
    {}

    public StoryNetNode(TOperationDataType dataType, TOperationType optType, int localId, Object data, int finishTime)
    {
        mOperationDataType = dataType;
        mOperationType = optType;
        mLocalId = localId;
        mData = data;
        mTime = finishTime;

        if (mOperationDataType == TOperationDataType.EStory) {
            if (mOperationType == TOperationType.EAdd) {
                mSupportAutoResendStatus = TSupportAutoResendStatus.ENotSupport; //public story NOT support auto resend
            }
            else if (mOperationType == TOperationType.ERemove) {
                mSupportAutoResendStatus = TSupportAutoResendStatus.ESupport; //delete story support auto resend.
            }
        }
        else {
            // Comment and like operations support auto resend whether adding or removing.
            mSupportAutoResendStatus = TSupportAutoResendStatus.ESupport;
        }
    }

    public static StoryNetNode cursor2StoryCacheNode(Cursor cursor)
    {
        // Every field is then overwritten from the row, so the constructor's auto-resend rule does
        // not run and the stored value wins.
        StoryNetNode result = new StoryNetNode();

        result.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex("primary_id"));
        result.mSendStatus = TSendStatus.mapIntToValue(cursor.getInt(cursor.getColumnIndex("send_status")));
        result.mSupportAutoResendStatus = TSupportAutoResendStatus.mapIntToValue( (cursor.getInt(cursor.getColumnIndex("support_autoresend_status"))) );
        result.mOperationDataType = TOperationDataType.mapIntToValue(cursor.getInt(cursor.getColumnIndex("operation_data_type")));
        result.mOperationType = TOperationType.mapIntToValue(cursor.getInt(cursor.getColumnIndex("operation_type")));
        result.mLocalId = cursor.getInt(cursor.getColumnIndex("local_id"));
        result.mTime = cursor.getInt(cursor.getColumnIndex("time"));

        byte[] tBytes = cursor.getBlob(cursor.getColumnIndex("data"));
        switch (result.mOperationDataType)
        {
            case EStory:
            {
                // Copies the row's send status onto the story so both carry the same value.
                StoryObject data = StoryObject.deserialize(tBytes);
                data.mSendStatus = result.mSendStatus;
                result.mData= data;
            }
            break;
            case ELike:
            case EComment:
            {
                // Likes and comments share one payload class and the same TLV decoding.
                StoryCommentObject data = new StoryCommentObject();
                BytesReader reader = new BytesReader(tBytes);
                // On ParseException the trace is printed and the object, filled as far as parsing
                // got, is still stored; finish() runs in either case.
                try {
                    Util.ParseTLVShort(reader, data);
                } catch (ParseException e) {
                    e.printStackTrace();
                } finally {
                    reader.finish();
                }
                result.mData = data;
            }
            break;
        }

        return result;
    }

    public static ContentValues toContentValues(StoryNetNode node) throws IOException {

        // These column names mirror those read by cursor2StoryCacheNode; renaming one side alone
        // breaks the round trip.
        ContentValues result = new ContentValues();
        result.put("send_status", node.mSendStatus.getIntValue());
        result.put("support_autoresend_status", node.mSupportAutoResendStatus.getIntValue());
        result.put("operation_data_type", node.mOperationDataType.getIntValue());
        result.put("operation_type", node.mOperationType.getIntValue());
        result.put("local_id", node.mLocalId);
        result.put("time", node.mTime);
        switch (node.mOperationDataType)
        {
            case EStory:
            {
                // The cast relies on mOperationDataType matching the payload; a mismatch throws
                // ClassCastException.
                result.put("data",((StoryObject)node.mData).serialize());
            }
            break;
            case EComment:
            case ELike:
            {
                StoryCommentObject data = (StoryCommentObject)node.mData;

                ArrayList<ITLVEntry> tlvs = new ArrayList<>();
                // The comment object adds its TLV entries to the list, which is then written as
                // one group into a byte array.
                data.getTLVShorts(tlvs);

                byte[] tBytes = null;
                BytesWriter writer = new BytesWriter();
                try {
                    Util.WriteTLVShortGroup(writer, tlvs);
                    tBytes = writer.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    writer.finish();
                }

                // If writing threw IOException, tBytes is still null here and the data column
                // receives null.
                result.put("data", tBytes);
            }
            break;
        }

        return result;
    }
}
