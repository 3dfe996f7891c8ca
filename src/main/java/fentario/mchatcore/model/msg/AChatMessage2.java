/*
 * Base for chat messages. It holds the owner, ids, timestamps, a bit-set status and flags, and
 * turns them into short-form TLV bytes and back. serialize collects the subclass entries through
 * getTLVShorts, appends the four time entries and writes them as one group. fillWith sends each
 * parsed tag and value to parseTLVField, which subclasses override and chain up to for tags they
 * don't handle. Direction is read from the owner, so the constructors and isIncoming need a
 * non-null owner.
 */
package fentario.mchatcore.model.msg;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

public abstract class AChatMessage2 implements ITLVParser, Cloneable, Serializable
{
	public static final int EXTRA_DEFAULT = 0;
	public static final int EXTRA_VOICE_MESSAGE_READ = 1;

	/**
	 * Status is a bit set: incoming bits 0–2 and outgoing bits 3–9. Several bits can be set at
	 * once, e.g. SENDING|SENT = 0x18.
	 */
	public final static int STATUS_INCOMING_UNREAD = 0x1;
	public final static int STATUS_INCOMING_READ_UNACK = 0x1 << 1;
	public final static int STATUS_INCOMING_READ_ACKED = 0x1 << 2;

	public final static int STATUS_OUTGOING_SENDING = 0x1 << 3;
	public final static int STATUS_OUTGOING_SENT = 0x1 << 4;
	public final static int STATUS_OUTGOING_DELIVERED = 0x1 << 5;
	public final static int STATUS_OUTGOING_READ = 0x1 << 6;
	public final static int STATUS_OUTGOING_FAILED = 0x1 << 7;
	public final static int STATUS_OUTGOING_FAILED_BY_FRIEND_SHIP = 0x1 << 8;
	public final static int STATUS_OUTGOING_RE_SENDING = 0x1 << 9;

	private static final long serialVersionUID = 7589192265487599877L;

	private MsgOwnerBase mMsgOwner = null;
	private int fMsgId = 0;
	private TMessageType mMsgType = TMessageType.SYSTEM_MSG;
	protected long fTimestamp = 0;
	protected long fReadTime = 0;
	protected long fDeliveredTime = 0;
	protected long fSentTime = 0;
	/**
	 * Status, extra, keywords, attachment, protocol id, seq, like and the flags below are not
	 * written by serialize; only the four time fields are, plus whatever subclasses add.
	 */
	private int fStatus = 0;
	private int fExtra = 0;
	private String fKeywords = "";
	private String fAttachment = "";
	private long fProtocolMsgId = 0;
	private boolean mNeedCount = true;
	private boolean mNeedNotification = true;
	private long mSeq = 0;
	private int mLike = 0;
	private boolean mIsReversed = false;
	
	public int getLike() {
		return mLike;
	}

	public void setLike(int like) {
		this.mLike = like;
	}

	/**
	 * Tags 1–4 belong to this class, and the subclass tags shown lie above TAG_START, so the
	 * chained parseTLVField dispatch keeps them apart.
	 */
	protected static final byte TAG_TIMESTAMP = (byte) 0x01;
	protected static final byte TAG_READ_TIME = (byte) 0x02;
	protected static final byte TAG_SENT_TIME = (byte) 0x03;
	protected static final byte TAG_DELIVERED_TIME = (byte) 0x04;

	protected static final byte TAG_START = (byte) 50; // start tag for derivation of chat message

	protected AChatMessage2(int msgId, MsgOwnerBase msgOwner, TMessageType type, String keywords, String attachment, long protocolMsgId, int extra)
	{
		this(msgId, msgOwner, type, keywords, attachment, protocolMsgId, extra, 0);
	}

	protected AChatMessage2(int msgId, MsgOwnerBase msgOwner, TMessageType type, String keywords, String attachment, long protocolMsgId, int extra, long seq)
	{
		this(msgId, msgOwner, type, keywords, attachment, protocolMsgId, extra, seq, 0);
	}

	/**
	 * The starting status follows the owner's direction: incoming starts as UNREAD, outgoing as
	 * SENDING. Timestamps stay 0 until they are set or parsed by fillWith.
	 */
	protected AChatMessage2(int msgId, MsgOwnerBase msgOwner, TMessageType type, String keywords, String attachment, long protocolMsgId, int extra, long seq, int like)
	{
		fMsgId = msgId;
		mMsgOwner = msgOwner;
		mMsgType = type;
		fKeywords = keywords;
		fAttachment = attachment;
		fProtocolMsgId = protocolMsgId;
		fExtra = extra;
		mSeq = seq;
		mLike = like;
		if (mMsgOwner.IsIncoming())
			fStatus = STATUS_INCOMING_UNREAD;
		else
			fStatus = STATUS_OUTGOING_SENDING;
	}

