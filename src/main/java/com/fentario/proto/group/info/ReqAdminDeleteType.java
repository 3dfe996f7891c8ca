/*
 * Protobuf request holding a single int32 type code at tag 1. It is built directly or through its
 * Builder and is compared by that field alone.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqAdminDeleteType extends Message {

  /**
   * This default is not applied here. An unset type stays null and is not equal to an explicit 0.
   */
  public static final Integer DEFAULT_TYPE = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer type;

  public ReqAdminDeleteType(Integer type) {
    this.type = type;
  }

  private ReqAdminDeleteType(Builder builder) {
    this(builder.type);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminDeleteType)) return false;
    ReqAdminDeleteType o2 = (ReqAdminDeleteType) o;
    return equals(type, o2.type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With one field the hash is just the Integer value, for example 7 for type 7.
      result = type != null ? type.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminDeleteType> {

    public Integer type;

    public Builder() {
      super();
    }

    public Builder(ReqAdminDeleteType message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    @Override
    public ReqAdminDeleteType build() {
      return new ReqAdminDeleteType(this);
    }
  }
}
