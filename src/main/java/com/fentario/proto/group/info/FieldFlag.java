/*
 * Protobuf enum naming group fields by the numbers 1 to 14. These numbers do not all match
 * GroupInfo tags: for example OWNER is 13 here but tag 10 there, and DOMAIN has no GroupInfo
 * field.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.ProtoEnum;

public enum FieldFlag
        implements ProtoEnum {
    ID(1),
    PIN(2),
    NAME(3),
    DESC(4),
    ICON(5),
    MAX_MEMBER_NUM(6),
    CURRENT_MEMBER_NUM(7),
    CREATE_TIME(8),
    SEQ(9),
    STATUS(10),
    TYPE(11),
    LEVEL(12),
    OWNER(13),
    DOMAIN(14);

    private final int value;

    private FieldFlag(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
