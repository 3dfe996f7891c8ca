/*
 * Empty Wire protobuf message with no fields, made directly or through its Builder. Since it
 * carries no data, every instance equals every other and all of them share one hash code.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;

public final class RespFindSession extends Message {

    public static final class Builder extends Message.Builder<RespFindSession> {

        public Builder() {
        }

        public Builder(RespFindSession message) {
            super(message);
        }

        @Override
        public RespFindSession build() {
            return new RespFindSession(this);
        }
    }

    public RespFindSession() {
    }

    private RespFindSession(Builder builder) {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RespFindSession;
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which accepts any RespFindSession.
        return 0;
    }
}
