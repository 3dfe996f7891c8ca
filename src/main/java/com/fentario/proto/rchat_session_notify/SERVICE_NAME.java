/*
 * Single-constant protobuf enum naming the notify service; getValue returns its wire number, 0.
 */
package com.fentario.proto.rchat_session_notify;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {

    RCHAT_SESSION_NOTIFY(0);

    private final int value;

    private SERVICE_NAME(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
