/*
 * Parses a video message's metadata entries (duration, size, orientation, width, height, timestamp
 * and cover image), writes the cover to the chat cache, and dispatches a received-video message.
 * One new random file name is shared by the cover JPEG and the MP4 path in the app media
 * directory, and only the cover is written here.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.File;

import fentario.mchatcore.cache.Cache;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveVideo
{
	protected static void prcVideoMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{

		byte i = 0;
		byte count = (byte) reader.readByte();

		String videoLocalPath = null;
		String videoCoverPath = null;
		String title = "";
		int videoWidth = 0;
		int videoHeight = 0;
		long fileSize = 0;
		short duration = 0;
		short orientation = 0;
		long msg_action_time_stamp_ms = 0;
		byte[] coverBytes = null;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();
			if (tag == 0)
			{
				reader.readShort();
				// Duration is a 2-byte value read after its 2-byte length and kept as a short.
				duration = (short) reader.readShort();
			}
			else if (tag == 6)
			{
				coverBytes = reader.readShortByte();
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp_ms = 1000 * time;// sec to ms
			}
			else if (tag == 5)
			{
				reader.readShort();
				videoWidth = reader.readInt();
			}
			else if (tag == 3)
			{
				reader.readShort();
				// File size is an 8-byte long read after its length field.
				fileSize = reader.readLong();
			}
			else if (tag == 4)
			{
				reader.readShort();
				orientation = (short) reader.readShort();
			}
			else if (tag == 2)
			{
				reader.readShort();
				videoHeight = reader.readInt();
			}
			else
			{
				int len = reader.readShort();
				reader.skip(len);

			}
		}

		if (msg_action_time_stamp_ms == 0)
			msg_action_time_stamp_ms = Util.getCurrentTime();
		
		// Both paths use the same random name, which ties the cover to its video file.
		String fileName = FileUtil.getFileRandomName();
		videoLocalPath = Cache.getAppMediaDir() + fileName + FileUtil.TFileContentType.EVideo_mp4.toFileSuffixStr();
		videoCoverPath = CacheChat.getChatDataWriteFileWay(fileName, FileUtil.TFileContentType.EImage_jpeg);
		
		// The cover is written before the message is dispatched, so its path already has content.
		// When tag 6 was absent, coverBytes is still null here.
		FileUtil.writeBin(new File(videoCoverPath), coverBytes);

		// The duration is multiplied by 1000 in int arithmetic for VideoData, so 15 becomes 15000.
		VideoData video = new VideoData(videoLocalPath, videoCoverPath, duration * 1000);

		// The title is always empty and the fourth argument is an empty string. The from-type
		// marks the video as received.
		MoChatVideoMessage message = new MoChatVideoMessage(msgOwner, title, video, "", videoWidth,videoHeight
				, fileSize, orientation, msg_action_time_stamp_ms, msg_id,MoChatVideoMessage.TVideoFromType.EReceivedVideo);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(message, isOffline);

	}
}
