/*
 * Wire protobuf message with no fields, built directly or through its Builder; any two instances
 * are equal and every instance hashes to 0, so only its presence in a containing message carries
 * information.
 */
package com.fentario.proto.idsequence;

import com.squareup.wire.Message;

public final class ReqGetId extends Message {

  public ReqGetId() {
  }

  private ReqGetId(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqGetId)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqGetId> {

    public Builder() {
      super();
    }

    public Builder(ReqGetId message) {
      super(message);
    }

    @Override
    public ReqGetId build() {
      return new ReqGetId(this);
    }
  }
}
