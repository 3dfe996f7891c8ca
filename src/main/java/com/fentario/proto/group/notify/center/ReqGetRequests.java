/*
 * Carries a 64-bit start value and a 32-bit limit as an immutable two-field Wire protobuf message.
 * Both are optional and left null when unset. It is one branch of ReqNotifyCenter and is built
 * directly or through the chained Builder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class ReqGetRequests extends Message {

  public static final Long DEFAULT_START = 0L;
  public static final Integer DEFAULT_LIMIT = 0;

  @ProtoField(tag = 1, type = INT64)
  public final Long start;

  @ProtoField(tag = 2, type = INT32)
  public final Integer limit;

  /**
   * No range checks: negative, zero or null start and limit are kept exactly as given.
   */
  public ReqGetRequests(Long start, Integer limit) {
    this.start = start;
    this.limit = limit;
  }

  private ReqGetRequests(Builder builder) {
    this(builder.start, builder.limit);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqGetRequests)) return false;
    ReqGetRequests o1 = (ReqGetRequests) o;
    return equals(start, o1.start)
        && equals(limit, o1.limit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Long.hashCode folds the high and low 32 bits together, so start 1 and limit 10 give 1·37 +
      // 10 = 47; the result is cached unless it is 0.
      result = start != null ? start.hashCode() : 0;
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqGetRequests> {

    public Long start;
    public Integer limit;

    public Builder() {
    }

    public Builder(ReqGetRequests message) {
      super(message);
      if (message == null) return;
      this.start = message.start;
      this.limit = message.limit;
    }

    public ReqGetRequests.Builder start(Long start) {
      this.start = start;
      return this;
    }

    public ReqGetRequests.Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public ReqGetRequests build() {
      return new ReqGetRequests(this);
    }
  }
}