	/**
	 * Takes a new local id from Configs.GetNextMsgId. Extra, seq and like keep their default of 0.
	 */
	protected AChatMessage2(MsgOwnerBase msgOwner, TMessageType type, String keywords, String attachment, long timestamp, long protocolMsgId)
	{
		fMsgId = Configs.GetNextMsgId();
		mMsgOwner = msgOwner;
		mMsgType = type;
		fKeywords = keywords;
		fAttachment = attachment;
		fTimestamp = timestamp;
		fProtocolMsgId = protocolMsgId;
		if (mMsgOwner.IsIncoming())
			fStatus = STATUS_INCOMING_UNREAD;
		else
			fStatus = STATUS_OUTGOING_SENDING;
	}

	public MsgOwnerBase getMsgOwner()
	{
		return mMsgOwner;
	}

	public void setMsgOwner(MsgOwnerBase msgOwnerBase)
	{
		this.mMsgOwner = msgOwnerBase;
	}

	/**
	 * Passes this object to Util.ParseTLVShort as the ITLVParser, so each parsed tag and value
	 * reaches parseTLVField.
	 */
	public final void fillWith(BytesReader data) throws ParseException
	{
		Util.ParseTLVShort(data, this);
	}

	protected abstract void getTLVShorts(ArrayList<ITLVEntry> entries);

	public final long getTime()
	{
		return fTimestamp;
	}

	public void setTime(long fTimestamp) {
		this.fTimestamp = fTimestamp;
	}

	public final int getMsgId()
	{
		return fMsgId;
	}

	public final void setMsgId(int inMsgId)
	{
		fMsgId = inMsgId;
	}

	public final boolean isIncoming()
	{
		return mMsgOwner.IsIncoming();
	}

	public int getMsgOwnerMonetId()
	{
		return mMsgOwner.getMsgOwnerMonetId();
	}

	public abstract boolean isAlwaysRetry();

	public final TMessageType getMessageType()
	{
		return mMsgType;
	}

	public abstract boolean isToWriteData();

	public void setRead(long timeInMilleseconds)
	{
		// Only outgoing messages record read, sent and delivered. On an incoming message these
		// calls change nothing. The bit is ORed in, so earlier bits stay set.
		if (!isIncoming())
		{
			fStatus |= STATUS_OUTGOING_READ;
			fReadTime = timeInMilleseconds;
		}
	}

	public void setSent(long timeInMilleseconds)
	{
		if (!isIncoming())
		{
			fStatus |= STATUS_OUTGOING_SENT;
			fSentTime = timeInMilleseconds;
		}
	}

	public void setDelivered(long timeInMilleseconds)
	{
		if (!isIncoming())
		{
			fStatus |= STATUS_OUTGOING_DELIVERED;
			fDeliveredTime = timeInMilleseconds;
		}
	}

	/**
	 * Only ORs bits in and never clears one. setStatus and updateResendStatus replace the whole
	 * value instead.
	 */
	public void updateStatus(int inStatus)
	{
		fStatus |= inStatus;
	}

	/**
	 * Replaces all status bits with RE_SENDING alone, dropping any FAILED or SENT bit, and moves
	 * the timestamp to now; isOutgoingSending then returns true.
	 */
	public void updateResendStatus()
	{
		setTime(Util.getCurrentTime());
		fStatus = STATUS_OUTGOING_RE_SENDING;
	}

	public int getStatus()
	{
		return fStatus;
	}

	public void setExtra(int extra)
	{
		fExtra = extra;
	}

	public int getExtra()
	{
		return fExtra;
	}

	// (outgoing_sending || outgoing_re_sending) && not outgoing_sent
	public boolean isOutgoingSending()
	{
		// Example: SENDING|SENT (0x18) gives false, while RE_SENDING alone (0x200) gives true.
		return (STATUS_OUTGOING_SENDING == (fStatus & STATUS_OUTGOING_SENDING) || (STATUS_OUTGOING_RE_SENDING == (fStatus & STATUS_OUTGOING_RE_SENDING))) && STATUS_OUTGOING_SENT != (fStatus & STATUS_OUTGOING_SENT);
	}

	// outgoing_re_sending && not outgoing_sent
	public boolean isOutgoingReSending()
	{
		return (STATUS_OUTGOING_RE_SENDING == (fStatus & STATUS_OUTGOING_RE_SENDING)) && STATUS_OUTGOING_SENT != (fStatus & STATUS_OUTGOING_SENT);
	}

	public boolean isOutgoingSent()
	{
		return (STATUS_OUTGOING_SENT == (fStatus & STATUS_OUTGOING_SENT));
	}

