/*
 * Identifies one request to reject by its string id, as a single-field immutable Wire protobuf
 * message. It is carried as the reject branch of ReqNotifyCenter and has the same shape as
 * ReqAcceptRequest.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class ReqRejectRequest extends Message {

  public static final String DEFAULT_REQ_ID = "";

  @ProtoField(tag = 1, type = STRING)
  public final String req_id;

  public ReqRejectRequest(String req_id) {
    this.req_id = req_id;
  }

  private ReqRejectRequest(Builder builder) {
    this(builder.req_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqRejectRequest)) return false;
    ReqRejectRequest o1 = (ReqRejectRequest) o;
    return equals(req_id, o1.req_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Caches the id's String hash on first use; a null id yields 0, which counts as not cached and
    // is recomputed on each call.
    return result != 0 ? result : (hashCode = req_id != null ? req_id.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<ReqRejectRequest> {

    public String req_id;

    public Builder() {
    }

    public Builder(ReqRejectRequest message) {
      super(message);
      if (message == null) return;
      this.req_id = message.req_id;
    }

    public ReqRejectRequest.Builder req_id(String req_id) {
      this.req_id = req_id;
      return this;
    }

    @Override
    public ReqRejectRequest build() {
      return new ReqRejectRequest(this);
    }
  }
}
