/*
 * Response message with no fields. Any two instances are equal and every instance hashes to 0,
 * which keeps equals and hashCode consistent. The Builder holds no state, and build() only hands
 * it to setBuilder.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;

public final class RespAdminAdd extends Message {

  public RespAdminAdd() {
    super();
  }

  private RespAdminAdd(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RespAdminAdd;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespAdminAdd> {

    public Builder() {
    }

    public Builder(RespAdminAdd message) {
      super(message);
    }

    @Override
    public RespAdminAdd build() {
      return new RespAdminAdd(this);
    }
  }
}
