/*
 * Immutable Wire message that holds one string under tag 1. It is built either directly or through
 * Builder.build(), which forwards to the private constructor; that constructor then calls
 * setBuilder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespSendRequest extends Message {

  public static final String DEFAULT_REQ_ID = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String req_id;

  public static final class Builder extends Message.Builder<RespSendRequest> {

    public String req_id;

    public Builder() {
    }

    public Builder(RespSendRequest message) {
      super(message);
      if (message == null) return;
      this.req_id = message.req_id;
    }

    public Builder req_id(String req_id) {
      this.req_id = req_id;
      return this;
    }

    @Override
    public RespSendRequest build() {
      return new RespSendRequest(this);
    }
  }

  public RespSendRequest(String req_id) {
    this.req_id = req_id;
  }

  private RespSendRequest(Builder builder) {
    this(builder.req_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespSendRequest)) return false;
    // Equality depends only on req_id.
    return equals(req_id, ((RespSendRequest) o).req_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Caches the string's hash in the inherited field. A null req_id yields 0, which reads as "not
    // yet cached", so it is recomputed on every call.
    return result != 0 ? result : (hashCode = req_id != null ? req_id.hashCode() : 0);
  }
}
