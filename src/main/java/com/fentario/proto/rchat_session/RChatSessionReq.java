/*
 * Wire protobuf request message holding three optional nested requests under tags 1 to 3:
 * ReqListTopics, ReqFindSession and ReqEndSession. The constructor and Builder accept any
 * combination, including none or all three, so a reader has to check which fields are non-null.
 * Nested messages are stored and copied by reference. equals and hashCode cover all three fields
 * in tag order.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RChatSessionReq extends Message {

  @ProtoField(tag = 1)
  public final ReqListTopics reqListTopics;

  @ProtoField(tag = 2)
  public final ReqFindSession reqFindSession;

  @ProtoField(tag = 3)
  public final ReqEndSession reqEndSession;

  /**
   * Parameter order follows the tags; the three types all differ, so a misplaced argument fails to
   * compile.
   */
  public RChatSessionReq(ReqListTopics reqListTopics, ReqFindSession reqFindSession, ReqEndSession reqEndSession) {
    this.reqListTopics = reqListTopics;
    this.reqFindSession = reqFindSession;
    this.reqEndSession = reqEndSession;
  }

  private RChatSessionReq(Builder builder) {
    this(builder.reqListTopics, builder.reqFindSession, builder.reqEndSession);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RChatSessionReq)) return false;
    RChatSessionReq o = (RChatSessionReq) other;
    return equals(reqListTopics, o.reqListTopics)
        && equals(reqFindSession, o.reqFindSession)
        && equals(reqEndSession, o.reqEndSession);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is cached in the inherited field, where 0 means uncomputed. A request holding
      // only a ReqListTopics whose lang is "" gives 0, then 0, then 0, so it is recomputed on each
      // call.
      result = reqListTopics != null ? reqListTopics.hashCode() : 0;
      result = result * 37 + (reqFindSession != null ? reqFindSession.hashCode() : 0);
      result = result * 37 + (reqEndSession != null ? reqEndSession.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RChatSessionReq> {

    public ReqListTopics reqListTopics;
    public ReqFindSession reqFindSession;
    public ReqEndSession reqEndSession;

    public Builder() {
      super();
    }

    public Builder(RChatSessionReq message) {
      super(message);
      if (message == null) return;
      this.reqListTopics = message.reqListTopics;
      this.reqFindSession = message.reqFindSession;
      this.reqEndSession = message.reqEndSession;
    }

    public Builder reqListTopics(ReqListTopics reqListTopics) {
      this.reqListTopics = reqListTopics;
      return this;
    }

    public Builder reqFindSession(ReqFindSession reqFindSession) {
      this.reqFindSession = reqFindSession;
      return this;
    }

    public Builder reqEndSession(ReqEndSession reqEndSession) {
      this.reqEndSession = reqEndSession;
      return this;
    }

    @Override
    public RChatSessionReq build() {
      return new RChatSessionReq(this);
    }
  }
}
