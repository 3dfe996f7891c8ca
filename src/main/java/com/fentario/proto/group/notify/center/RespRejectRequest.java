/*
 * Wire message with no fields, used as a marker. Every instance equals every other, and all of
 * them hash to 0.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;

public final class RespRejectRequest extends Message {

  public static final class Builder extends Message.Builder<RespRejectRequest> {

    public Builder() {
    }

    public Builder(RespRejectRequest message) {
      super(message);
    }

    @Override
    public RespRejectRequest build() {
      return new RespRejectRequest(this);
    }
  }

  public RespRejectRequest() {
  }

  private RespRejectRequest(Builder builder) {
    // There are no fields to copy, so the constructor only records the builder through setBuilder.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RespRejectRequest;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
