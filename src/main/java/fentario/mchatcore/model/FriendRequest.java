/*
 * Models an incoming friend request identified by the sender's user id, built from a binary
 * reader, from JSON, or from a database row. Columns hold the user id, timestamp, read status and
 * flag. Greeting, flag, timestamp and accept state are also packed into a TLV blob in the extra
 * column. cursor2FriendRequest reads the columns first and then lets the blob's fields overwrite
 * matching ones. Small int-backed enums map stored numbers to states and fall back to a default
 * for unknown values. The attached peer and the accepted marker are not written to storage.
 */
package fentario.mchatcore.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONObject;

public class FriendRequest implements ITLVParser, Serializable
{
	private static final long serialVersionUID = 5663522053361302630L;
	
	/**
	 * Which list the request belongs to; stored as its int value in the flag_status column and in
	 * the TLV blob.
	 */
	public static enum TFlagType
    {
        E_FRIENDREQUEST_TAB(0),
        E_RECOMMEND_FRIENDS_TAB(1);

        private int mIntValue;

        TFlagType(int aValue)
        {
            mIntValue = aValue;
        }

        public int getIntValue()
        {
            return mIntValue;
        }

        public static TFlagType parseIntValue(int aValue)
        {
            for (TFlagType statusType: values())
            {
                if (statusType.mIntValue == aValue)
                {
                    return statusType;
                }
            }
            // Unknown stored values map to the friend-request tab rather than failing.
            return E_FRIENDREQUEST_TAB;
        }
    }

    public static enum TReadStatus
    {
        E_UNREAD(0), E_READED(1);

        private int mIntValue;

        TReadStatus(int aValue)
        {
            mIntValue = aValue;
        }

        public int getIntValue()
        {
            return mIntValue;
        }

        public static TReadStatus parseIntValue(int aValue)
        {
            for (TReadStatus statusType: values())
            {
                if (statusType.mIntValue == aValue)
                {
                    return statusType;
                }
            }
            return E_UNREAD;
        }
    }

    public static enum TAcceptType
    {
        /**
         * E_NONE (-1) means no answer yet; it is the default for new requests and the fallback for
         * unknown codes.
         */
        E_NONE(-1), E_REFUSE(0), E_ACCEPT(1);

        private int mIntValue;

        TAcceptType(int aValue)
        {
            mIntValue = aValue;
        }

        public int getIntValue()
        {
            return mIntValue;
        }

        public static TAcceptType parseIntValue(int aValue)
        {
            for (TAcceptType statusType: values())
            {
                if (statusType.mIntValue == aValue)
                {
                    return statusType;
                }
            }
            return E_NONE;
        }
    }

    /**
     * Tag bytes identify fields in the extra blob; they must stay stable, since blobs already in
     * the database are decoded by these values.
     */
    private static final byte TAG_FRIEND_REQUEST_GREETING_MSG = 1;
    private static final byte TAG_FRIEND_REQUEST_FLAG = 2;
    private static final byte TAG_FRIEND_REQUEST_TS = 3;
    private static final byte TAG_FRIEND_REQUEST_STATUS = 4;
    /**
     * Row key from the primary_id column; only cursor2FriendRequest sets it, so the other
     * constructors leave 0.
     */
    private int mPrimaryId = 0;
    
    private MonetPeer2 mMonetPeer;

    private int mUserId = 0;

    private String mGreetingMsg = "";

    private TFlagType mFlag = TFlagType.E_FRIENDREQUEST_TAB;

    private TReadStatus mReadStatus = TReadStatus.E_UNREAD;

    private String mTs = "";

    private TAcceptType mAcceptType = TAcceptType.E_NONE;

    /**
     * Consumes user id, greeting, flag and timestamp from the reader in this fixed order. The read
     * and accept states are not in the stream, so they start unread and unanswered.
     */
    public FriendRequest(BytesReader reader) throws ParseException
    {
        mUserId = reader.readInt();
        mGreetingMsg = reader.readVarchar();
        mFlag = TFlagType.parseIntValue(reader.readInt());

        mTs = reader.readVarchar();

        mReadStatus = TReadStatus.E_UNREAD;
        mAcceptType = TAcceptType.E_NONE;
        mIsAccepted = false;
    }

    private FriendRequest()
    {
    }

    /**
     * In-memory accepted marker, set only by setAccepted. It is not included in the content values
     * or the blob, so a request reloaded from the database reports false.
     */
    private boolean mIsAccepted;

    /**
     * The JSON form carries no flag, so mFlag keeps its default friend-request tab; a missing
     * userId gives 0 and a missing greeting gives an empty string.
     */
    public FriendRequest(JSONObject request)
    {
        mUserId = request.optInt("userId");
        mGreetingMsg = request.optString("greetingMsg");
        mTs = request.optString("ts", "");

        mReadStatus = TReadStatus.E_UNREAD;
        mAcceptType = TAcceptType.E_NONE;
        mIsAccepted = false;
    }

