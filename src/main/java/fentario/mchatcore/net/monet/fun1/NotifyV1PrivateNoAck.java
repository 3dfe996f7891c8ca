/*
 * Handles private-chat notifications that need no acknowledgement, namely typing and recording
 * indicators. The layout is a receiver id, an ignored server time, a type byte, then a tag list.
 * The status tag's state byte is forwarded to the ChatSessionStatusManager singleton, keyed by the
 * peer id. Any other type is only logged, and its remaining bytes are left unread.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chatsession.ChatSessionStatusManager;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1PrivateNoAck {

    private static final String TAG = "NotifyV1PrivateNoAck";

    public static final byte ACT_SEND_MSG_NO_ACK = 2;

    public static final byte TYPE_TYPING = 4;
    public static final byte TYPING_TAG_STATUS = 0;// 1 byte

    public static final byte TYPE_RECORDING = 13;

    public static final byte RECORDING_TAG_STATUS = 0;// 1 byte


    public static void handleSendMessageNoAck(BytesReader reader) throws ParseException {
        // The sender's id, and the key under which the typing or recording state is stored.
        int receiverMonetId = reader.readInt();

        // server time, unused
        reader.readLong();

        byte typeTag = (byte) reader.readByte();
        switch (typeTag) {
            case TYPE_TYPING:
                // Tag count is a signed byte, so a count above 127 reads as negative and the loop
                // is skipped.
                byte typingTagCount = (byte) reader.readByte();
                for (int i = 0; i < typingTagCount; i++) {
                    byte commandID = (byte) reader.readByte();
                    if (commandID == NotifyV1PrivateNoAck.TYPING_TAG_STATUS) {
                        // The status tag's 2-byte length is read and discarded, because its value
                        // is always a single state byte.
                        reader.readShort();
                        byte typingState = (byte) reader.readByte();
                        ChatSessionStatusManager.getInst().handleTypingStateChange(receiverMonetId, typingState);
                    } else {
                        // Other tags are skipped by their own 2-byte length, so that later tags in
                        // the list stay aligned.
                        reader.skip(reader.readShort());
                    }
                }
                break;
            case TYPE_RECORDING:
                byte recordingTagCount = (byte) reader.readByte();
                for (int i = 0; i < recordingTagCount; i++) {
                    byte commandID = (byte) reader.readByte();
                    if (commandID == NotifyV1PrivateNoAck.RECORDING_TAG_STATUS) {
                        reader.readShort();
                        byte recordingState = (byte) reader.readByte();
                        ChatSessionStatusManager.getInst().handleRecordingStateChange(receiverMonetId, recordingState);
                    } else {
                        reader.skip(reader.readShort());
                    }
                }
                break;
            default:
                // An unrecognised type is only logged; no state changes and no exception is
                // raised.
                MoLog.i(TAG, "unknown no-ack-message type "+typeTag);
                break;
        }
    }
}
