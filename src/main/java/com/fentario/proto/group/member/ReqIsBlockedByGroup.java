/*
 * Request message naming a group id (tag 1) and a uid (tag 2), both optional 32-bit ints, made
 * directly or through the nested Builder. Equality and hash depend on both fields, taken in that
 * order.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * ///////////////////////////////////////
 * /// Get Group Is Blocked by group
 * ///////////////////////////////////////
 */
public final class ReqIsBlockedByGroup extends Message {

    /**
     * The constructors do not apply either default; a field left unset in the builder stays null.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_UID = 0;

    @ProtoField(tag = 1, type = INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = INT32)
    public final Integer uid;

    private ReqIsBlockedByGroup(Builder builder) {
        this(builder.group_id, builder.uid);
        setBuilder(builder);
    }

    public ReqIsBlockedByGroup(Integer group_id, Integer uid) {
        this.group_id = group_id;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqIsBlockedByGroup)) return false;
        ReqIsBlockedByGroup o = (ReqIsBlockedByGroup) other;
        return equals(group_id, o.group_id)
                && equals(uid, o.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // group_id comes first, then uid: group_id 3 and uid 4 give 3 * 37 + 4 = 115, while
            // swapping the values gives 4 * 37 + 3 = 151, so order matters. Both fields 0 or null
            // give 0, which is never cached and is recomputed on each call.
            result = group_id != null ? group_id.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqIsBlockedByGroup> {

        public Integer group_id;

        public Integer uid;

        public Builder() {
        }

        /**
         * With a null message both fields stay null; otherwise both values are copied from it.
         */
        public Builder(ReqIsBlockedByGroup message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
            this.uid = message.uid;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public ReqIsBlockedByGroup build() {
            return new ReqIsBlockedByGroup(this);
        }
    }
}
