package com.fentario.proto.rchat_session;

import com.squareup.wire.ProtoEnum;

/**
 * Each command's number is the tag of its request field in RChatSessionReq and is the value sent
 * on the wire, so existing numbers must never be renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    LIST_TOPICS(1),
    FIND_SESSION(2),
    END_SESSION(3);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
