package com.fentario.proto.group.info;

import com.squareup.wire.Message;

/**
 * Admin change of a group type (ReqGroupInfo tag 12). No field is declared here; fields a peer
 * sends are kept as unknown fields and survive a decode and re-encode.
 */
public final class ReqAdminUpdateType extends Message {

  public ReqAdminUpdateType() {
  }

  private ReqAdminUpdateType(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ReqAdminUpdateType;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqAdminUpdateType> {

    public Builder() {
      super();
    }

    public Builder(ReqAdminUpdateType message) {
      super(message);
    }

    @Override
    public ReqAdminUpdateType build() {
      return new ReqAdminUpdateType(this);
    }
  }
}
