/*
 * Protobuf enum ordering admin results by creation time; getValue returns the wire number, 1 for
 * ascending or 2 for descending.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

public enum AdminOrderType
        implements ProtoEnum {
    CREATE_TIME_ASC(1),
    CREATE_TIME_DESC(2);

    private final int value;

    private AdminOrderType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
