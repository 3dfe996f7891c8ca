/*
 * Sends a game/web card message. genPacket wraps the message's title, icon URL, content, main and
 * sub action URLs and a seconds timestamp as TLV entries. It hands them to the base payload
 * builder with sub-tag 21 and no flags. If building fails, the exception is printed and the packet
 * is returned without a payload.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatGameWebMessage;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendGameWeb extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendGameWeb";
	public static final byte GAME_TAG_TITLE = 0;
	public static final byte GAME_TAG_TIMESTAMP = 1;
	public static final byte GAME_TAG_ICON_URL = 4;
	public static final byte GAME_TAG_MSG_CONTENT = 5;
	public static final byte GAME_TAG_MAIN_ACTION_URL = 6;
	public static final byte GAME_TAG_SUB_ACTION_URL = 7;
	/**
	 * Passed as the sub-tag, which the base builder writes right after the protocol message id.
	 */
	public static final byte TYPE_GAME = 21;
	/**
	 * Set once by the constructor; every TLV entry and getMoChatMessage read it.
	 */
	MoChatGameWebMessage msg;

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



	public TaskV1MessageSendGameWeb(MoChatGameWebMessage msg)
	{
		this.msg = msg;

	}

	@Override
	protected MonetPacket genPacket() throws IOException
	{
		// The packet uses mRequestId, the same id the base builder puts into the payload header.
		MonetPacket packet = new MonetPacket(mRequestId);
		packet.msgType = msg.getServiceType();
		try
		{
			// Each value is computed only when its GetValue is called, not when the array is
			// built, so it reflects msg at that time.
			ITLVEntry[] itlvEntryList = new ITLVEntry[]{
					new ITLVEntry()
					{
						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.getGameTitle());
						}

						@Override
						public byte GetTag()
						{
							return GAME_TAG_TITLE;
						}
					},
					new ITLVEntry()
					{
						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.getGameIconUrl());
						}

						@Override
						public byte GetTag()
						{
							return GAME_TAG_ICON_URL;
						}
					},
					new ITLVEntry()
					{
						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.getGameContent());
						}

						@Override
						public byte GetTag()
						{
							return GAME_TAG_MSG_CONTENT;
						}
					},
					new ITLVEntry()
					{
						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.getGameMainActionUrl());
						}

						@Override
						public byte GetTag()
						{
							return GAME_TAG_MAIN_ACTION_URL;
						}
					},
					new ITLVEntry()
					{
						@Override
						public byte[] GetValue()
						{
							return Util.toBytes(msg.getGameSubActionUrl());
						}

						@Override
						public byte GetTag()
						{
							return GAME_TAG_SUB_ACTION_URL;
						}
					},
					new ITLVEntry()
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
							return GAME_TAG_TIMESTAMP;
						}
					}
			};

			packet.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_GAME, itlvEntryList, TEXT_FLAGS_NONE);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return packet;

	}
}
