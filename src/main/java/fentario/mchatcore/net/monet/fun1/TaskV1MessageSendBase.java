/*
 * Builds the wire payload shared by the chat-message send tasks and routes server acknowledgements
 * back to the pending send task whose message carries the acked protocol id. Subclasses supply
 * their message through getMoChatMessage and call genSendMessagePayload from their packet builder.
 * Incoming acks enter through the static processPacketAck, which picks a parser by service id,
 * finds the task in the shared request table gReqTable, cancels it and updates message state
 * through ChatMessagesManager. A timeout instead reports state 128 with time -1 for the task's
 * message.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerBroadcast;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.net.monet.BaseMoTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ParseException;

public abstract class TaskV1MessageSendBase extends BaseMoTaskV1
{
	private static final String TAG = "TaskV1MessageSendBase";
	//ACK type;
	public static final byte ACK_SEND_MESSAGE = 0;

	/**
	 * Compared against the ack byte in the private and random-chat parsers; any other value except
	 * ACK_SEND_MESSAGE only gets logged.
	 */
	private static final int ACK_READ = 2;

	//sendMessage
	public static final byte ACT_SEND_MESSAGE = 1;
	//group sendMessage
	public static final byte ACT_GROUP_SEND_MESSAGE = 1;
	//group sendMessage, no ack
	public static final byte ACT_GROUP_SEND_MESSAGE_NO_ACK = 2;

	/**
	 * Used for broadcast sessions and as the starting value of act in genSendMessagePayload.
	 */
	public static final byte ACT_MULTI_CAST_MESSAGE = 4;

	//send msg no ack
	public static final byte ACT_SEND_MSG_NO_ACK = 2;

	/**
	 * Written as the trailing flags byte for every session type except group; all three subclasses
	 * here pass this value.
	 */
	public static final byte TEXT_FLAGS_NONE = 0;

	/**
	 * Ack matching and cancelMsgSend compare this message's protocol id, so a task that returns
	 * null here is never found by those lookups.
	 */
	protected abstract MoChatMessage getMoChatMessage();


	/**
	 * Being final and empty, no subclass can handle its own response through this hook.
	 */
	@Override
	protected final void processResponseDesc(int svcId, int action, BytesReader res) throws ParseException
	{
		// acks are handled in processPacketAck
	}

	/**
	 * Because this always returns true, the ternaries in genSendMessagePayload always pick the
	 * ack-requesting action codes.
	 */
	@Override
	protected final boolean getIsNeedAck()
	{
		return true;
	}

	@Override
	protected void onTimeOut()
	{

		// Uses the same state handler that acks use with 16 or 256, here with 128 and a time of
		// -1.
		ChatMessagesManager.getIns().handleSentMessageStates(getMoChatMessage().getProtocolMsgId(), getMoChatMessage().getMsgOwner(), 128, -1L);
	}


	/**
	 * Output order is header, recipient field(s), protocol id, sub-tag, TLV group, flags byte (not
	 * for groups), then the session id for random chat only. Example: a private chat to monet id
	 * 42 gives header(true, act 1), int 42, long id, sub-tag, TLVs, flags. A group gives
	 * header(false, act 1), long group id, long id, sub-tag, TLVs and no flags. Returns null for
	 * any other session type.
	 */
	protected byte[] genSendMessagePayload(MsgOwnerBase chatSession, long outGoingProtocolMsgId, byte SubTag, ITLVEntry[] itlvEntryList, byte flags) throws IOException
	{

		BytesWriter bytesWriter = null;
		byte act = ACT_MULTI_CAST_MESSAGE;
		boolean needSendFlags = true;
		// Each case casts chatSession to the owner class that matches its type, so an owner whose
		// GetSessionType disagrees with its class throws ClassCastException.
		switch (chatSession.GetSessionType())
		{
			case SESSION_TYPE_MO_CHAT:
				act = getIsNeedAck() ? ACT_SEND_MESSAGE : ACT_SEND_MSG_NO_ACK;
				MsgOwnerPrivate privateChat = (MsgOwnerPrivate) chatSession;
				bytesWriter = prepareHeader(true, mRequestId, act);
				bytesWriter.writeInt(privateChat.getMonetId());
				break;
			case SESSION_TYPE_BROADCAST:
				act = ACT_MULTI_CAST_MESSAGE;
				MsgOwnerBroadcast broadcastChat = (MsgOwnerBroadcast) chatSession;
				bytesWriter = prepareHeader(true, mRequestId, act);
				// The id count goes out as one byte, followed by one int per id; ids [7, 9] write
				// 2, then 7, then 9.
				bytesWriter.writeByte(broadcastChat.getBroadcastIds().size());
				for (Integer id: broadcastChat.getBroadcastIds())
					bytesWriter.writeInt(id);
				break;
			case SESSION_TYPE_GROUP_CHAT:
				act = getIsNeedAck() ? ACT_GROUP_SEND_MESSAGE : ACT_GROUP_SEND_MESSAGE_NO_ACK;
				MsgOwnerGroup groupChat = (MsgOwnerGroup) chatSession;
				bytesWriter = prepareHeader(false, mRequestId, act);
				bytesWriter.writeLong(groupChat.getGroupId());
				// Group payloads end after the TLV group; the flags argument is ignored for them.
				needSendFlags = false;
				break;
			case SESSION_TYPE_RANDOM_CHAT:
				act = getIsNeedAck() ? ACT_SEND_MESSAGE : ACT_SEND_MSG_NO_ACK;
				MsgOwnerRandomChat randomChat = (MsgOwnerRandomChat) chatSession;
				bytesWriter = prepareHeader(true, mRequestId, act);
				bytesWriter.writeInt(randomChat.getMonetId());
				break;

			default:
				return null;
		}
		// Each handled case assigns bytesWriter, so this only triggers if prepareHeader returns
		// null.
		if (null == bytesWriter)
		{
			return null;
		}
		//MsgID
		bytesWriter.writeLong(outGoingProtocolMsgId);
		// SubTag
		bytesWriter.writeByte(SubTag);
		//data
		Util.WriteTLVShortGroup(bytesWriter, itlvEntryList);
		if (needSendFlags)
		{
			bytesWriter.writeByte(flags);
		}
		// Written after the flags byte, so the session id is the last field of a random-chat
		// payload.
		if (chatSession.GetSessionType() == TSessionType.SESSION_TYPE_RANDOM_CHAT)
		{
			bytesWriter.writeLong(((MsgOwnerRandomChat) chatSession).getSessionId());
		}

		return bytesWriter.toByteArray();
	}


	/**
	 * Any service id other than these three is ignored without reading res.
	 */
	public static void processPacketAck(int svcId, BytesReader res) throws ParseException
	{
		if (Configs.getMoChatSvcId() == svcId)
		{
			processResponseDescPrivate(res);
		}
		else if (svcId == Configs.GetGroupChatSvcID())
		{
			processResponseDescGroup(res);
		}
		else if (Configs.getRandomChatSvcId() == svcId)
		{
			processResponseDescRancomChat(res);
		}

	}

	/**
	 * Reads group id, protocol id, sender and act in that order. Unlike the private and
	 * random-chat parsers, it returns before looking at act when no pending task matches, so such
	 * an ack changes no state.
	 */
	private static void processResponseDescGroup(BytesReader res) throws ParseException
	{
		long groupId = res.readLong();
		long protocolId = res.readLong();
		int sender = res.readInt();
		byte act = (byte) res.readByte();
		TaskV1MessageSendBase removedTask = TaskV1MessageSendBase.getTaskByProtocolId(protocolId);
		if (null == removedTask)
		{
			return;
		}
		// The task is cancelled whatever act turns out to be, including unknown values.
		removedTask.cancelTask();
		switch (act)
		{
			case ACK_SEND_MESSAGE:
				MoLog.i("[ACK]", "[ACK_SEND_MESSAGE] groupId=" + groupId + "; ProtocolId=" + protocolId + "senderId=" + sender);
				MoChatMessage message = removedTask.getMoChatMessage();
				// A message being resent is deleted and stored again under a fresh local id from
				// Configs.GetNextMsgId before its state becomes 16.
				if (message.isOutgoingReSending())
				{
					ChatMessagesManager.getIns().deleteMessage(message, false);
					message.setMsgId(Configs.GetNextMsgId());
					ChatMessagesManager.getIns().insertOrUpdateMessage(message, false, true);
				}
				ChatMessagesManager.getIns().handleSentMessageStates(protocolId, message.getMsgOwner(), 16, Util.getCurrentTime());
				break;
			default:
				MoLog.i(TAG, "processResponseDescGroup unknown ack status: " + act);
				break;
		}

	}

	/**
	 * Layout is sender int, protocol id long, act byte, then an optional flags byte. Processing
	 * continues with no matching task, so ACK_READ is handled even then.
	 */
	private static void processResponseDescPrivate(BytesReader res) throws ParseException
	{
		int sender = res.readInt();//Peer
		long protocolId = res.readLong();//ProtocolId
		int act = res.readByte();
		TaskV1MessageSendBase removedTask = TaskV1MessageSendBase.getTaskByProtocolId(protocolId);
		if (null != removedTask)
		{
			removedTask.cancelTask();
		}
		//optional flags; 1 means the peer requires friend request verification
		int flags = 0;
		// Flags are read only if bytes remain; a parse error there is printed and flags stays 0.
		if (res.position() < res.counter())
		{
			try
			{
				flags = res.readByte();
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		// The local tip is added only when the sender is a known contact; it is not counted and
		// raises no notification.
		if (flags == 1)
		{
			MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(sender);
			if (peer != null)
			{
				String tipContent = TSLProxy.trans("Message not sent.") + String.format(TSLProxy.trans("%s requires friend request verification. Please send a friend request to chat."), peer.getName());
				// The system message takes its id from GetNextMsgIdToSend, not GetNextMsgId as the
				// resend path does.
				MoChatSystemMessage systemMessage = new MoChatSystemMessage(new MsgOwnerPrivate(sender, true), tipContent, Util.getCurrentTime(), Configs.GetNextMsgIdToSend());
				systemMessage.setSystemMsgType(MoChatSystemMessage.TSystemMsgType.EFriendRequestTip);
				systemMessage.setNeedCount(false);
				systemMessage.setNeedNotification(false);
				ChatMessagesManager.getIns().handleProtocolMessage(systemMessage);
			}
		}

		switch (act)
		{
			case ACK_SEND_MESSAGE:
				// With no matching task, an ACK_SEND_MESSAGE only gets logged.
				MoChatMessage message = removedTask != null ? removedTask.getMoChatMessage() : null;
				MoLog.i("[ACK]", "[ACK_SEND_MESSAGE] sender=" + sender + "; ProtocolId=" + protocolId + " message == null? " + (message == null));
				if (message != null)
				{
					MoLog.i("[ACK]", "[ACK_SEND_MESSAGE] sender=" + sender + "; ProtocolId=" + protocolId + " message != null " + message.getSessionType());
					switch (message.getSessionType())
					{
						case SESSION_TYPE_MO_CHAT:
							// Flags 1 records state 256 instead of 16 and skips the resend
							// reinsert.
							if (flags == 1)
							{
								ChatMessagesManager.getIns().handleSentMessageStates(protocolId, message.getMsgOwner(), 256, System.currentTimeMillis());
							}
							else
							{
								if (message.isOutgoingReSending())
								{
									ChatMessagesManager.getIns().deleteMessage(message, false);
									message.setMsgId(Configs.GetNextMsgId());
									ChatMessagesManager.getIns().insertOrUpdateMessage(message, false, true);
								}
								ChatMessagesManager.getIns().handleSentMessageStates(protocolId, message.getMsgOwner(), 16, System.currentTimeMillis());

							}
							break;
						// A group-type message acked through this service gets no state change.
						case SESSION_TYPE_GROUP_CHAT:
							break;
						case SESSION_TYPE_BROADCAST:
							// Broadcast messages get handleBroadcastSentSucceeded instead of a
							// state-16 update.
							ChatMessagesManager.getIns().handleBroadcastSentSucceeded(message);
							break;
						default:
							break;
					}
				}
				break;

			case ACK_READ:
				MoLog.i("[ACK]", "[ACK_READ] sender=" + sender + "; ProtocolId=" + protocolId);
				// Records state 4 for the protocol id under a private owner built from the sender.
				ChatMessagesManager.getIns().handleReceivedMessageStates(protocolId, new MsgOwnerPrivate(sender, true), 4);
				break;
			default:
				MoLog.i(TAG, "processResponseDescPrivate unknown ack status: " + act);
				break;
		}

	}

	/**
	 * Same as the private parser except that a session id long always follows act and there is no
	 * flags byte. ACK_READ builds its owner from both sender and session id.
	 */
	private static void processResponseDescRancomChat(BytesReader res) throws ParseException
	{
		int sender = res.readInt();//Peer
		long protocolId = res.readLong();//ProtocolId
		int act = res.readByte();
		long sessionId = res.readLong();
		TaskV1MessageSendBase removedTask = TaskV1MessageSendBase.getTaskByProtocolId(protocolId);
		if (null != removedTask)
		{
			removedTask.cancelTask();
		}

		switch (act)
		{
			case ACK_SEND_MESSAGE:
				MoChatMessage message = removedTask != null ? removedTask.getMoChatMessage() : null;
				MoLog.i("[ACK]", "[ACK_SEND_MESSAGE_RANDOM_CHAT] sender=" + sender + "; ProtocolId=" + protocolId + " message == null? " + (message == null));
				if (message != null)
				{
					MoLog.i("[ACK]", "[ACK_SEND_MESSAGE_RANDOM_CHAT] sender=" + sender + "; ProtocolId=" + protocolId + " message != null " + message.getSessionType());
					switch (message.getSessionType())
					{
						case SESSION_TYPE_RANDOM_CHAT:
							if (message.isOutgoingReSending())
							{
								ChatMessagesManager.getIns().deleteMessage(message, false);
								message.setMsgId(Configs.GetNextMsgId());
								ChatMessagesManager.getIns().insertOrUpdateMessage(message, false, true);
							}
							ChatMessagesManager.getIns().handleSentMessageStates(protocolId, message.getMsgOwner(), 16, System.currentTimeMillis());
							break;
						default:
							break;
					}
				}
				break;

			case ACK_READ:
				MoLog.i("[ACK]", "[ACK_READ_RANDOM_CHAT] sender=" + sender + "; ProtocolId=" + protocolId);
				ChatMessagesManager.getIns().handleReceivedMessageStates(protocolId, new MsgOwnerRandomChat(sender, sessionId, true), 4);
				break;
			default:
				MoLog.i(TAG, "processResponseDescPrivate unknown ack status: " + act);
				break;
		}

	}


	/**
	 * Works on a copy of the table's values, so the loop is unaffected if the table changes while
	 * it runs. Only the first task found with a matching protocol id is cancelled.
	 */
	public static void cancelMsgSend(long protocolId)
	{
		ArrayList<BaseMoTask> list = new ArrayList<BaseMoTask>(gReqTable.values());
		for (BaseMoTask task : list)
		{
			if (task instanceof TaskV1MessageSendBase)
			{
				TaskV1MessageSendBase msgSendTask = (TaskV1MessageSendBase) task;
				MoChatMessage msg = msgSendTask.getMoChatMessage();
				if (msg != null && msg.getProtocolMsgId() == protocolId)
				{
					msgSendTask.cancelTask();
					break;
				}
			}
		}
	}

	/**
	 * Linear search over a copy of gReqTable. It returns the first matching task in the table's
	 * iteration order, or null if none matches.
	 */
	public static TaskV1MessageSendBase getTaskByProtocolId(long protocolId)
	{
		ArrayList<BaseMoTask> list = new ArrayList<BaseMoTask>(gReqTable.values());
		for (BaseMoTask task : list)
		{
			if (task instanceof TaskV1MessageSendBase)
			{
				TaskV1MessageSendBase msgSendTask = (TaskV1MessageSendBase) task;
				MoChatMessage msg = msgSendTask.getMoChatMessage();
				if (msg != null && msg.getProtocolMsgId() == protocolId)
				{
					return msgSendTask;
				}
			}
		}
		return null;
	}
}
