/*
 * Handles random-chat typing and recording notifications that need no ack. It mirrors the private
 * handler, but also pulls a session id out of the payload's last 8 bytes and forwards it with
 * every state change. getSessionId looks ahead to those bytes and then returns to the current
 * offset, so the tag list can still be parsed in order. Unknown types are logged only.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.logic.chatsession.ChatSessionStatusManager;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1RandomChatNoAck {

    private static final String TAG = "NotifyV1RandomChatNoAck";

    public static final byte ACT_SEND_MSG_NO_ACK = 2;

    public static final byte TYPE_TYPING = 4;
            public static final byte TYPING_TAG_STATUS = 0;

    public static final byte TYPE_RECORDING = 13;
    public static final byte RECORDING_TAG_STATUS = 0;

    public static void handleSendMessageNoAck(BytesReader reader) throws ParseException {
        int gotId = reader.readInt();

        // server time, unused
        reader.readLong();

        byte typeTag = (byte) reader.readByte();
        // Must run after the type byte is read: the position saved inside getSessionId is the one
        // the tag count is read from next.
        long sessionId = getSessionId(reader);

        switch (typeTag) {
            case TYPE_TYPING:
                byte typingTagCount = (byte) reader.readByte();
                for (int i = 0; i < typingTagCount; i++) {
                    byte commandID = (byte) reader.readByte();
                    if (commandID == NotifyV1RandomChatNoAck.TYPING_TAG_STATUS) {
                        // The status tag's 2-byte length is discarded, because the value is always
                        // one state byte.
                        reader.readShort();
                        byte typingState = (byte) reader.readByte();
                        ChatSessionStatusManager.getInst().handleRandomChatTypingStateChange(gotId, typingState, sessionId);
                    } else {
                        // Unrecognised tags are skipped by their 2-byte length, so the tags that
                        // follow stay aligned.
                        reader.skip(reader.readShort());
                    }
                }
                break;
            case TYPE_RECORDING:
                byte recordingTagCount = (byte) reader.readByte();
                for (int i = 0; i < recordingTagCount; i++) {
                    byte commandID = (byte) reader.readByte();
                    if (commandID == NotifyV1RandomChatNoAck.RECORDING_TAG_STATUS) {
                        reader.readShort();
                        byte recordingState = (byte) reader.readByte();
                        ChatSessionStatusManager.getInst().handleRandomChatRecordingStateChange(gotId, recordingState, sessionId);
                    } else {
                        reader.skip(reader.readShort());
                    }
                }
                break;
            default:
                // Unknown types are logged only; the session id read earlier is not used.
                MoLog.i(TAG, "unknown no-ack-message type "+typeTag);
                break;
        }
    }

    // The session id is stored in the last 8 bytes; read it and restore the reader position.
    private static long getSessionId(BytesReader reader) throws ParseException {
        // The position is saved because reset() below rewinds the reader, and skip(curP) then
        // restores this exact offset.
        int curP = reader.position();
        // The skip is computed from available(), so the long read lands on the trailing 8 bytes
        // only when available() counts the bytes left from the current position. For example, with
        // 30 bytes left it skips 22 and reads the last 8, which needs at least 8 bytes remaining.
        int pos = reader.available() - 8 ;
        reader.skip(pos);
        long sessionID = reader.readLong();
        reader.reset();
        reader.skip(curP);
        return sessionID;
    }



}
