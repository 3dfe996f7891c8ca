/*
 * Request message carrying one group id under tag 1, built directly or via a Builder; equals and
 * hashCode depend only on that id.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGetMembers extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    public ReqGetMembers(Integer group_id) {
        this.group_id = group_id;
    }

    private ReqGetMembers(Builder builder) {
        this(builder.group_id);
        // setBuilder passes builder-held data beyond group_id, such as unknown fields, to the base
        // message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqGetMembers)) return false;
        ReqGetMembers other = (ReqGetMembers) o;
        return equals(group_id, other.group_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Caches the id's hash in the inherited field; because 0 marks an empty cache, a group id
        // of 0 or null is recomputed on every call.
        return result == 0 ? (hashCode = group_id != null ? group_id.hashCode() : 0) : result;
    }

    public static final class Builder extends Message.Builder<ReqGetMembers> {

        public Integer group_id;

        public Builder() {
        }

        public Builder(ReqGetMembers message) {
            super(message);
            // With a null source, the builder starts with group_id null.
            if (message == null) return;
            this.group_id = message.group_id;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        @Override
        public ReqGetMembers build() {
            return new ReqGetMembers(this);
        }
    }
}
