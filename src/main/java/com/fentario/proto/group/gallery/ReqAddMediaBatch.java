/*
 * Defines a Wire protobuf message with no fields, so an instance carries nothing but its type.
 * Because every instance holds the same state, equals accepts any instance of this class and
 * hashCode returns a constant 0, which keeps the two consistent.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

public final class ReqAddMediaBatch extends Message {

    public ReqAddMediaBatch() {
    }

    private ReqAddMediaBatch(Builder builder) {
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        return other == this || (other instanceof ReqAddMediaBatch);
    }

    public int hashCode() {
        return 0;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqAddMediaBatch> {
        public Builder(ReqAddMediaBatch message) {
            super(message);
        }

        public Builder() {
        }

        public ReqAddMediaBatch build() {
            return new ReqAddMediaBatch(this);
        }
    }

}
