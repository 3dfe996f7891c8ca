/*
 * Fieldless request message: every instance equals every other and all hash to 0, and build only
 * hands builder-held base data through setBuilder.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class ReqGetGroups extends Message {

    public ReqGetGroups() {
    }

    private ReqGetGroups(Builder builder) {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqGetGroups)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant 0 matches equals, which treats any two instances as equal.
        return 0;
    }

    public static final class Builder extends Message.Builder<ReqGetGroups> {

        public Builder() {
        }

        public Builder(ReqGetGroups message) {
            super(message);
        }

        @Override
        public ReqGetGroups build() {
            return new ReqGetGroups(this);
        }
    }
}
