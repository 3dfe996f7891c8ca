/*
 * Response message with no fields. Every instance equals every other, and all hash to 0. The
 * Builder carries nothing, so build() yields the same content whether or not it was seeded from an
 * existing message.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class RespExitGroup extends Message {

  public RespExitGroup() {
    super();
  }

  private RespExitGroup(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RespExitGroup;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespExitGroup> {

    public Builder() {
    }

    public Builder(RespExitGroup message) {
      super(message);
    }

    @Override
    public RespExitGroup build() {
      return new RespExitGroup(this);
    }
  }
}
