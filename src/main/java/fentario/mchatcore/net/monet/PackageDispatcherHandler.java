/*
 * Moves the network layer's work onto one Android Handler thread: packet decoding, task starts,
 * timeout resends and failures, and disconnects all arrive as Messages, and handleMessage unpacks
 * each one. processPacket picks a decoder by comparing msgType with service ids from Configs. The
 * private, random-chat and group families read a request id and an action byte (the first two also
 * a gzip flag) and call a per-action handler. The V2 family reads a header parsed as MoHead and
 * routes by service name. Received chat messages are buffered and passed to ChatMessagesManager in
 * batches, delayed up to 500 ms during bursts when needToNotify is set.
 */
package fentario.mchatcore.net.monet;

import android.os.Handler;
import android.os.Message;

import com.fentario.proto.head.MoHead;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.chat.ChatMessagesManager;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.net.monet.fun1.BaseMoTaskV1;
import fentario.mchatcore.net.monet.fun1.NotifyV1GroupNoAck;
import fentario.mchatcore.net.monet.fun1.NotifyV1GroupOnNameChanged;
import fentario.mchatcore.net.monet.fun1.NotifyV1GroupOnUserJoined;
import fentario.mchatcore.net.monet.fun1.NotifyV1GroupOnUserLeft;
import fentario.mchatcore.net.monet.fun1.NotifyV1MessageGroupRecv;
import fentario.mchatcore.net.monet.fun1.NotifyV1MessagePrivateRecv;
import fentario.mchatcore.net.monet.fun1.NotifyV1MessageRandomChatRecv;
import fentario.mchatcore.net.monet.fun1.NotifyV1PrivateNoAck;
import fentario.mchatcore.net.monet.fun1.NotifyV1PrivateUpdateMessageStatus;
import fentario.mchatcore.net.monet.fun1.NotifyV1PrivateUserOnlineStatusUpdated;
import fentario.mchatcore.net.monet.fun1.NotifyV1RandomChatNoAck;
import fentario.mchatcore.net.monet.fun1.NotifyV1RandomChatUpdateMessageStatus;
import fentario.mchatcore.net.monet.fun1.NotifyV1RandomChataUserOnlineStatusUpdated;
import fentario.mchatcore.net.monet.fun1.TaskV1GroupInvite;
import fentario.mchatcore.net.monet.fun1.TaskV1GroupQuit;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageReadReport;
import fentario.mchatcore.net.monet.fun1.TaskV1MessageSendBase;
import fentario.mchatcore.net.monet.fun1.TaskV1NotifyGroupAck;
import fentario.mchatcore.net.monet.fun1.TaskV1NotifyPrivateAck;
import fentario.mchatcore.net.monet.fun1.TaskV1NotifyRandomChatAck;
import fentario.mchatcore.net.monet.fun1.TaskV1PrivateStartPushing;
import fentario.mchatcore.net.monet.fun1.TaskV1RancomChatMessageReadReport;
import fentario.mchatcore.net.monet.fun2.BaseMoTaskV2;
import fentario.mchatcore.net.monet.fun2.NotifyPublicGroup;
import fentario.mchatcore.net.monet.fun2.NotifyRandomChat;
import fentario.mchatcore.net.monet.fun2.TMonetServiceName;
import fentario.mchatcore.net.monet.fun2.WireInstance;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;


public class PackageDispatcherHandler extends Handler {
	private static final String TAG = "PackageDispatcherHandler";

	/**
	 * These are the what codes that handleMessage switches on. Pairing removeMessages with
	 * sendEmptyMessageDelayed on MSG_HANDLE_PROTOCOL_MESSAGE keeps at most one delayed flush
	 * queued.
	 */
	private static final int MSG_PROCESS_PACKET = 300;
	private static final int MSG_ON_DISCONNECT = 301;
	private static final int MSG_HANDLE_PROTOCOL_MESSAGE = 302;
	private static final int MSG_ON_START_MO_TASK = 303;
	private static final int MSG_ON_RESEND_PACKAGE_BY_TIMEOUT = 304;
	private static final int MSG_ON_FAILED_SEND_PACKAGE_BY_TIMEOUT = 305;

	/**
	 * Messages waiting for the next flush; filled by handleProtocolReceiveMessage and emptied by
	 * handleProtocolMessage.
	 */
	private ArrayList<AChatMessage2> mChatMessageArrayList = new ArrayList<AChatMessage2>();
	/**
	 * Time of the last flush; starting at 0 means the first received batch is flushed at once.
	 */
	private long mLastHandleProtocolMessageTime = 0;

	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, so every
	 * message here runs on that thread.
	 */
	PackageDispatcherHandler() {
	}

