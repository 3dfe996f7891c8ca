/*
 * Request message with a group id (tag 1), a uid (tag 3) and an is_blocked flag (tag 4); no field
 * in this class uses tag 2, so tag numbers do not match field positions. The nested Builder
 * gathers the three values and build fixes them in a message with final fields. Equality and hash
 * cover all three.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;

/**
 * ///////////////////////////////////////
 * /// Remove Member
 * ///////////////////////////////////////
 */
public final class ReqKickMember extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_UID = 0;
    /**
     * The constructor does not apply this default; an is_blocked left unset in the builder stays
     * null rather than false.
     */
    public static final Boolean DEFAULT_IS_BLOCKED = false;

    @ProtoField(tag = 1, type = INT32)
    public final Integer group_id;

    @ProtoField(tag = 3, type = INT32)
    public final Integer uid;

    @ProtoField(tag = 4, type = BOOL)
    public final Boolean is_blocked;

    private ReqKickMember(Builder builder) {
        // The this(...) call comes first, so all three fields are set before setBuilder hands the
        // builder to the base Message.
        this(builder.group_id, builder.uid, builder.is_blocked);
        setBuilder(builder);
    }

    public ReqKickMember(Integer group_id, Integer uid, Boolean is_blocked) {
        this.group_id = group_id;
        this.uid = uid;
        this.is_blocked = is_blocked;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqKickMember)) return false;
        ReqKickMember o = (ReqKickMember) other;
        return equals(group_id, o.group_id)
                && equals(uid, o.uid)
                && equals(is_blocked, o.is_blocked);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Boolean hashes to 1231 for true and 1237 for false, so a set flag always adds a
            // nonzero term: group_id 2, uid 9, is_blocked true give (2 * 37 + 9) * 37 + 1231 = 83
            // * 37 + 1231 = 4302.
            result = group_id != null ? group_id.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (is_blocked != null ? is_blocked.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqKickMember> {

        public Integer group_id;

        public Integer uid;

        public Boolean is_blocked;

        public Builder() {
        }

        /**
         * A null message leaves all three fields null; otherwise each one is copied from the
         * message.
         */
        public Builder(ReqKickMember message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
            this.uid = message.uid;
            this.is_blocked = message.is_blocked;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        public Builder is_blocked(Boolean is_blocked) {
            this.is_blocked = is_blocked;
            return this;
        }

        @Override
        public ReqKickMember build() {
            return new ReqKickMember(this);
        }
    }
}
