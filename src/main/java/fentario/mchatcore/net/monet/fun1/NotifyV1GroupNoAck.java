package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class NotifyV1GroupNoAck
{
    // 2 sendMessageNoAck
    public static final byte ACT_GROUP_SEND_MESSAGE_NO_ACK = 2;

    /**
     * Only moves the reader past the record; unlike the other group handlers it starts no ack.
     */
    public static void handleSendMessageNoAck(BytesReader br) throws ParseException {
        // user id, group id, message id and message type are read and discarded
        br.readInt();
        br.readLong();
        br.readLong();
        br.readByte();
    }


}
