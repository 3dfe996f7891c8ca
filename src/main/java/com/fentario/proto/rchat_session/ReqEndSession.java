/*
 * Wire protobuf request message with three optional scalar fields under tags 1 to 3: an INT64
 * sessionId and the INT32 fields reason and durationInSeconds. Instances come from the positional
 * constructor or the Builder. equals and hashCode use all three fields in tag order, and unset
 * fields stay null instead of taking the DEFAULT_ values.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqEndSession extends Message {

  public static final Long DEFAULT_SESSIONID = 0L;
  public static final Integer DEFAULT_REASON = 0;
  public static final Integer DEFAULT_DURATIONINSECONDS = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public final Long sessionId;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer reason;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer durationInSeconds;

  /**
   * reason and durationInSeconds are both Integer, so swapping them compiles and puts each value
   * under the other's tag.
   */
  public ReqEndSession(Long sessionId, Integer reason, Integer durationInSeconds) {
    this.sessionId = sessionId;
    this.reason = reason;
    this.durationInSeconds = durationInSeconds;
  }

  private ReqEndSession(Builder builder) {
    this(builder.sessionId, builder.reason, builder.durationInSeconds);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqEndSession)) return false;
    ReqEndSession o = (ReqEndSession) other;
    return equals(sessionId, o.sessionId)
        && equals(reason, o.reason)
        && equals(durationInSeconds, o.durationInSeconds);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means uncomputed. With
    // sessionId=1L, reason=2 and durationInSeconds=3, the steps give 1, then 1*37+2=39, then
    // 39*37+3=1446. Long.hashCode folds the high and low 32 bits together, so sessionId=0L hashes
    // to 0.
    int result = hashCode;
    if (result == 0) {
      result = sessionId != null ? sessionId.hashCode() : 0;
      result = result * 37 + (reason != null ? reason.hashCode() : 0);
      result = result * 37 + (durationInSeconds != null ? durationInSeconds.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqEndSession> {

    public Long sessionId;
    public Integer reason;
    public Integer durationInSeconds;

    public Builder() {
      super();
    }

    public Builder(ReqEndSession message) {
      super(message);
      if (message == null) return;
      this.sessionId = message.sessionId;
      this.reason = message.reason;
      this.durationInSeconds = message.durationInSeconds;
    }

    public Builder sessionId(Long sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public Builder reason(Integer reason) {
      this.reason = reason;
      return this;
    }

    public Builder durationInSeconds(Integer durationInSeconds) {
      this.durationInSeconds = durationInSeconds;
      return this;
    }

    @Override
    public ReqEndSession build() {
      return new ReqEndSession(this);
    }
  }
}
