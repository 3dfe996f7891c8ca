/*
 * Request message naming a group and the user id to make its new owner. Both fields are optional
 * int32 values filled by the constructor or the Builder; equals compares both, and hashCode caches
 * group_id*37 + target_id.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqChangeOwner extends Message {

    /**
     * Neither constructor applies these; an unset id stays null.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_TARGET_ID = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer target_id;

    public ReqChangeOwner(Integer group_id, Integer target_id) {
        this.group_id = group_id;
        this.target_id = target_id;
    }

    private ReqChangeOwner(Builder builder) {
        this(builder.group_id, builder.target_id);
        // setBuilder hands the base message any builder-held data beyond the two ids, such as
        // unknown fields.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqChangeOwner)) return false;
        ReqChangeOwner other = (ReqChangeOwner) o;
        return equals(group_id, other.group_id)
                && equals(target_id, other.target_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            // Example: group 3 and target 8 give 3*37+8 = 119; if both are null the result is 0,
            // and because 0 means uncached it is recomputed on each call.
            result = result * 37 + (target_id != null ? target_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqChangeOwner> {

        public Integer group_id;
        public Integer target_id;

        public Builder() {
        }

        public Builder(ReqChangeOwner message) {
            super(message);
            // A null source leaves both fields null.
            if (message == null) return;
            this.group_id = message.group_id;
            this.target_id = message.target_id;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder target_id(Integer target_id) {
            this.target_id = target_id;
            return this;
        }

        @Override
        public ReqChangeOwner build() {
            return new ReqChangeOwner(this);
        }
    }
}
