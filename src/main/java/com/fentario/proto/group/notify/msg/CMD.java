package com.fentario.proto.group.notify.msg;

import com.squareup.wire.ProtoEnum;

/**
 * Each push's number is the tag of its field in PushNotifyMsg (CMD_APPROVE_STATUS_NOTIFY carries
 * notify_group_status) and is the value sent on the wire, so existing numbers must never be
 * renumbered or reused.
 */
public enum CMD implements ProtoEnum {
    CMD_MSG_NOTIFY(1),
    CMD_APPLY_NOTIFY(2),
    CMD_REJECT_NOTIFY(3),
    CMD_ACCEPT_NOTIFY(4),
    CMD_KICK_NOTIFY(5),
    CMD_EXIT_NOTIFY(6),
    CMD_ASSIGN_NOTIFY(7),
    CMD_ADD_NOTIFY(8),
    CMD_APPROVE_STATUS_NOTIFY(9);

    private final int value;

    private CMD(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
