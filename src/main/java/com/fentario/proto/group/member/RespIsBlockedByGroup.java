/*
 * Holds one optional boolean answer for a blocked-by-group check, built through its Builder and
 * compared and hashed by that single field.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespIsBlockedByGroup extends Message {
    /**
     * Default for readers when is_blocked is absent. The constructors never apply it, so an unset
     * field stays null rather than false.
     */
    public static final Boolean DEFAULT_IS_BLOCKED = false;

    @ProtoField(tag = 1, type = Message.Datatype.BOOL)
    public final Boolean is_blocked;

    public RespIsBlockedByGroup(Boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    private RespIsBlockedByGroup(Builder builder) {
        this(builder.is_blocked);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RespIsBlockedByGroup)) return false;
        RespIsBlockedByGroup other = (RespIsBlockedByGroup) o;
        return equals(is_blocked, other.is_blocked);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is cached in the inherited field. Boolean's fixed hashes give 1231 for true and
        // 1237 for false. Null gives 0, which counts as uncomputed and is recomputed on each call.
        if (result == 0) {
            result = is_blocked != null ? is_blocked.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespIsBlockedByGroup> {

        public Boolean is_blocked;

        public Builder() {
            super();
        }

        /**
         * A null message leaves is_blocked null.
         */
        public Builder(RespIsBlockedByGroup message) {
            super(message);
            if (message == null) return;
            is_blocked = message.is_blocked;
        }

        public Builder is_blocked(Boolean is_blocked) {
            this.is_blocked = is_blocked;
            return this;
        }

        @Override
        public RespIsBlockedByGroup build() {
            return new RespIsBlockedByGroup(this);
        }
    }
}
