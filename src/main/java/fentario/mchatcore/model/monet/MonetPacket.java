/*
 * Carries one protocol message (type, id, payload, resend flag, request id) and moves it across
 * Android Parcels: writeToParcel flattens it, and CREATOR rebuilds it through the private Parcel
 * constructor. Request ids come from genReqId, a counter shared by the whole process.
 */
package fentario.mchatcore.model.monet;

import android.os.Parcel;
import android.os.Parcelable;

public class MonetPacket implements Parcelable
{
	// common fields
	public int msgType;
	public int msgID;
	public int msgRsvd;
	public byte[] payload;
	public boolean reSend;
	public int mReqId;

	public MonetPacket(int reqId)
	{
		msgType = 0;
		msgID = 0;
		msgRsvd = 0;
		payload = null;
		reSend = true;
		mReqId = reqId;
	}

	private MonetPacket(Parcel source)
	{
		// clear the data before it's actually deserializing
		msgType = 0;
		msgID = 0;
		msgRsvd = 0;
		payload = null;
		reSend = true;
		mReqId = 0;

		deserialzeMessage(source);
	}

	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}

	private void setMsgID(int msgId)
	{
		this.msgID = msgId;
	}

	public int length()
	{
		// A fixed 12-byte header plus the payload, so 20 payload bytes give 32 and a null payload
		// gives 12.
		int lenOfLength = 12;
		int l = payload == null ? 0 : payload.length;
		return lenOfLength + l;
	}

	public void clear()
	{
		this.payload = null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match deserialzeMessage exactly: type, id, payload length, payload,
		// resend byte, request id. msgRsvd is not written, so it comes back as 0.
		dest.writeInt(msgType);
		dest.writeInt(msgID);
		dest.writeInt(payload == null ? 0 : payload.length);
		dest.writeByteArray(payload == null ? new byte[0] : payload);
		dest.writeByte((byte) (reSend ? 1 : 0));
		dest.writeInt(mReqId);
	}

	private void deserialzeMessage(Parcel source)
	{
		msgType = source.readInt();
		msgID = source.readInt();
		// Sizes the array from the length written before the payload; Parcel.readByteArray needs
		// an array of the exact written length. A null payload comes back as an empty array.
		payload = new byte[source.readInt()];
		source.readByteArray(payload);
		reSend = source.readByte() != 0 ? true : false;
		mReqId = source.readInt();
	}

	public static final Parcelable.Creator<MonetPacket> CREATOR = new Parcelable.Creator<MonetPacket>()
	{
		public MonetPacket[] newArray(int size)
		{
			return new MonetPacket[size];
		}

		@Override
		public MonetPacket createFromParcel(Parcel source)
		{
			return new MonetPacket(source);
		}
	};

	private void dump()
	{
	}

	/**
	 * Starts at a random value from 0 to 99, and genReqId pre-increments it, so the first id is
	 * between 1 and 100.
	 */
	private static int gReqIdBase = (int) (Math.random() * 100);

	public static int genReqId()
	{
		return ++gReqIdBase;
	}
}
