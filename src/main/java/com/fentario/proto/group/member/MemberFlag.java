/*
 * Member's message setting in a group, sent as 0 to receive messages or 1 for muted.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.ProtoEnum;

public enum MemberFlag implements ProtoEnum {
    RECEIVE_MSG(0),
    MUTE(1);

    private final int value;

    private MemberFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
