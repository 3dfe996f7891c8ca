package com.fentario.proto.group.info;

import com.squareup.wire.Message;

/**
 * Admin group search (ReqGroupInfo tag 8). No field is declared here; fields a peer sends are
 * kept as unknown fields and survive a decode and re-encode.
 */
public final class ReqAdminSearchGroup extends Message {

  public ReqAdminSearchGroup() {
  }

  private ReqAdminSearchGroup(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ReqAdminSearchGroup;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqAdminSearchGroup> {

    public Builder() {
      super();
    }

    public Builder(ReqAdminSearchGroup message) {
      super(message);
    }

    @Override
    public ReqAdminSearchGroup build() {
      return new ReqAdminSearchGroup(this);
    }
  }
}
