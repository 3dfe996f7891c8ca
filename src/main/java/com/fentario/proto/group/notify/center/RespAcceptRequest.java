/*
 * A fieldless immutable Wire message: any two instances are equal and all hash to 0, so only its
 * type carries meaning.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;

public final class RespAcceptRequest extends Message {

  public RespAcceptRequest() {
  }

  private RespAcceptRequest(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof RespAcceptRequest);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespAcceptRequest> {

    public Builder() {
    }

    /**
     * Only unknown fields come from the given message, since there are no declared fields to copy.
     */
    public Builder(RespAcceptRequest message) {
      super(message);
    }

    @Override
    public RespAcceptRequest build() {
      return new RespAcceptRequest(this);
    }
  }
}
