/*
 * Wire protobuf response message carrying an INT32 err_no, a string err_msg and an optional nested
 * RespGetId under tags 1 to 3. It is built through the positional constructor or the Builder,
 * whose build() routes through the private constructor. equals and hashCode cover all three fields
 * in the same order. Fields left unset stay null rather than taking the DEFAULT_ values.
 */
package com.fentario.proto.idsequence;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespIdSequence extends Message {

  public static final Integer DEFAULT_ERR_NO = 0;
  public static final String DEFAULT_ERR_MSG = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer err_no;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String err_msg;

  @ProtoField(tag = 3)
  public final RespGetId resp_get_id;

  public RespIdSequence(Integer err_no, String err_msg, RespGetId resp_get_id) {
    this.err_no = err_no;
    this.err_msg = err_msg;
    this.resp_get_id = resp_get_id;
  }

  private RespIdSequence(Builder builder) {
    this(builder.err_no, builder.err_msg, builder.resp_get_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RespIdSequence)) return false;
    RespIdSequence o = (RespIdSequence) other;
    return equals(err_no, o.err_no)
        && equals(err_msg, o.err_msg)
        && equals(resp_get_id, o.resp_get_id);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means uncomputed. With err_no=0,
    // err_msg="" and no resp_get_id, every term is 0, so that result is recomputed on each call.
    // With err_no=1 and the rest null, the steps give 1, then 37, then 1369.
    int result = hashCode;
    if (result == 0) {
      result = err_no != null ? err_no.hashCode() : 0;
      result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
      result = result * 37 + (resp_get_id != null ? resp_get_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespIdSequence> {

    public Integer err_no;
    public String err_msg;
    public RespGetId resp_get_id;

    public Builder() {
      super();
    }

    public Builder(RespIdSequence message) {
      super(message);
      if (message == null) return;
      this.err_no = message.err_no;
      this.err_msg = message.err_msg;
      this.resp_get_id = message.resp_get_id;
    }

    public Builder err_no(Integer err_no) {
      this.err_no = err_no;
      return this;
    }

    public Builder err_msg(String err_msg) {
      this.err_msg = err_msg;
      return this;
    }

    public Builder resp_get_id(RespGetId resp_get_id) {
      this.resp_get_id = resp_get_id;
      return this;
    }

    @Override
    public RespIdSequence build() {
      return new RespIdSequence(this);
    }
  }
}
