/*
 * Represents the empty reply to a batch add as a field-less Wire protobuf message. Any two
 * instances are equal and every one hashes to 0, so equals and hashCode agree. build() only passes
 * the builder through setBuilder.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;

/**
 * 批量添加媒体
 */
public final class RespAddMediaBatch extends Message {

  public RespAddMediaBatch() {
  }

  private RespAddMediaBatch(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Equality depends only on the runtime type, because there are no fields.
    if (!(o instanceof RespAddMediaBatch)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespAddMediaBatch> {

    public Builder() {
    }

    public Builder(RespAddMediaBatch message) {
      super(message);
    }

    @Override
    public RespAddMediaBatch build() {
      return new RespAddMediaBatch(this);
    }
  }
}
