/*
 * Decodes a received YouTube-share message from a tag-prefixed field list, fills in whichever
 * fields are present, and hands the resulting MoChatYoutubeMessage to the PackageDispatcherManager
 * singleton. Fields may come in any order. Tags the code does not recognise are skipped by their
 * 2-byte length, so newer senders can add fields. A missing or zero timestamp is replaced with the
 * local current time.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.net.monet.PackageDispatcherManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1MessageReceiveYoutube {
    /**
     * Every variable starts at null or 0, so any tag absent from the payload reaches the
     * constructor as null or 0. isPush and protocolID are passed through unchanged to the message
     * and the dispatcher.
     */
    protected static void  prcYoutubeMessage(boolean isPush, MsgOwnerBase msgOwner, long protocolID, BytesReader reader) throws ParseException {
        long msgTimestamp = 0L;
        byte fields = 0;
        byte commandId = 0;
        int commandLength = 0;
        String videoTitle = null;
        String avatarImageUrl = null;
        String videoThumbNailUrl = null;
        String videoDescription = null;
        String videoID = null;
        int viewCount = 0;

        // Field count is read as a signed byte, so values above 127 become negative and the loop
        // then reads no fields.
        fields = (byte) reader.readByte();
        for (int i = 0; i < fields; i++)
        {
            commandId = (byte) reader.readByte();
            if(commandId == 2) {
                // view count
                reader.readShort();
                viewCount = reader.readInt();
            } else if(commandId == 5) {
                // video id
                videoID = reader.readShortString();
            } else if(commandId == 1) {
                // timestamp in seconds
                reader.readShort();
                msgTimestamp = reader.readInt();
                // Seconds are scaled to milliseconds in long arithmetic; for example 1000 s
                // becomes 1,000,000 ms.
                msgTimestamp = msgTimestamp * 1000L;
            } else if(commandId == 4) {
                // avatar url
                avatarImageUrl = reader.readShortString();
            } else if(commandId == 0) {
                // title
                videoTitle = reader.readShortString();
            } else if(commandId == 6) {
                // thumbnail url
                videoThumbNailUrl = reader.readShortString();
            } else if(commandId == 7) {
                // description
                videoDescription = reader.readShortString();
            }
            else {
                // An unknown tag is assumed to carry a 2-byte length followed by that many bytes;
                // skipping them keeps the reader aligned for the next tag.
                commandLength = reader.readShort();
                reader.skip(commandLength);
            }
        }
        // A zero timestamp means no timestamp tag was present, or the sender sent 0.
        if(msgTimestamp == 0L)
        {
            msgTimestamp = Util.getCurrentTime();
        }
        MoChatYoutubeMessage msg = new MoChatYoutubeMessage(msgOwner, avatarImageUrl, videoID, videoTitle, viewCount, avatarImageUrl, videoThumbNailUrl, videoDescription, msgTimestamp, protocolID);
        PackageDispatcherManager.getInstance().handleProtocolRecvMessage(msg, isPush);
    }
}
