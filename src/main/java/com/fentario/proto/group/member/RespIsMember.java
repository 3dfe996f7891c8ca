/*
 * Holds one optional boolean membership answer, built through its Builder and compared and hashed
 * by that single field.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespIsMember extends Message {

    /**
     * Readers fall back to this when is_member is absent. The constructors leave an unset field
     * null rather than false.
     */
    public static final Boolean DEFAULT_IS_MEMBER = false;

    @ProtoField(tag = 1, type = Message.Datatype.BOOL)
    public final Boolean is_member;

    public RespIsMember(Boolean is_member) {
        this.is_member = is_member;
    }

    private RespIsMember(Builder builder) {
        this(builder.is_member);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RespIsMember)) return false;
        RespIsMember other = (RespIsMember) o;
        return equals(is_member, other.is_member);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Cached after the first call: true hashes to 1231 and false to 1237. A null field hashes
        // to 0, which is treated as uncomputed and recomputed every time.
        if (result == 0) {
            result = is_member != null ? is_member.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespIsMember> {

        public Boolean is_member;

        public Builder() {
            super();
        }

        /**
         * Copies is_member from the message, or leaves it null when the message is null.
         */
        public Builder(RespIsMember message) {
            super(message);
            if (message == null) return;
            is_member = message.is_member;
        }

        public Builder is_member(Boolean is_member) {
            this.is_member = is_member;
            return this;
        }

        @Override
        public RespIsMember build() {
            return new RespIsMember(this);
        }
    }
}
