package com.fentario.proto.group.notify.center;

import com.squareup.wire.ProtoEnum;

/**
 * Each command's number is the tag of its request field in ReqNotifyCenter and is the value sent
 * on the wire, so existing numbers must never be renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    CMD_SEND_REQUEST(1),
    CMD_REJECT_REQUEST(2),
    CMD_ACCEPT_REQUEST(3),
    CMD_GET_REQUESTS(4),
    CMD_GET_REQUEST_NEW_COUNT(5);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
