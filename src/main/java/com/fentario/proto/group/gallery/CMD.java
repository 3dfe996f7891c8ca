package com.fentario.proto.group.gallery;

import com.squareup.wire.ProtoEnum;

/**
 * Each command's number is the tag of its request field in ReqGroupGallery and is the value sent
 * on the wire, so existing numbers must never be renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    CMD_GET_LATEST_MEDIA(1),
    CMD_GET_HOTTEST_MEDIA(2),
    CMD_LIKE_MEDIA(3),
    CMD_UNLIKE_MEDIA(4),
    CMD_DELETE_MEDIA(5),
    CMD_GET_HOTTEST_MEDIA_BATCH(7);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
