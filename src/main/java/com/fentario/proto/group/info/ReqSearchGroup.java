/*
 * Wire protobuf request with six optional scalar fields: three strings at tags 1 to 3 and three
 * int32 values at tags 4 to 6. Values pass through the Builder or the public constructor
 * unchanged, with no range or format checks, so null, negative and zero values are all stored as
 * given. Equality compares all six in tag order, and the hash folds them with a factor of 37 and
 * caches the result in the inherited hashCode field.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqSearchGroup extends Message {

  /**
   * Unset fields stay null in the message. These constants are the values protobuf assigns to an
   * absent field of each type.
   */
  public static final String DEFAULT_TEXT = "";
  public static final String DEFAULT_PIN = "";
  public static final String DEFAULT_NAME = "";
  public static final Integer DEFAULT_TYPE = 0;
  public static final Integer DEFAULT_START = 0;
  public static final Integer DEFAULT_LIMIT = 0;

  @ProtoField(tag = 1, type = Datatype.STRING)
  public final String text;

  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String pin;

  @ProtoField(tag = 3, type = Datatype.STRING)
  public final String name;

  @ProtoField(tag = 4, type = Datatype.INT32)
  public final Integer type;

  @ProtoField(tag = 5, type = Datatype.INT32)
  public final Integer start;

  @ProtoField(tag = 6, type = Datatype.INT32)
  public final Integer limit;

  /**
   * Stores all six references as passed. There is nothing to copy, since String and Integer
   * instances cannot change.
   */
  public ReqSearchGroup(String text, String pin, String name, Integer type, Integer start, Integer limit) {
    this.text = text;
    this.pin = pin;
    this.name = name;
    this.type = type;
    this.start = start;
    this.limit = limit;
  }

  private ReqSearchGroup(Builder builder) {
    this(builder.text, builder.pin, builder.name, builder.type, builder.start, builder.limit);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqSearchGroup)) return false;
    ReqSearchGroup other = (ReqSearchGroup) o;
    return equals(text, other.text)
        && equals(pin, other.pin)
        && equals(name, other.name)
        && equals(type, other.type)
        && equals(start, other.start)
        && equals(limit, other.limit);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With type = 2, start = 0, limit = 20 and the three strings null, the hash runs 0, 0, 0,
      // then 2, then 2*37+0 = 74, then 74*37+20 = 2758.
      result = text != null ? text.hashCode() : 0;
      result = result * 37 + (pin != null ? pin.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (start != null ? start.hashCode() : 0);
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqSearchGroup> {

    public String text;
    public String pin;
    public String name;
    public Integer type;
    public Integer start;
    public Integer limit;

    public Builder() {
    }

    public Builder(ReqSearchGroup message) {
      super(message);
      if (message == null) return;
      // The builder shares the message's String and Integer instances, which cannot change, so
      // later edits to the builder leave the message intact.
      this.text = message.text;
      this.pin = message.pin;
      this.name = message.name;
      this.type = message.type;
      this.start = message.start;
      this.limit = message.limit;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder pin(String pin) {
      this.pin = pin;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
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

    /**
     * build() never fails on missing values, because every field is optional and may be null.
     */
    @Override
    public ReqSearchGroup build() {
      return new ReqSearchGroup(this);
    }
  }
}
