/*
 * Represents the empty reply to deleting one media item as a Wire protobuf message without fields.
 * All instances compare equal and share hash code 0, and build() simply wraps the builder through
 * setBuilder.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

/**
 * 删除单个媒体
 */
public final class RespDeleteMedia extends Message {

  public RespDeleteMedia() {
  }

  private RespDeleteMedia(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Any RespDeleteMedia equals any other, since no field can differ.
    if (!(o instanceof RespDeleteMedia)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespDeleteMedia> {

    public Builder() {
    }

    public Builder(RespDeleteMedia message) {
      super(message);
    }

    @Override
    public RespDeleteMedia build() {
      return new RespDeleteMedia(this);
    }
  }
}
