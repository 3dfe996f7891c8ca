/*
 * Sends a location message. Longitude, latitude, address text and a seconds timestamp become TLV
 * entries under sub-tag 10 with no flags. The base builder turns them into the payload. An
 * IOException is printed and the packet is returned without a payload.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendLocation extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendLocation";
	public static final byte TYPE_LOCATION = 10;
	public static final byte LOCATION_TAG_TIMESTAMP = 1;
	public static final byte LOCATION_TAG_LONGITUDE = 5;
	public static final byte LOCATION_TAG_LATITUDE = 6;
	public static final byte LOCATION_TAG_ADDRESS = 7;
	/**
	 * Starts null and is replaced by the constructor argument; genPacket depends on it being
	 * non-null.
	 */
	private MoChatLocationMessage msg = null;


	@Override
	protected String getTaskName()
	{
		return TAG;
	}


	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}


	public TaskV1MessageSendLocation(MoChatLocationMessage locationMessage)
	{
		msg = locationMessage;
	}

	@Override
	protected MonetPacket genPacket() throws IOException
	{
		MonetPacket packet = new MonetPacket(mRequestId);
		packet.msgType = msg.getServiceType();
		try
		{
			ITLVEntry[] itlvEntryList = new ITLVEntry[]{
					new ITLVEntry()
					{

						@Override
						public byte[] GetValue()
						{
							// The encoding follows whichever Util.toBytes overload matches
							// GetLongitude's return type; the same applies to latitude.
							return Util.toBytes(msg.GetLongitude());

						}

						@Override
						public byte GetTag()
						{
							return LOCATION_TAG_LONGITUDE;
						}
					}, new ITLVEntry()
					{

						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.GetLatitude());
						}

						@Override
						public byte GetTag()
						{
							return LOCATION_TAG_LATITUDE;
						}
					}, new ITLVEntry()
					{

						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.GetAddress());
						}

						@Override
						public byte GetTag()
						{
							return LOCATION_TAG_ADDRESS;
						}
					}, new ITLVEntry()
					{

						@Override
						public byte[] GetValue()
						{
							// Milliseconds become whole seconds in an int; 5999 ms gives 5.
							return Util.toBytes((int) (msg.getTime() / 1000));
						}

						@Override
						public byte GetTag()
						{
							return LOCATION_TAG_TIMESTAMP;
						}
					}

			};
			packet.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_LOCATION, itlvEntryList, TEXT_FLAGS_NONE);
		} catch (IOException e)
		{
			// The exception stops here, so the caller cannot tell a failed build from a successful
			// one except by the payload.
			e.printStackTrace();
		}
		return packet;
	}
}
