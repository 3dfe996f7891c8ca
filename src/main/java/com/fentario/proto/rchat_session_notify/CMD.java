package com.fentario.proto.rchat_session_notify;

import com.squareup.wire.ProtoEnum;

/**
 * Each notice's number is the tag of its field in RChatSessionNotification and is the value sent
 * on the wire, so existing numbers must never be renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    NOTIFY_SESSION_CREATED(1),
    NOTIFY_SESSION_ENDED(2);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
