/*
 * Empty Wire message acknowledging an unlike. With no fields, any two instances are equal and
 * share hash 0, and its Builder serves only to pass unknown fields through setBuilder.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

public final class RespUnlikeMedia extends Message {

    public RespUnlikeMedia() {
    }

    private RespUnlikeMedia(Builder builder) {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RespUnlikeMedia;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public static final class Builder extends Message.Builder<RespUnlikeMedia> {

        public Builder() {
        }

        public Builder(RespUnlikeMedia message) {
            super(message);
        }

        @Override
        public RespUnlikeMedia build() {
            return new RespUnlikeMedia(this);
        }
    }

}