	void onProcessPacket(final MonetPacket pac, final boolean needToNotify) {
		// Both values travel as one Object array in msg.obj, and handleMessage casts them back in
		// this order.
		final Object[] param = new Object[] { pac, Boolean.valueOf(needToNotify) };
		Message.obtain(this, MSG_PROCESS_PACKET, param).sendToTarget();
	}

	void onStartMoTask(BaseMoTask baseMoTask, final int intervalMs, final int maxRetryTime) {
		// The order must match the casts in the MSG_ON_START_MO_TASK case: task, interval, retry
		// count.
		final Object[] param = new Object[] { baseMoTask, Integer.valueOf(intervalMs), Integer.valueOf(maxRetryTime) };
		Message.obtain(this, MSG_ON_START_MO_TASK, param).sendToTarget();
	}

	/**
	 * Called from BaseMoTask's timer thread; posting moves the resend onto this handler's thread.
	 */
	public void onResendPackageByTimeOut(final BaseMoTask baseMoTask) {
		Message.obtain(this, MSG_ON_RESEND_PACKAGE_BY_TIMEOUT, baseMoTask).sendToTarget();
	}

	public void onFailedSendPackageByTimeOut(final BaseMoTask baseMoTask) {
		Message.obtain(this, MSG_ON_FAILED_SEND_PACKAGE_BY_TIMEOUT, baseMoTask).sendToTarget();
	}

	@Override
	public void handleMessage(final Message msg) {
		// Any Throwable is logged here, so one bad message does not end the looper thread.
		try {
			switch (msg.what) {
			case MSG_PROCESS_PACKET:
				Object[] param = (Object[]) msg.obj;
				processPacket((MonetPacket) param[0], ((Boolean) param[1]).booleanValue());
				break;
			case MSG_ON_DISCONNECT:
				BaseMoTask.onDisconnect();
				break;
			case MSG_HANDLE_PROTOCOL_MESSAGE:
				handleProtocolMessage();
				break;
			case MSG_ON_START_MO_TASK:
				param = (Object[]) msg.obj;
				((BaseMoTask) param[0]).startInDispatcherHandler(this, ((Integer) param[1]).intValue(),
						((Integer) param[2]).intValue());
				break;
			case MSG_ON_RESEND_PACKAGE_BY_TIMEOUT:
				((BaseMoTask) msg.obj).resendPackageByTimeOut();
				break;
			case MSG_ON_FAILED_SEND_PACKAGE_BY_TIMEOUT:
				((BaseMoTask) msg.obj).failedSendPackageByTimeOut();
			default:
				// do nothing
			}
		} catch (final Throwable t) {
			MoLog.e(TAG, "Error in IM handler loop", t);
		}
	}

