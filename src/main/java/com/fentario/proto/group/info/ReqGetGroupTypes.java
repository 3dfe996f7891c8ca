/*
 * Wire protobuf request with a single optional int32 field, seq, at tag 1. The Builder collects
 * it, build() runs it through the private constructor, and equality and the cached hash depend on
 * seq alone.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGetGroupTypes extends Message {

  /**
   * An unset seq stays null in the message, and protobuf reads an absent int32 as 0.
   */
  public static final Integer DEFAULT_SEQ = 0;

  @ProtoField(tag = 1, type = Datatype.INT32)
  public final Integer seq;

  public ReqGetGroupTypes(Integer seq) {
    this.seq = seq;
  }

  private ReqGetGroupTypes(Builder builder) {
    this(builder.seq);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqGetGroupTypes)) return false;
    ReqGetGroupTypes other = (ReqGetGroupTypes) o;
    return equals(seq, other.seq);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null seq and seq = 0 both hash to 0, which looks like an empty cache. Such messages
      // recompute on each call and get the same result each time.
      result = seq != null ? seq.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqGetGroupTypes> {

    public Integer seq;

    public Builder() {
    }

    public Builder(ReqGetGroupTypes message) {
      super(message);
      if (message == null) return;
      this.seq = message.seq;
    }

    public Builder seq(Integer seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public ReqGetGroupTypes build() {
      return new ReqGetGroupTypes(this);
    }
  }
}
