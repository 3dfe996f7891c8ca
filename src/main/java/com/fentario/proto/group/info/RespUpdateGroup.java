/*
 * Wire protobuf message with no fields. Every instance therefore equals every other and hashes to
 * 0, and the Builder only carries itself to the private constructor for setBuilder.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

public final class RespUpdateGroup extends Message {

    private RespUpdateGroup(Builder builder) {
        setBuilder(builder);
    }

    public RespUpdateGroup() {
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        return other instanceof RespUpdateGroup;
    }

    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The result is always 0, the cache's "not computed" value, so this branch runs on
            // every call.
            result = 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespUpdateGroup> {

        public Builder() {
        }

        public Builder(RespUpdateGroup message) {
            super(message);
        }
    
        @Override public RespUpdateGroup build() {
            return new RespUpdateGroup(this);
        }
    }
}
