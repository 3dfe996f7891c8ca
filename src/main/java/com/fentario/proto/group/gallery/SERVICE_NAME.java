/*
 * Protobuf enum with one constant, GROUP_GALLERY, whose wire number returned by getValue is 0.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME
        implements ProtoEnum {
    GROUP_GALLERY(0);

    private final int value;

    private SERVICE_NAME(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
