package com.fentario.proto.idsequence;

import com.squareup.wire.Message;

/**
 * Payload of RespIdSequence (tag 3). No field is declared here; fields the server sends are kept
 * as unknown fields and survive a decode and re-encode.
 */
public final class RespGetId extends Message {

  public RespGetId() {
  }

  private RespGetId(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof RespGetId;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<RespGetId> {

    public Builder() {
      super();
    }

    public Builder(RespGetId message) {
      super(message);
    }

    @Override
    public RespGetId build() {
      return new RespGetId(this);
    }
  }
}
