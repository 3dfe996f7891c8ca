/*
 * Builds the outgoing packet for a shared video message. genPacket takes the service type from the
 * message itself and hands the payload layout to genSendMessagePayload from the base class. It
 * passes the owner, the protocol message id, the video content type and seven tag/value entries.
 * Each entry is an anonymous ITLVEntry that reads the message only when its GetValue is called, so
 * field values are taken at serialization time, not when the array is built. getMoChatMessage
 * returns the same message to the base class.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.MoChatMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class TaskV1MessageSendYoutube extends TaskV1MessageSendBase {
    private static final String TAG = "TaskV1MessageSendYoutube";

    /**
     * Content-type byte passed as the third argument of genSendMessagePayload.
     */
    public static final byte TYPE_YOUTUBE = 0x0C;

    /**
     * Tag bytes returned by the entries' GetTag methods; value 3 is not used by any entry here.
     */
    public static final byte YOUTUBE_TAG_URL = 0;
    public static final byte YOUTUBE_TAG_TIMESTAMP = 1;
    public static final byte YOUTUBE_TAG_DURATION = 2;
    public static final byte YOUTUBE_TAG_TITLE = 4;
    public static final byte YOUTUBE_TAG_THUMBNAIL_URL = 5;
    public static final byte YOUTUBE_TAG_VIDEO_ID = 6;
    public static final byte YOUTUBE_TAG_DESCRIPTION = 7;

    /**
     * The message being sent; every entry's GetValue reads it and getMoChatMessage returns it.
     */
    MoChatYoutubeMessage msg;

    public TaskV1MessageSendYoutube(MoChatYoutubeMessage msg) {
        this.msg = msg;
    }

    @Override
    protected MonetPacket genPacket() throws IOException {
        MonetPacket packet = new MonetPacket(mRequestId);
        // The service type comes from the message rather than from Configs, unlike the ack and
        // indicator tasks, so the packet goes to whichever service the message reports.
        packet.msgType = msg.getServiceType();

        try {
            // The array lists URL, duration, title, thumbnail, video id, description and, last,
            // the timestamp, even though its tag is 1. The final (byte) 0 is a trailing argument
            // to genSendMessagePayload.
            packet.payload = genSendMessagePayload(msg.getMsgOwner(), msg.getProtocolMsgId(), TYPE_YOUTUBE,
                    new ITLVEntry[]{
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    return Util.toBytes(msg.GetUrl());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_URL;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    // Duration goes through Util.toBytes with whatever type
                                    // GetDuration returns, and that type decides which overload
                                    // encodes it.
                                    return Util.toBytes(msg.GetDuration());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_DURATION;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    return Util.toBytes(msg.GetTitle());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_TITLE;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    return Util.toBytes(msg.GetThumbnail());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_THUMBNAIL_URL;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    return Util.toBytes(msg.GetVideoID());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_VIDEO_ID;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    return Util.toBytes(msg.getDescription());
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_DESCRIPTION;
                                }
                            },
                            new ITLVEntry() {
                                @Override
                                public byte[] GetValue() {
                                    // getTime is divided by 1000 and truncated, e.g. 12,345
                                    // becomes 12. The int cast selects the int overload of
                                    // Util.toBytes rather than the long one.
                                    return Util.toBytes((int) (msg.getTime() / 1000));
                                }

                                @Override
                                public byte GetTag() {
                                    return YOUTUBE_TAG_TIMESTAMP;
                                }
                            },
                    }, (byte) 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return packet;
    }

    @Override
    protected String getTaskName() {
        // The TAG constant serves as this task's name for the base class.
        return TAG;
    }

    @Override
    protected MoChatMessage getMoChatMessage() {
        // Gives the base class the same message the entries read from.
        return msg;
    }
}