    public boolean isAccepted()
    {
        return mIsAccepted;
    }

    public void setAccepted()
    {
        this.mIsAccepted = true;
    }

    public int getPrimaryId()
    {
        return mPrimaryId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public String getGreetingMsg()
    {
        return mGreetingMsg;
    }

    public TFlagType getFlag()
    {
        return mFlag;
    }

    public String getTs()
    {
        return mTs;
    }

    public TReadStatus getReadStatus()
    {
        return mReadStatus;
    }

    public void setReadStatus(TReadStatus aReadStatus)
    {
        mReadStatus = aReadStatus;
    }

    private TAcceptType getAcceptType()
    {
        return mAcceptType;
    }

    public MonetPeer2 getMonetPeer()
    {
        return mMonetPeer;
    }

    public void setMonetPeer(MonetPeer2 aPeer)
    {
        mMonetPeer = aPeer;
    }

    /**
     * Builds lazy entries: each GetValue reads its field only when the writer calls it, so values
     * reflect the object at serialization time, not when the list was built.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys)
    {
        aEntrys.add(new ITLVEntry()
        {
            public byte[] GetValue()
            {
                return Util.toBytes(mGreetingMsg);
            }

            public byte GetTag()
            {
                return TAG_FRIEND_REQUEST_GREETING_MSG;
            }
        });

        aEntrys.add(new ITLVEntry()
        {
            public byte[] GetValue()
            {
                return Util.toBytes(mFlag.getIntValue());
            }

            public byte GetTag()
            {
                return TAG_FRIEND_REQUEST_FLAG;
            }
        });

        aEntrys.add(new ITLVEntry()
        {
            public byte[] GetValue()
            {
                return Util.toBytes(mTs);
            }

            public byte GetTag()
            {
                return TAG_FRIEND_REQUEST_TS;
            }
        });

        // Accept state lives only in the blob, with no column of its own.
        aEntrys.add(new ITLVEntry()
        {
            public byte[] GetValue()
            {
                return Util.toBytes(mAcceptType.getIntValue());
            }

            public byte GetTag()
            {
                return TAG_FRIEND_REQUEST_STATUS;
            }
        });
    }

    @Override
    public void parseTLVField(byte aTag, byte[] aValue)
    {
        // Tags outside the four known ones match no case and are ignored, so blobs with extra
        // fields still load.
        switch (aTag)
        {
            case TAG_FRIEND_REQUEST_GREETING_MSG:
                mGreetingMsg = Util.FromUTF8(aValue);
                break;

            case TAG_FRIEND_REQUEST_FLAG:
                mFlag = TFlagType.parseIntValue(Util.toInt(aValue));
                break;

            case TAG_FRIEND_REQUEST_TS:
                mTs = Util.FromUTF8(aValue);
                break;

            case TAG_FRIEND_REQUEST_STATUS:
                mAcceptType = TAcceptType.parseIntValue(Util.toInt(aValue));
                break;
        }
    }

    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("user_id", mUserId);
        cv.put("timestamp", mTs);
        cv.put("read_status", mReadStatus.getIntValue());
        cv.put("flag_status", mFlag.getIntValue());

        // If writing the TLV group throws IOException, the blob stays null and the extra column is
        // stored as null.
        byte[] blob = null;

        ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
        getTLVShorts(entries);

        BytesWriter sw = new BytesWriter();
        try
        {
            Util.WriteTLVShortGroup(sw, entries);
            blob = sw.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // finish runs whether or not writing succeeded.
            sw.finish();
        }
        cv.put("extra", blob);
        return cv;
    }

    public static FriendRequest cursor2FriendRequest(final Cursor aCursor)
    {
        FriendRequest aFriendRequest = new FriendRequest();
        aFriendRequest.mPrimaryId = aCursor.getInt(aCursor.getColumnIndex("primary_id"));
        aFriendRequest.mUserId = aCursor.getInt(aCursor.getColumnIndex("user_id"));
        // Timestamp is set from its column here, then replaced by the TLV timestamp if the blob
        // contains one.
        aFriendRequest.mTs = aCursor.getString(aCursor.getColumnIndex("timestamp"));
        aFriendRequest.mReadStatus = TReadStatus.parseIntValue(aCursor.getInt(aCursor
                .getColumnIndex("read_status")));
        aFriendRequest.mFlag = TFlagType.parseIntValue(aCursor.getInt(aCursor
                .getColumnIndex("flag_status")));

        byte[] blob = aCursor.getBlob(aCursor.getColumnIndex("extra"));
        // A null or empty blob leaves the greeting unset and the accept state E_NONE; on
        // ParseException, fields decoded before the error are kept.
        if (blob != null && blob.length > 0)
        {
            BytesReader br = new BytesReader(blob);
            try
            {
                Util.ParseTLVShort(br, aFriendRequest);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            finally
            {
                br.finish();
            }
        }

        return aFriendRequest;
    }
}
