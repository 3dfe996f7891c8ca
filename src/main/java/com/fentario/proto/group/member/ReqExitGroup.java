/*
 * Request message carrying only the id of the group to leave, built directly or through a Builder;
 * equality and hashing follow that one field.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqExitGroup extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;

    /**
     * The field uses tag 2, not 1, so a peer must read the group id from tag 2 for this message.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer group_id;

    public ReqExitGroup(Integer group_id) {
        this.group_id = group_id;
    }

    private ReqExitGroup(Builder builder) {
        this(builder.group_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqExitGroup)) return false;
        ReqExitGroup other = (ReqExitGroup) o;
        return equals(group_id, other.group_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is just the group id's hash, cached unless it comes to 0; a group id of 0 or
        // null is recomputed on every call.
        return result == 0 ? (hashCode = group_id != null ? group_id.hashCode() : 0) : result;
    }

    public static final class Builder extends Message.Builder<ReqExitGroup> {

        public Integer group_id;

        public Builder() {
        }

        public Builder(ReqExitGroup message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        @Override
        public ReqExitGroup build() {
            return new ReqExitGroup(this);
        }
    }
}
