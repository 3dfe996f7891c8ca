/*
 * Names one request by its string id as a single-field immutable Wire protobuf message, carried as
 * the accept branch of ReqNotifyCenter and built directly or through the chained Builder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class ReqAcceptRequest extends Message {

  public static final String DEFAULT_REQ_ID = "";

  @ProtoField(tag = 1, type = STRING)
  public final String req_id;

  public ReqAcceptRequest(String req_id) {
    this.req_id = req_id;
  }

  private ReqAcceptRequest(Builder builder) {
    this(builder.req_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAcceptRequest)) return false;
    ReqAcceptRequest o1 = (ReqAcceptRequest) o;
    return equals(req_id, o1.req_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Returns the cached hash if set; otherwise it stores and returns the id's String hash, or 0
    // for a null id, which leaves the cache empty so the next call computes it again.
    return result != 0 ? result : (hashCode = req_id != null ? req_id.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<ReqAcceptRequest> {

    public String req_id;

    public Builder() {
    }

    public Builder(ReqAcceptRequest message) {
      super(message);
      if (message == null) return;
      this.req_id = message.req_id;
    }

    public ReqAcceptRequest.Builder req_id(String req_id) {
      this.req_id = req_id;
      return this;
    }

    @Override
    public ReqAcceptRequest build() {
      return new ReqAcceptRequest(this);
    }
  }
}
