/*
 * Empty Wire protobuf message with no fields, made directly or through its Builder. Since it
 * carries no data, every instance equals every other and all of them share one hash code.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;

public final class RespEndSession extends Message {

    public static final class Builder extends Message.Builder<RespEndSession> {

        public Builder() {
        }

        public Builder(RespEndSession message) {
            super(message);
        }

        @Override
        public RespEndSession build() {
            return new RespEndSession(this);
        }
    }

    public RespEndSession() {
    }

    private RespEndSession(Builder builder) {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RespEndSession;
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which accepts any RespEndSession.
        return 0;
    }
}
