/*
 * Location message that holds a longitude and a latitude as strings and moves them through
 * tag-length-value fields. When a message is decoded, parseTLVField is called for each field: tags
 * 51 and 52 set the coordinates from UTF-8, and every other tag goes to the parent. When encoding,
 * getTLVShorts appends two entries that read the fields only when GetValue runs. The address
 * returned to callers is the keywords string handed to the parent constructor.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatLocationMessage extends MoChatMessage
{
	private static final long serialVersionUID = -3413881673497712199L;
	protected static final byte TAG_LONGITUDE = (byte) 51;
	protected static final byte TAG_LATITUDE = (byte) 52;
	/**
	 * Both coordinates stay "0.0" when the message is built from stored data and no coordinate tag
	 * is parsed.
	 */
	private String fLongitude = "0.0";
	private String fLatitude = "0.0";

	public MoChatLocationMessage(int msgId, MsgOwnerBase owner, String keywords, String attachment, long protocolMsgId, int extra)
	{
		super(msgId, owner, TMessageType.LOCATION_MSG, keywords, attachment, protocolMsgId, extra);
	}

	public MoChatLocationMessage(MsgOwnerBase _Owner, String _RawData, String _Longitude, String _Latitude, String text, long _TimeStamp, long _Sequence)
	{
		super(_Owner, TMessageType.LOCATION_MSG, _RawData, text, _TimeStamp, _Sequence);
		fLongitude = _Longitude;
		fLatitude = _Latitude;
	}

	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag)
		{
			case TAG_LONGITUDE:
				fLongitude = Util.FromUTF8(data);
				break;
			case TAG_LATITUDE:
				fLatitude = Util.FromUTF8(data);
				break;
			default:
				super.parseTLVField(tag, data);
		}
	}

	protected void getTLVShorts(ArrayList<ITLVEntry> retList)
	{
		// Longitude is appended before latitude, and each entry reads its field when GetValue is
		// called rather than capturing the value now.
		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fLongitude);
			}

			public byte GetTag()
			{
				return TAG_LONGITUDE;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fLatitude);
			}

			public byte GetTag()
			{
				return TAG_LATITUDE;
			}
		});
	}

	public String GetLongitude()
	{
		return this.fLongitude;
	}

	public String GetLatitude()
	{
		return this.fLatitude;
	}
	public String GetAddress()
	{
		return this.getKeywords();
	}

	@Override
	public String getDescription()
	{
		return TSLProxy.trans( "[Location]" );
	}

	@Override
	public void deleteAttachment()
	{

		super.deleteAttachment();
	}

	@Override
	public boolean isAlwaysRetry()
	{
		return false;
	}

	@Override
	public boolean isToWriteData()
	{
		return true;
	}
}
