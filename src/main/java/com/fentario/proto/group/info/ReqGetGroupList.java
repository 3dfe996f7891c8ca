package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Asks for one page of group ids (ReqGroupInfo tag 5). order_type carries an OrderType value as a
 * plain number, and an unset type means no type filter.
 */
public final class ReqGetGroupList extends Message {

  public static final Integer DEFAULT_TYPE = 0;
  public static final Integer DEFAULT_ORDER_TYPE = 0;
  public static final Integer DEFAULT_START = 0;
  public static final Integer DEFAULT_LIMIT = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer type;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer order_type;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer start;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer limit;

  public ReqGetGroupList(Integer type, Integer order_type, Integer start, Integer limit) {
    this.type = type;
    this.order_type = order_type;
    this.start = start;
    this.limit = limit;
  }

  private ReqGetGroupList(Builder builder) {
    this(builder.type, builder.order_type, builder.start, builder.limit);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqGetGroupList)) return false;
    ReqGetGroupList o2 = (ReqGetGroupList) o;
    return equals(type, o2.type)
        && equals(order_type, o2.order_type)
        && equals(start, o2.start)
        && equals(limit, o2.limit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (order_type != null ? order_type.hashCode() : 0);
      result = result * 37 + (start != null ? start.hashCode() : 0);
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqGetGroupList> {

    public Integer type;
    public Integer order_type;
    public Integer start;
    public Integer limit;

    public Builder() {
      super();
    }

    public Builder(ReqGetGroupList message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.order_type = message.order_type;
      this.start = message.start;
      this.limit = message.limit;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder order_type(Integer order_type) {
      this.order_type = order_type;
      return this;
    }

    public Builder start(Integer start) {
      this.start = start;
      return this;
    }

    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public ReqGetGroupList build() {
      return new ReqGetGroupList(this);
    }
  }
}