	public void processPacket(final MonetPacket pac, final boolean needToNotify) {
		// A missing packet or payload is dropped without a log.
		if (pac == null || pac.payload == null) {
			return;
		}

		// Declared outside try so finally can finish it; it is null when it was never built or was
		// closed and not replaced.
		BytesReader br = null;

		try {
			br = new BytesReader(pac.payload);

			byte[] unGzipByte = null;
			int msgType = pac.msgType;
			// Private chat: the header is a request id, an action byte and a gzip flag.
			if (Configs.getMoChatSvcId() == msgType) {
				int reqId = br.readInt();
				byte action = (byte) br.readByte();

				final byte isGzip = (byte) br.readByte();
				// isGzip is a signed byte, so a flag byte of 0x80 or more reads as negative and
				// the body is treated as plain. When the flag is set, everything from
				// br.position() to the end is unzipped and read through a new reader; a null
				// result drops the packet.
				if(isGzip > 0){
					int skip_length = br.position();
					unGzipByte = Util.unGZip(pac.payload,skip_length, pac.payload.length - skip_length);
					br.close();
					// the closed reader is not finished
					br = null;
					if(unGzipByte != null){
						br = new BytesReader(unGzipByte);
					}else{
						return ;
					}
				}

				// Clearing the payload means a second processPacket call on this packet returns at
				// the null check.
				pac.payload = null;

				// Unknown actions are ignored; only the pushing action passes reqId on, to
				// BaseMoTaskV1.
				switch (action) {
				case NotifyV1PrivateNoAck.ACT_SEND_MSG_NO_ACK: // send message no ack
					NotifyV1PrivateNoAck.handleSendMessageNoAck(br);
					break;
				case NotifyV1MessagePrivateRecv.ACT_SEND_MESSAGE: // message received
					NotifyV1MessagePrivateRecv.handleSendMessage(br, needToNotify);
					break;
				case TaskV1NotifyPrivateAck.ACT_ACK: // send message ack
					TaskV1MessageSendBase.processPacketAck(msgType, br);
					break;
				case NotifyV1PrivateUserOnlineStatusUpdated.ACT_ON_USER_ONLINE_STATUS_UPDATED: // user online status updated
					NotifyV1PrivateUserOnlineStatusUpdated.handleOnUserOnlineStatusUpdated(br);
					break;
				case TaskV1MessageReadReport.ACT_UPDATE_MESSAGE_STATUS: // message status updated
					NotifyV1PrivateUpdateMessageStatus.handleUpdateMessageStatus(br);
					break;
				case TaskV1PrivateStartPushing.ACT_START_PUSHING_MSGS:
					BaseMoTaskV1.processPacket(msgType, action, br, reqId);  //here for pull
					break;
				default:
					// do nothing
				}
			} else if (Configs.getRandomChatSvcId() == msgType) {
				int reqId = br.readInt();
				byte action = (byte) br.readByte();

				final byte isGzip = (byte) br.readByte();
				if(isGzip > 0){
					int skip_length = br.position();
					unGzipByte = Util.unGZip(pac.payload,skip_length, pac.payload.length - skip_length);
					br.close();
					// the closed reader is not finished
					br = null;
					if(unGzipByte != null){
						br = new BytesReader(unGzipByte);
					}else{
						return ;
					}
				}

				pac.payload = null;

				switch (action) {
				case NotifyV1MessageRandomChatRecv.ACT_SEND_MESSAGE: // message received
					NotifyV1MessageRandomChatRecv.handleSendMessage(br, needToNotify);
					break;
				case TaskV1NotifyRandomChatAck.ACT_ACK: // send message ack
					TaskV1MessageSendBase.processPacketAck(msgType, br);
					break;
				case NotifyV1RandomChatNoAck.ACT_SEND_MSG_NO_ACK: // send message no ack
					NotifyV1RandomChatNoAck.handleSendMessageNoAck(br);
					break;
				case NotifyV1RandomChataUserOnlineStatusUpdated.ACT_ON_USER_ONLINE_STATUS_UPDATED: // user online status updated
					NotifyV1RandomChataUserOnlineStatusUpdated.handleOnUserOnlineStatusUpdated(br);
					break;
				case TaskV1RancomChatMessageReadReport.ACT_UPDATE_MESSAGE_STATUS: // message status updated
					NotifyV1RandomChatUpdateMessageStatus.handleUpdateMessageStatus(br);
					break;
				// Action 3 goes to BaseMoTaskV1 with the reqId, like the pushing case in the
				// private branch.
				case 3:
					BaseMoTaskV1.processPacket(msgType, action, br, reqId);  //here for pull
					break;
				default:
					break; //do nothing
				}
			} else if (Configs.GetGroupChatSvcID() == msgType) {
				final int reqId = br.readInt();
				final byte action = (byte) br.readByte();

				if (Configs.IsDebug()) {
					MoLog.i(TAG, "receive group msg action = " + action + " requestId=" + reqId);
				}
				pac.payload = null;
				switch (action) {
				case NotifyV1MessageGroupRecv.ACT_GROUP_SEND_MESSAGE: // message received
					NotifyV1MessageGroupRecv.handleSendMessage(br, needToNotify);
					break;
				case NotifyV1GroupNoAck.ACT_GROUP_SEND_MESSAGE_NO_ACK: // send message no ack
					NotifyV1GroupNoAck.handleSendMessageNoAck(br);
					break;
				// Group uses ACT_GROUP_ACK (11) for the send ack, where private and random chat use
				// ACT_ACK (12).
				case TaskV1NotifyGroupAck.ACT_GROUP_ACK: // send message ack
					TaskV1MessageSendBase.processPacketAck(msgType, br);
					break;
				case NotifyV1GroupOnUserJoined.ACT_GROUP_ON_USER_JOINED_GROUP_CHAT: // user joined
					NotifyV1GroupOnUserJoined.handleOnUserJoinedGroupChat(br);
					break;
				case NotifyV1GroupOnUserLeft.ACT_GROUP_ON_USER_LEFT_GROUP_CHAT: // user left
					NotifyV1GroupOnUserLeft.handleOnUserLeftGroupChat(br);
					break;
				case NotifyV1GroupOnNameChanged.ACT_GROUP_ON_GROUP_NAME_CHANGED: // group name changed
					NotifyV1GroupOnNameChanged.handleOnGroupNameChanged(br);
					break;
				// Invite and quit are the group actions handed to BaseMoTaskV1 with reqId.
				case TaskV1GroupInvite.ACT_GROUP_INVITE_USER_TO_EXISTING_GROUP_CHAT:
					BaseMoTaskV1.processPacket(msgType, action, br, reqId);
					break;
				case TaskV1GroupQuit.ACT_GROUP_QUIT_GROUP_CHAT:
					BaseMoTaskV1.processPacket(msgType, action, br, reqId);  //here for pull
					break;
				default:
					// do nothing
				}
			} else if (Configs.GetV2SvcID() == msgType) {
				// The V2 layout is header length, body length, then the header bytes and the body
				// bytes. For lengths 12 and 300, the reader consumes 12 and then 300 bytes after
				// the two ints.
				int wirelength = br.readInt();
				int bufferlength = br.readInt();
				byte[] headerbyte = br.readBytes(wirelength);
				byte[] messagebyte = br.readBytes(bufferlength);
				MoHead moHead = WireInstance.getInstance().getWire().parseFrom(headerbyte, MoHead.class);
				MoLog.d(TAG,"PackageDispatcherHandler moHead = " + moHead.toString());

				// Notify services have their own processors, the six other listed services share
				// BaseMoTaskV2, and any other name is ignored. If parseValue yields null, the
				// switch throws NullPointerException, which is caught and printed below.
				TMonetServiceName serviceName = TMonetServiceName.parseValue(moHead.name);
				switch (serviceName){
					case SERVICE_GROUP_NOTIFY_MSG:
						NotifyPublicGroup.processPacket(moHead,messagebyte);
						break;
					case SERVICE_RANDOM_CHAT_NOTIFY:
						NotifyRandomChat.processPacket(moHead,messagebyte);
						break;
					case SERVICE_RANDOM_CHAT:
					case SERVICE_GROUP_MSG:
					case SERVICE_GROUP_INFO:
					case SERVICE_GROUP_MEMBER:
					case SERVICE_GROUP_NOTIFY_CENTER:
					case SERVICE_GROUP_GALLERY:
						BaseMoTaskV2.processPacket(moHead, messagebyte);
						break;
					default:
						break;
				}
			} else {
				MoLog.i(TAG,"Unkown packet pattern : " + pac.msgType);
			}
		} catch (final ParseException e) {
			MoLog.e(TAG,"Parse error",e);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if(br != null){
				br.finish();
			}
		}
	}

