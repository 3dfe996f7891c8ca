/*
 * Protobuf enum of review states for GroupInfo.status, numbered 1 to 3; getValue returns the wire
 * number.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

public enum GroupStatus
        implements ProtoEnum {
    UNDER_REVIEW(1),
    APPROVED(2),
    DECLINED(3);

    private final int value;

    private GroupStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
