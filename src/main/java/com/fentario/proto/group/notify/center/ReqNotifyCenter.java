/*
 * Bundles the request-side messages of this package into one envelope, a Wire protobuf message
 * with five optional nested-message fields tagged 1 to 5: send, reject and accept a request, list
 * requests, and ask for a new-request count. Nothing here limits how many branches are set at
 * once, so any mix, including none, builds and compares. Equality and the cached hash recurse into
 * each nested message's own equals and hashCode. Two envelopes therefore match only when every
 * branch matches or is null on both sides.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqNotifyCenter extends Message {

  /**
   * These tags carry no type attribute, so Wire takes the nested message type from the field's
   * declared class.
   */
  @ProtoField(tag = 1)
  public final ReqSendRequest req_send_request;

  @ProtoField(tag = 2)
  public final ReqRejectRequest req_reject_request;

  @ProtoField(tag = 3)
  public final ReqAcceptRequest req_accept_request;

  @ProtoField(tag = 4)
  public final ReqGetRequests req_get_requests;

  @ProtoField(tag = 5)
  public final ReqGetRequestNewCount req_get_request_new_count;

  /**
   * Stores each branch as given with no checks; passing all nulls yields an empty envelope.
   */
  public ReqNotifyCenter(ReqSendRequest req_send_request,
      ReqRejectRequest req_reject_request, ReqAcceptRequest req_accept_request,
      ReqGetRequests req_get_requests, ReqGetRequestNewCount req_get_request_new_count) {
    this.req_send_request = req_send_request;
    this.req_reject_request = req_reject_request;
    this.req_accept_request = req_accept_request;
    this.req_get_requests = req_get_requests;
    this.req_get_request_new_count = req_get_request_new_count;
  }

  /**
   * Copies the five branch references, then setBuilder brings over the builder's unknown fields.
   */
  private ReqNotifyCenter(Builder builder) {
    this(builder.req_send_request, builder.req_reject_request, builder.req_accept_request,
        builder.req_get_requests, builder.req_get_request_new_count);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqNotifyCenter)) return false;
    ReqNotifyCenter o1 = (ReqNotifyCenter) o;
    return equals(req_send_request, o1.req_send_request)
        && equals(req_reject_request, o1.req_reject_request)
        && equals(req_accept_request, o1.req_accept_request)
        && equals(req_get_requests, o1.req_get_requests)
        && equals(req_get_request_new_count, o1.req_get_request_new_count);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Nested hashes come from each branch's own cached hashCode. A present ReqGetRequestNewCount
      // always hashes to 0, so it adds the same as a missing one, and only equals tells the two
      // apart.
      result = req_send_request != null ? req_send_request.hashCode() : 0;
      result = result * 37 + (req_reject_request != null ? req_reject_request.hashCode() : 0);
      result = result * 37 + (req_accept_request != null ? req_accept_request.hashCode() : 0);
      result = result * 37 + (req_get_requests != null ? req_get_requests.hashCode() : 0);
      result = result * 37 + (req_get_request_new_count != null ? req_get_request_new_count.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqNotifyCenter> {

    public ReqSendRequest req_send_request;
    public ReqRejectRequest req_reject_request;
    public ReqAcceptRequest req_accept_request;
    public ReqGetRequests req_get_requests;
    public ReqGetRequestNewCount req_get_request_new_count;

    public Builder() {
    }

    /**
     * Shares the message's branch objects by reference rather than copying them; a null message
     * leaves all five unset.
     */
    public Builder(ReqNotifyCenter message) {
      super(message);
      if (message == null) return;
      this.req_send_request = message.req_send_request;
      this.req_reject_request = message.req_reject_request;
      this.req_accept_request = message.req_accept_request;
      this.req_get_requests = message.req_get_requests;
      this.req_get_request_new_count = message.req_get_request_new_count;
    }

    public ReqNotifyCenter.Builder req_send_request(ReqSendRequest req_send_request) {
      this.req_send_request = req_send_request;
      return this;
    }

    public ReqNotifyCenter.Builder req_reject_request(ReqRejectRequest req_reject_request) {
      this.req_reject_request = req_reject_request;
      return this;
    }

    public ReqNotifyCenter.Builder req_accept_request(ReqAcceptRequest req_accept_request) {
      this.req_accept_request = req_accept_request;
      return this;
    }

    public ReqNotifyCenter.Builder req_get_requests(ReqGetRequests req_get_requests) {
      this.req_get_requests = req_get_requests;
      return this;
    }

    public ReqNotifyCenter.Builder req_get_request_new_count(ReqGetRequestNewCount req_get_request_new_count) {
      this.req_get_request_new_count = req_get_request_new_count;
      return this;
    }

    @Override
    public ReqNotifyCenter build() {
      // Builds with whatever branches were set; none is required.
      return new ReqNotifyCenter(this);
    }
  }
}
