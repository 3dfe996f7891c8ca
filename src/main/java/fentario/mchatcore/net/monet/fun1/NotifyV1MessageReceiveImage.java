/*
 * Parses an image message: the image bytes are written to the chat cache as a JPEG named after the
 * message id, the stored file's size supplies width and height, and a message pointing at that
 * path is dispatched.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveImage
{
	protected static void prcImageMessage(boolean isOffline, MsgOwnerBase msgOwner, long msg_id, BytesReader reader) throws ParseException
	{
		byte i = 0;
		byte count = (byte) reader.readByte();

		byte[] imageBytes;
		String image_path = "";

		long msg_action_time_stamp = 0;

		while ((i++) < count)
		{
			byte tag = (byte) reader.readByte();

			if (tag == 0)
			{
				// The write happens during parsing, so the cache file exists before the size
				// lookup below. If tag 0 never arrives the path stays empty.
				imageBytes = reader.readShortByte();
				image_path = CacheChat.WriteChatData(String.valueOf(msg_id), imageBytes,
						FileUtil.TFileContentType.EImage_jpeg);
			}
			else if (tag == 1)
			{
				reader.readShort();
				long time = reader.readInt();
				msg_action_time_stamp = 1000 * time;// sec to ms

			}
			else if (tag == 3)
			{
				// Tag 3 is read as a length and one byte, and its value is discarded. Only tags 0,
				// 1 and 3 are consumed here.
				reader.readShort();
				reader.readByte();
			}
		}

		// Zero means no timestamp entry was seen, so the current time is used.
		if (msg_action_time_stamp == 0)
			msg_action_time_stamp = Util.getCurrentTime();

		// Index 0 is passed to the message as width and index 1 as height.
		int[] widthHeight = new int[2];
		BitmapUtil.getBitmapSize(image_path, widthHeight);

		MoChatImageMessage imageMessage = new MoChatImageMessage(msgOwner, image_path, "", widthHeight[0],
				widthHeight[1], msg_action_time_stamp, msg_id);

		PackageDispatcherManager.getInstance().handleProtocolRecvMessage(imageMessage, isOffline);
	}
}
