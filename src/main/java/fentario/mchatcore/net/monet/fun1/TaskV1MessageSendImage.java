/*
 * Sends an image message. genPacket puts the attachment file's bytes, a seconds timestamp and a
 * bubble flag of 0 into TLV entries and builds the payload with sub-tag 2. Unlike the game and
 * location senders, an IOException here is printed and then rethrown.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendImage extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendImage";
	public static final byte IMAGE_TAG_RAW_BYTES = 0;
	public static final byte IMAGE_TAG_TIMESTAMP = 1;
	public static final byte IMAGE_TAG_BUBBLE_FLAG = 3;
	public static final byte TYPE_IMAGE = 2;
	private MoChatImageMessage msg;

	public TaskV1MessageSendImage(MoChatImageMessage msg)
	{
		this.msg = msg;
	}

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
							// The attachment is treated as a file path, and the whole file becomes
							// one TLV value.
							return FileUtil.readBin(new File(msg.getAttachment()));

						}

						@Override
						public byte GetTag()
						{
							return IMAGE_TAG_RAW_BYTES;
						}
					}, new ITLVEntry()
						{

							@Override
							public byte[] GetValue()
							{
								return Util.toBytes((int) (msg.getTime() / 1000));
							}

							@Override
							public byte GetTag()
							{
								return IMAGE_TAG_TIMESTAMP;
							}
					},
					new ITLVEntry()  //chat bubble
					{
						@Override
						public byte[] GetValue()
						{
							// A one-byte value of 0 for the bubble flag.
							return new byte[]{0};
						}
						@Override
						public byte GetTag()
						{
							return IMAGE_TAG_BUBBLE_FLAG;
						}
					}

			};
			packet.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_IMAGE, itlvEntryList, TEXT_FLAGS_NONE);
		} catch (IOException e)
		{
			e.printStackTrace();
			// Rethrowing lets genPacket's caller see the failure instead of receiving a packet
			// without a payload.
			throw e;
		}
		return packet;
	}

}
