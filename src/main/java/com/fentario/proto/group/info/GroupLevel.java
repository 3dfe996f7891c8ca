/*
 * Protobuf enum with one group level, DEFAULT_LEVEL, whose wire number from getValue is 1.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

public enum GroupLevel
        implements ProtoEnum {
    DEFAULT_LEVEL(1);

    private final int value;

    private GroupLevel(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
