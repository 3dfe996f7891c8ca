package com.fentario.proto.group.info;

import com.squareup.wire.Message;

/**
 * Admin request to put a group on the top list (ReqGroupInfo tag 16). No field is declared here;
 * fields a peer sends are kept as unknown fields and survive a decode and re-encode.
 */
public final class ReqAdminTopGroup extends Message {

  public ReqAdminTopGroup() {
  }

  private ReqAdminTopGroup(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ReqAdminTopGroup;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqAdminTopGroup> {

    public Builder() {
      super();
    }

    public Builder(ReqAdminTopGroup message) {
      super(message);
    }

    @Override
    public ReqAdminTopGroup build() {
      return new ReqAdminTopGroup(this);
    }
  }
}
