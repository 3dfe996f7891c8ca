/*
 * Builds the outgoing packet for a video message. genPacket stamps a MonetPacket with the
 * inherited request id and the message's service type. It then encodes seven entries under
 * TYPE_VIDEO: the length, a seconds timestamp, the creator id, the transfer id, the packet count,
 * the total data length and thumbnail bytes read from the attachment file. Field values are read
 * straight from the stored MoChatVideoMessage each time GetValue is called.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.File;
import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendVideo extends TaskV1MessageSendBase
{
	private static final String TAG = "TaskV1MessageSendVideo";
	MoChatVideoMessage msg;
	
	public TaskV1MessageSendVideo(MoChatVideoMessage message)
	{
		msg = message;
	}
	
	@Override
	protected MoChatMessage getMoChatMessage()
	{
		return msg;
	}
	
	
	
	@Override
	protected MonetPacket genPacket() throws IOException
	{
		final MonetPacket req = new MonetPacket(mRequestId);
		req.msgType = msg.getServiceType();
		
		try
		{
			// Entries are listed in tag order 0 through 6.
			req.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_VIDEO,	new ITLVEntry[] {
					//short - the time length of the video
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes((short)(int)(msg.mVideoLengthInMicroSecond/1000)); }
							@Override public byte GetTag() {	return VIDEO_TAG_TIME_LEN_IN_SEC; }
					},
					//Integer - the message time in seconds
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes((int)(msg.getTime() / 1000)); }
							@Override public byte GetTag() {	return VIDEO_TAG_TIMESTAMP; }
					},
					//long - the creator's user id
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.mVideoCreateUserId); }
							@Override public byte GetTag() {	return VIDEO_TAG_CREATE_USER_ID; } 
					},
					//String
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.mVideoTransferId); }
							@Override public byte GetTag() {	return VIDEO_TAG_TRANSFER_FILE_ID; }
					},
					//int
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.mVideoTransferPacketCount); }
							@Override public byte GetTag() {	return VIDEO_TAG_PACKET_COUNT; }
					},
					//long
					new ITLVEntry() {@Override public byte[] GetValue() {	return Util.toBytes(msg.mVideoFileDataLen);	}
							@Override public byte GetTag() {	return VIDEO_TAG_TOTAL_DATA_LEN; }
					},
					//bytes - thumbnail data, empty if the file can't be read
					new ITLVEntry() {@Override
						public byte[] GetValue()
						{
							// The thumbnail bytes come from the file at getAttachment(), read each
							// time GetValue runs.
							File voiceFile = new File(msg.getAttachment());
							byte[] thumbnailData = FileUtil.readBin(voiceFile);
							// A null result from readBin becomes an empty array, so this entry
							// then carries a zero-length value.
							if(thumbnailData == null)
							{
								thumbnailData = new byte[0];
							}
							return thumbnailData;
						}
						@Override public byte GetTag() {	return VIDEO_TAG_THUMBNAIL_DATA; }
					}
				
			},(byte) 0);
		} 
		catch (IOException e)
		{
			// On IOException only the trace is printed, and req is returned.
			e.printStackTrace();
		}
		return req;
	}
	
	
	
	
	
	
	/**
	 * Type code for video payloads; the tag bytes below number the seven entries.
	 */
	public static final byte TYPE_VIDEO = 17;

	
	public static final byte VIDEO_TAG_TIME_LEN_IN_SEC = 0;
	public static final byte VIDEO_TAG_TIMESTAMP = 1;
	public static final byte VIDEO_TAG_CREATE_USER_ID = 2;
	public static final byte VIDEO_TAG_TRANSFER_FILE_ID = 3;
	public static final byte VIDEO_TAG_PACKET_COUNT = 4;
	public static final byte VIDEO_TAG_TOTAL_DATA_LEN = 5;
	public static final byte VIDEO_TAG_THUMBNAIL_DATA = 6;

	@Override
	protected String getTaskName()
	{
		return TAG;
	}
}
