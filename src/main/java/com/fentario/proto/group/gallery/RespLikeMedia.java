/*
 * Empty Wire message acknowledging a like. Since it has no fields, all instances are equal and
 * hash to 0, and its Builder only carries unknown fields through setBuilder.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

public final class RespLikeMedia extends Message {

    public RespLikeMedia() {
    }

    private RespLikeMedia(Builder builder) {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RespLikeMedia;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public static final class Builder extends Message.Builder<RespLikeMedia> {

        public Builder() {
        }

        public Builder(RespLikeMedia message) {
            super(message);
        }

        @Override
        public RespLikeMedia build() {
            return new RespLikeMedia(this);
        }
    }

}