	/**
	 * Appends, then flushes now unless needToNotify is set and the last flush was under 500 ms
	 * ago; in that case any queued flush is replaced by one 500 ms out. The gap is measured from
	 * the last flush, not the last arrival. With a flush at t=0 and batches at 100, 300 and 550
	 * ms, the first two push the flush to 600 and then 800, and the third flushes at once and
	 * cancels it.
	 */
	public void handleProtocolReceiveMessage(ArrayList<AChatMessage2> chatMessageList, final boolean needToNotify) {
		mChatMessageArrayList.addAll(chatMessageList);

		if (needToNotify && (System.currentTimeMillis() - mLastHandleProtocolMessageTime) < 500) {
			removeMessages(MSG_HANDLE_PROTOCOL_MESSAGE);
			sendEmptyMessageDelayed(MSG_HANDLE_PROTOCOL_MESSAGE, 500);
		} else {
			// Cancels a pending delayed flush, since this call empties the buffer now.
			removeMessages(MSG_HANDLE_PROTOCOL_MESSAGE);
			handleProtocolMessage();
		}
	}

	private void handleProtocolMessage() {
		if (mChatMessageArrayList.size() > 0) {
			// Hands off a copy and clears the buffer, so messages added during or after the call
			// start a new batch.
			ArrayList<AChatMessage2> list = new ArrayList<AChatMessage2>(mChatMessageArrayList);

			mChatMessageArrayList.clear();
			ChatMessagesManager.getIns().handleProtocolMessage(list);
		}

		// Updated even when nothing was flushed, which restarts the 500 ms window.
		mLastHandleProtocolMessageTime = System.currentTimeMillis();

	}

	/**
	 * Posted so that BaseMoTask.onDisconnect, which fails every task in its table, runs on the
	 * handler thread.
	 */
	public void onDisconnect() {
		Message.obtain(this, MSG_ON_DISCONNECT).sendToTarget();
	}
}
