/*
 * Protobuf request with no fields, so every instance equals every other and all of them hash to 0.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;

public final class ReqAdminGetTopList extends Message {

  public ReqAdminGetTopList() {
  }

  private ReqAdminGetTopList(Builder builder) {
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    // Any instance of this class matches; null fails the instanceof check.
    if (!(o instanceof ReqAdminGetTopList)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public static final class Builder extends Message.Builder<ReqAdminGetTopList> {

    public Builder() {
    }

    public Builder(ReqAdminGetTopList message) {
      super(message);
    }

    @Override
    public ReqAdminGetTopList build() {
      return new ReqAdminGetTopList(this);
    }
  }
}
