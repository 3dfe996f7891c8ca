/*
 * A fieldless immutable Wire message, used as a bare marker branch inside ReqNotifyCenter.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;

public final class ReqGetRequestNewCount extends Message {

  public ReqGetRequestNewCount() {
  }

  private ReqGetRequestNewCount(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    // With no fields to compare, any two instances are equal, so the fixed hash of 0 below keeps
    // equals and hashCode consistent.
    return (o instanceof ReqGetRequestNewCount);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqGetRequestNewCount> {

    public Builder() {
    }

    public Builder(ReqGetRequestNewCount message) {
      super(message);
    }

    @Override
    public ReqGetRequestNewCount build() {
      return new ReqGetRequestNewCount(this);
    }
  }
}
