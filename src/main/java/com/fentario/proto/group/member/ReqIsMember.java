/*
 * Request message pairing a uid (tag 1) with a group id (tag 2), both optional 32-bit ints. The
 * nested Builder collects them and build makes a message with final fields, whose equality and
 * hash cover both values.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * ///////////////////////////////////////
 * /// Check if the user is member of the group
 * ///////////////////////////////////////
 */
public final class ReqIsMember extends Message {

    /**
     * The constructor does not apply these defaults; a field left null in the builder stays null
     * in the message.
     */
    public static final Integer DEFAULT_UID = 0;
    public static final Integer DEFAULT_GROUP_ID = 0;

    @ProtoField(tag = 1, type = INT32)
    public final Integer uid;

    @ProtoField(tag = 2, type = INT32)
    public final Integer group_id;

    private ReqIsMember(Builder builder) {
        this(builder.uid, builder.group_id);
        setBuilder(builder);
    }

    public ReqIsMember(Integer uid, Integer group_id) {
        this.uid = uid;
        this.group_id = group_id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqIsMember)) return false;
        ReqIsMember o = (ReqIsMember) other;
        return equals(uid, o.uid)
                && equals(group_id, o.group_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The field order here is uid then group_id, the reverse of ReqIsBlockedByGroup: uid 5
            // and group_id 7 give 5 * 37 + 7 = 192. A result of 0, as when both fields are 0 or
            // null, is not cached and is recomputed on each call.
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqIsMember> {

        public Integer uid;

        public Integer group_id;

        public Builder() {
        }

        /**
         * With a null message both fields stay null; otherwise uid and group_id are copied from
         * it.
         */
        public Builder(ReqIsMember message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.group_id = message.group_id;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        @Override
        public ReqIsMember build() {
            return new ReqIsMember(this);
        }
    }
}
