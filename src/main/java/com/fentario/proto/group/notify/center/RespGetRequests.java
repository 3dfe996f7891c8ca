/*
 * Immutable Wire message for a page of requests: an int end under tag 1 and a repeated Request
 * list under tag 3. Builder collects the values, and build() routes them through the private
 * constructor into the public one. The public constructor stores the list through immutableCopyOf
 * before setBuilder links the builder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RespGetRequests extends Message {

  public static final Integer DEFAULT_END = 0;
  public static final List<Request> DEFAULT_REQUEST = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer end;

  @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = Request.class)
  public final List<Request> request;

  public static final class Builder extends Message.Builder<RespGetRequests> {

    public Integer end;
    public List<Request> request;

    public Builder() {
    }

    public Builder(RespGetRequests message) {
      super(message);
      if (message == null) return;
      this.end = message.end;
      // The list goes through copyOf, while end is assigned directly.
      this.request = copyOf(message.request);
    }

    public Builder end(Integer end) {
      this.end = end;
      return this;
    }

    public Builder request(List<Request> request) {
      // A list set here passes through checkForNulls before the builder stores it.
      this.request = checkForNulls(request);
      return this;
    }

    @Override
    public RespGetRequests build() {
      return new RespGetRequests(this);
    }
  }

  public RespGetRequests(Integer end, List<Request> request) {
    this.end = end;
    this.request = immutableCopyOf(request);
  }

  private RespGetRequests(Builder builder) {
    this(builder.end, builder.request);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetRequests)) return false;
    RespGetRequests other = (RespGetRequests) o;
    return equals(end, other.end)
        && equals(request, other.request);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = end != null ? end.hashCode() : 0;
      // A null list adds 1 here rather than 0. Worked example: end 5 with an empty list gives 5 *
      // 37 + 1 = 186, because an empty java.util.List hashes to 1.
      result = result * 37 + (request != null ? request.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }
}
