/*
 * Immutable Wire envelope for notify-center replies: an error number and message (tags 1 and 2)
 * plus five optional sub-responses for send, reject, accept, list-requests and new-count (tags 3
 * to 7). Nothing here limits how many sub-responses are set, so any mix builds, including none.
 * Builder's fluent setters fill public fields. build() passes the builder to the private
 * constructor, which forwards all seven values in declaration order to the public constructor and
 * then calls setBuilder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespNotifyCenter extends Message {

  public static final Integer DEFAULT_ERR_NO = 0;
  public static final String DEFAULT_ERR_MSG = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer err_no;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String err_msg;

  /**
   * No datatype is given for this field, unlike the scalar fields above; its declared class is
   * itself a Message.
   */
  @ProtoField(tag = 3)
  public final RespSendRequest resp_send_request;

  @ProtoField(tag = 4)
  public final RespRejectRequest resp_reject_request;

  @ProtoField(tag = 5)
  public final RespAcceptRequest resp_accept_request;

  @ProtoField(tag = 6)
  public final RespGetRequests resp_get_requests;

  @ProtoField(tag = 7)
  public final RespGetRequestNewCount resp_get_request_new_count;

  public static final class Builder extends Message.Builder<RespNotifyCenter> {

    public Integer err_no;
    public String err_msg;
    public RespSendRequest resp_send_request;
    public RespRejectRequest resp_reject_request;
    public RespAcceptRequest resp_accept_request;
    public RespGetRequests resp_get_requests;
    public RespGetRequestNewCount resp_get_request_new_count;

    public Builder() {
    }

    /**
     * Copies each field reference directly, so the builder and the source message point at the
     * same sub-message objects.
     */
    public Builder(RespNotifyCenter message) {
      super(message);
      if (message == null) return;
      this.err_no = message.err_no;
      this.err_msg = message.err_msg;
      this.resp_send_request = message.resp_send_request;
      this.resp_reject_request = message.resp_reject_request;
      this.resp_accept_request = message.resp_accept_request;
      this.resp_get_requests = message.resp_get_requests;
      this.resp_get_request_new_count = message.resp_get_request_new_count;
    }

    public Builder err_no(Integer err_no) {
      this.err_no = err_no;
      return this;
    }

    public Builder err_msg(String err_msg) {
      this.err_msg = err_msg;
      return this;
    }

    public Builder resp_send_request(RespSendRequest resp_send_request) {
      this.resp_send_request = resp_send_request;
      return this;
    }

    public Builder resp_reject_request(RespRejectRequest resp_reject_request) {
      this.resp_reject_request = resp_reject_request;
      return this;
    }

    public Builder resp_accept_request(RespAcceptRequest resp_accept_request) {
      this.resp_accept_request = resp_accept_request;
      return this;
    }

    public Builder resp_get_requests(RespGetRequests resp_get_requests) {
      this.resp_get_requests = resp_get_requests;
      return this;
    }

    public Builder resp_get_request_new_count(RespGetRequestNewCount resp_get_request_new_count) {
      this.resp_get_request_new_count = resp_get_request_new_count;
      return this;
    }

    @Override
    public RespNotifyCenter build() {
      return new RespNotifyCenter(this);
    }
  }

  /**
   * The parameters follow tag order 1 to 7, and the private constructor forwards builder fields in
   * that same order.
   */
  public RespNotifyCenter(Integer err_no, String err_msg, RespSendRequest resp_send_request, RespRejectRequest resp_reject_request, RespAcceptRequest resp_accept_request, RespGetRequests resp_get_requests, RespGetRequestNewCount resp_get_request_new_count) {
    this.err_no = err_no;
    this.err_msg = err_msg;
    this.resp_send_request = resp_send_request;
    this.resp_reject_request = resp_reject_request;
    this.resp_accept_request = resp_accept_request;
    this.resp_get_requests = resp_get_requests;
    this.resp_get_request_new_count = resp_get_request_new_count;
  }

  private RespNotifyCenter(Builder builder) {
    // Every parameter has a distinct type, so passing arguments in the wrong order fails to
    // compile instead of silently swapping fields.
    this(builder.err_no, builder.err_msg, builder.resp_send_request, builder.resp_reject_request, builder.resp_accept_request, builder.resp_get_requests, builder.resp_get_request_new_count);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespNotifyCenter)) return false;
    RespNotifyCenter other = (RespNotifyCenter) o;
    // Two envelopes are equal only when all seven fields match. For the sub-responses this relies
    // on each sub-message's own equals, so any two RespRejectRequest values count as equal here.
    return equals(err_no, other.err_no)
        && equals(err_msg, other.err_msg)
        && equals(resp_send_request, other.resp_send_request)
        && equals(resp_reject_request, other.resp_reject_request)
        && equals(resp_accept_request, other.resp_accept_request)
        && equals(resp_get_requests, other.resp_get_requests)
        && equals(resp_get_request_new_count, other.resp_get_request_new_count);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Folds the seven fields in declaration order with multiplier 37, and a null field counts as
      // 0; large products wrap under int arithmetic. Example: err_no 0 with every other field null
      // gives 0, which reads as uncached and is recomputed on each call.
      result = err_no != null ? err_no.hashCode() : 0;
      result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
      result = result * 37 + (resp_send_request != null ? resp_send_request.hashCode() : 0);
      result = result * 37 + (resp_reject_request != null ? resp_reject_request.hashCode() : 0);
      result = result * 37 + (resp_accept_request != null ? resp_accept_request.hashCode() : 0);
      result = result * 37 + (resp_get_requests != null ? resp_get_requests.hashCode() : 0);
      result = result * 37 + (resp_get_request_new_count != null ? resp_get_request_new_count.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
