/*
 * Represents the empty reply to adding one media item as a Wire protobuf message with no fields.
 * Every instance equals every other and all hash to 0, which keeps equals and hashCode consistent;
 * the Builder exists only to follow Wire's builder pattern.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

/**
 * 添加单个媒体
 */
public final class RespAddMedia extends Message {

  public RespAddMedia() {
  }

  private RespAddMedia(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespAddMedia)) return false;
    // With no fields to compare, the type check alone decides equality.
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespAddMedia> {

    public Builder() {
    }

    public Builder(RespAddMedia message) {
      super(message);
    }

    @Override
    public RespAddMedia build() {
      return new RespAddMedia(this);
    }
  }
}
