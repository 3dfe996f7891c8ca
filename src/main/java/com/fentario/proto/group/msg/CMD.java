package com.fentario.proto.group.msg;

import com.squareup.wire.ProtoEnum;

/**
 * Each command's number is the tag of its request field in ReqGroupMsg and is the value sent on
 * the wire, so existing numbers must never be renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    CMD_SEND_MSG(1),
    CMD_GET_MSG(2),
    CMD_GET_MSG_UPDATE(3);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