	/**
	 * FAILED alone (0x80) gives true, but FAILED|DELIVERED (0xA0) gives false, because any sent,
	 * delivered or read bit outweighs a failure.
	 */
	public boolean isOutgoingFail()
	{
		// failed && not sent/delivered/read
		return (STATUS_OUTGOING_FAILED == (fStatus & STATUS_OUTGOING_FAILED) || (STATUS_OUTGOING_FAILED_BY_FRIEND_SHIP == (fStatus & STATUS_OUTGOING_FAILED_BY_FRIEND_SHIP))) && STATUS_OUTGOING_SENT != (fStatus & STATUS_OUTGOING_SENT)
			&& STATUS_OUTGOING_DELIVERED != (fStatus & STATUS_OUTGOING_DELIVERED) && STATUS_OUTGOING_READ != (fStatus & STATUS_OUTGOING_READ);
	}

	public boolean isOutgoingDelivered()
	{
		return (STATUS_OUTGOING_DELIVERED == (fStatus & STATUS_OUTGOING_DELIVERED));
	}

	public boolean isOutgoingRead()
	{
		return (STATUS_OUTGOING_READ == (fStatus & STATUS_OUTGOING_READ));
	}

	public long getSentTime()
	{
		return fSentTime;
	}

	public long getDeliveredTime()
	{
		return fDeliveredTime;
	}

	public long getSeq()
	{
		return mSeq;
	}

	public void setSeq(long seq)
	{
		this.mSeq = seq;
	}

	public boolean getIsReversed()
	{
		return mIsReversed;
	}

	public void setIsReversed(boolean isReversed)
	{
		this.mIsReversed = isReversed;
	}

	/**
	 * Handles only the four time tags and ignores any other tag without error, so subclass chains
	 * end here. The values are the ones serialize writes with Util.toBytes.
	 */
	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag)
		{
			case TAG_TIMESTAMP:
				fTimestamp = Util.toLong(data);
				break;
			case TAG_READ_TIME:
				fReadTime = Util.toLong(data);
				break;
			case TAG_SENT_TIME:
				fSentTime = Util.toLong(data);
				break;
			case TAG_DELIVERED_TIME:
				fDeliveredTime = Util.toLong(data);
				break;

		}
	}

	public abstract String getDescription();

	public void deleteAttachment()
	{
	}

	public int getPublicGroupId()
	{
		return 0;
	};

	/**
	 * A null value becomes "", and surrounding whitespace is trimmed.
	 */
	public String getKeywords()
	{
		return fKeywords == null ? "" : fKeywords.trim();
	}

	public String getAttachment()
	{
		return fAttachment;
	}

	public void setAttachment(String attachment)
	{
		fAttachment = attachment;
	}

	public long getProtocolMsgId()
	{
		return fProtocolMsgId;
	}

	/**
	 * MO_CHAT and BROADCAST share one service id. Session types not listed map to 0.
	 */
	public int getServiceType()
	{
		switch (getSessionType())
		{
			case SESSION_TYPE_RANDOM_CHAT:
				return Configs.getRandomChatSvcId();
			case SESSION_TYPE_MO_CHAT:
			case SESSION_TYPE_BROADCAST:
				return Configs.getMoChatSvcId();
			case SESSION_TYPE_GROUP_CHAT:
				return Configs.GetGroupChatSvcID();
			default:
				return 0;
		}
	}

	public String getDescriptionForNotification()
	{
		return getDescription();
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the owner and string references with
	 * the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Subclass entries go first, then this class's four time entries. Each GetValue reads its
	 * field when the writer calls it, not when the entry is added to the list.
	 */
	final public byte[] serialize() throws IOException
	{
		BytesWriter data = new BytesWriter();
		ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
		// derived class's entries
		getTLVShorts(entries);
		// mine
		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_TIMESTAMP;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(fTimestamp);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_READ_TIME;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(fReadTime);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_SENT_TIME;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(fSentTime);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_DELIVERED_TIME;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(fDeliveredTime);
			}
		});

		Util.WriteTLVShortGroup(data, entries);
		return data.toByteArray();
	}

	/**
	 * Overwrites every bit, unlike updateStatus.
	 */
	public void setStatus(int status)
	{
		fStatus = status;
	}

	public TSessionType getSessionType()
	{
		return mMsgOwner.GetSessionType();
	}

	public Number getSessionId()
	{
		return mMsgOwner.getSessionId();
	}

	public boolean isNeedCount()
	{
		return mNeedCount;
	}

	public void setNeedCount(boolean hasNeedCount)
	{
		mNeedCount = hasNeedCount;
	}

	public boolean isNeedNotification()
	{
		return mNeedNotification;
	}

	public void setNeedNotification(boolean hasNeedNotification)
	{
		mNeedNotification = hasNeedNotification;
	}

	/**
	 * Example: protocol id 1234 gives "1234other" when incoming and "1234me" when outgoing, so one
	 * protocol id seen from both sides gives two keys.
	 */
	public String getFileKey()
	{
		return fProtocolMsgId + (isIncoming() ? "other" : "me");
	}
}
