/*
 * Protobuf enum whose single constant, GROUP_INFO, reports wire value 0 through getValue().
 */
package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {
    GROUP_INFO(0);

    private SERVICE_NAME(int value) {
        this.value = value;
    }

    private final int value;

    @Override
    public int getValue() {
        return value;
    }
}
