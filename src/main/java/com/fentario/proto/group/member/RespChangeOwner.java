package com.fentario.proto.group.member;

import com.squareup.wire.Message;

/**
 * Response message with no fields. equals accepts any instance of this type and hashCode is always
 * 0, so the two agree. The Builder carries no state of its own, and build() passes it to
 * setBuilder.
 */
public final class RespChangeOwner extends Message {

  public RespChangeOwner() {
    super();
  }

  private RespChangeOwner(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RespChangeOwner;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespChangeOwner> {

    public Builder() {
    }

    public Builder(RespChangeOwner message) {
      super(message);
    }

    @Override
    public RespChangeOwner build() {
      return new RespChangeOwner(this);
    }
  }
}
