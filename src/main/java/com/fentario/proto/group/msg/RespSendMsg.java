/*
 * Holds one 64-bit number, seq (tag 1), as an immutable Wire message. Builder collects the value,
 * and build() sends it through the private constructor, which fills the field and passes the
 * builder to the base class through setBuilder.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespSendMsg extends Message {

  public static final Long DEFAULT_SEQ = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public final Long seq;

  public RespSendMsg(Long seq) {
    this.seq = seq;
  }

  private RespSendMsg(Builder builder) {
    this(builder.seq);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RespSendMsg)) return false;
    return equals(seq, ((RespSendMsg) other).seq);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field is 0 until the hash is computed. A null seq hashes to 0, so it
    // is recomputed on every call. A seq of 5 hashes to 5.
    int result = hashCode;
    return result != 0 ? result : (hashCode = seq != null ? seq.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<RespSendMsg> {

    public Long seq;

    public Builder() {
    }

    public Builder(RespSendMsg message) {
      super(message);
      if (message == null) return;
      this.seq = message.seq;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public RespSendMsg build() {
      return new RespSendMsg(this);
    }
  }
}
