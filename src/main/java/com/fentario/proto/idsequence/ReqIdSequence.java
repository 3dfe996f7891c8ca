/*
 * Wire protobuf message wrapping one optional nested ReqGetId under tag 1; the Builder copies it
 * by reference, and equals and hashCode depend on that field alone.
 */
package com.fentario.proto.idsequence;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqIdSequence extends Message {

  @ProtoField(tag = 1)
  public final ReqGetId req_get_id;

  public ReqIdSequence(ReqGetId req_get_id) {
    this.req_get_id = req_get_id;
  }

  private ReqIdSequence(Builder builder) {
    this(builder.req_get_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqIdSequence)) return false;
    ReqIdSequence o = (ReqIdSequence) other;
    return equals(req_get_id, o.req_get_id);
  }

  @Override
  public int hashCode() {
    // Every ReqGetId hashes to 0, so the result is 0 whether or not the field is set. The cache
    // therefore never fills, and a set field hashes the same as an absent one.
    int result = hashCode;
    if (result == 0) {
      result = req_get_id != null ? req_get_id.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqIdSequence> {

    public ReqGetId req_get_id;

    public Builder() {
      super();
    }

    public Builder(ReqIdSequence message) {
      super(message);
      if (message == null) return;
      this.req_get_id = message.req_get_id;
    }

    public Builder req_get_id(ReqGetId req_get_id) {
      this.req_get_id = req_get_id;
      return this;
    }

    @Override
    public ReqIdSequence build() {
      return new ReqIdSequence(this);
    }
  }
}
