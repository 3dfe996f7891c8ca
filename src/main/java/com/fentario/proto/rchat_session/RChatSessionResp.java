package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Wire protobuf response message pairing an INT32 err_no and a string err_msg with three optional
 * nested messages: RespListTopics, RespFindSession and RespEndSession under tags 3 to 5. Nothing
 * ties the error fields to which nested message is set, and the constructor and Builder accept any
 * combination. Unset fields are null, leaving the DEFAULT_ constants for readers to substitute.
 * equals and hashCode cover all five fields in tag order.
 */
public final class RChatSessionResp extends Message {

  /**
   * Not applied anywhere in this class: a response built without err_no holds null, not 0.
   */
  public static final Integer DEFAULT_ERR_NO = 0;
  public static final String DEFAULT_ERR_MSG = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer err_no;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String err_msg;

  @ProtoField(tag = 3)
  public final RespListTopics respListTopics;

  @ProtoField(tag = 4)
  public final RespFindSession respFindSession;

  @ProtoField(tag = 5)
  public final RespEndSession respEndSession;

  /**
   * Arguments go in tag order; the first two are Integer and String and the rest are distinct
   * nested types, so any misordering fails to compile.
   */
  public RChatSessionResp(Integer err_no, String err_msg, RespListTopics respListTopics, RespFindSession respFindSession, RespEndSession respEndSession) {
    this.err_no = err_no;
    this.err_msg = err_msg;
    this.respListTopics = respListTopics;
    this.respFindSession = respFindSession;
    this.respEndSession = respEndSession;
  }

  private RChatSessionResp(Builder builder) {
    this(builder.err_no, builder.err_msg, builder.respListTopics, builder.respFindSession, builder.respEndSession);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RChatSessionResp)) return false;
    RChatSessionResp o = (RChatSessionResp) other;
    return equals(err_no, o.err_no)
        && equals(err_msg, o.err_msg)
        && equals(respListTopics, o.respListTopics)
        && equals(respFindSession, o.respFindSession)
        && equals(respEndSession, o.respEndSession);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means uncomputed. With err_no=2,
    // err_msg null and no nested messages, the steps give 2, 74, 2738, 101306 and 3748322. A set
    // nested message contributes its own cached hashCode.
    int result = hashCode;
    if (result == 0) {
      result = err_no != null ? err_no.hashCode() : 0;
      result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
      result = result * 37 + (respListTopics != null ? respListTopics.hashCode() : 0);
      result = result * 37 + (respFindSession != null ? respFindSession.hashCode() : 0);
      result = result * 37 + (respEndSession != null ? respEndSession.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RChatSessionResp> {

    public Integer err_no;
    public String err_msg;
    public RespListTopics respListTopics;
    public RespFindSession respFindSession;
    public RespEndSession respEndSession;

    public Builder() {
      super();
    }

    /**
     * Copies the five references so that one field can be changed and the response rebuilt; a null
     * message leaves all fields null.
     */
    public Builder(RChatSessionResp message) {
      super(message);
      if (message == null) return;
      this.err_no = message.err_no;
      this.err_msg = message.err_msg;
      this.respListTopics = message.respListTopics;
      this.respFindSession = message.respFindSession;
      this.respEndSession = message.respEndSession;
    }

    public Builder err_no(Integer err_no) {
      this.err_no = err_no;
      return this;
    }

    public Builder err_msg(String err_msg) {
      this.err_msg = err_msg;
      return this;
    }

    public Builder respListTopics(RespListTopics respListTopics) {
      this.respListTopics = respListTopics;
      return this;
    }

    public Builder respFindSession(RespFindSession respFindSession) {
      this.respFindSession = respFindSession;
      return this;
    }

    public Builder respEndSession(RespEndSession respEndSession) {
      this.respEndSession = respEndSession;
      return this;
    }

    @Override
    public RChatSessionResp build() {
      return new RChatSessionResp(this);
    }
  }
}
