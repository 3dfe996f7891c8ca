/*
 * Immutable Wire protobuf message that carries one optional 32-bit count under tag 1. Instances
 * come from the public constructor or from Builder, whose build() hands itself to the private
 * constructor; that constructor copies the field and then records the builder with setBuilder.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RespGetRequestNewCount extends Message {

  public static final Integer DEFAULT_NEW_COUNT = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer new_count;

  public static final class Builder extends Message.Builder<RespGetRequestNewCount> {

    public Integer new_count;

    public Builder() {
    }

    public Builder(RespGetRequestNewCount message) {
      super(message);
      // A null source message leaves new_count unset, so the builder starts out empty.
      if (message == null) return;
      this.new_count = message.new_count;
    }

    public Builder new_count(Integer new_count) {
      this.new_count = new_count;
      return this;
    }

    @Override
    public RespGetRequestNewCount build() {
      return new RespGetRequestNewCount(this);
    }
  }

  public RespGetRequestNewCount(Integer new_count) {
    this.new_count = new_count;
  }

  private RespGetRequestNewCount(Builder builder) {
    this(builder.new_count);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetRequestNewCount)) return false;
    return equals(new_count, ((RespGetRequestNewCount) o).new_count);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Caches the hash in the inherited hashCode field. A new_count of 12 gives 12, which is stored
    // and reused; a null or 0 count gives 0, which reads as "not yet computed", so it is worked
    // out again on every call.
    return result != 0 ? result : (hashCode = new_count != null ? new_count.hashCode() : 0);
  }
}
