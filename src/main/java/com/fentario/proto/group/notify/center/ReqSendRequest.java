/*
 * Pairs an integer request type with an optional nested JoinGroupRequest as an immutable Wire
 * protobuf message, the send branch of ReqNotifyCenter. Nothing here ties the type value to
 * whether the join payload is present; both are optional and either may be null. Built directly or
 * through the chained Builder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class ReqSendRequest extends Message {

  public static final Integer DEFAULT_REQUEST_TYPE = 0;

  @ProtoField(tag = 1, type = INT32)
  public final Integer request_type;

  /**
   * Without a type attribute, Wire reads this field as an embedded message of the declared class.
   */
  @ProtoField(tag = 2)
  public final JoinGroupRequest join_group_request;

  public ReqSendRequest(Integer request_type, JoinGroupRequest join_group_request) {
    this.request_type = request_type;
    this.join_group_request = join_group_request;
  }

  private ReqSendRequest(Builder builder) {
    this(builder.request_type, builder.join_group_request);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqSendRequest)) return false;
    ReqSendRequest o1 = (ReqSendRequest) o;
    return equals(request_type, o1.request_type)
        && equals(join_group_request, o1.join_group_request);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = request_type != null ? request_type.hashCode() : 0;
      // Combines the type with the nested message's own cached hash: type 1 with a join request
      // hashing to 185 gives 1·37 + 185 = 222.
      result = result * 37 + (join_group_request != null ? join_group_request.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqSendRequest> {

    public Integer request_type;
    public JoinGroupRequest join_group_request;

    public Builder() {
    }

    public Builder(ReqSendRequest message) {
      super(message);
      if (message == null) return;
      this.request_type = message.request_type;
      // The nested join request is shared by reference, not copied.
      this.join_group_request = message.join_group_request;
    }

    public ReqSendRequest.Builder request_type(Integer request_type) {
      this.request_type = request_type;
      return this;
    }

    public ReqSendRequest.Builder join_group_request(JoinGroupRequest join_group_request) {
      this.join_group_request = join_group_request;
      return this;
    }

    @Override
    public ReqSendRequest build() {
      return new ReqSendRequest(this);
    }
  }
}
