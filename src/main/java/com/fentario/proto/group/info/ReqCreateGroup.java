package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Request to create a group with name, description, icon and type (ReqGroupInfo tag 1). All four
 * fields are optional, and the constructor does not fall back to the DEFAULT_ values.
 */
public final class ReqCreateGroup extends Message {

  public static final String DEFAULT_NAME = "";
  public static final String DEFAULT_DESC = "";
  public static final String DEFAULT_ICON = "";
  public static final Integer DEFAULT_TYPE = 0;

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String name;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String desc;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String icon;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer type;

  public ReqCreateGroup(String name, String desc, String icon, Integer type) {
    this.name = name;
    this.desc = desc;
    this.icon = icon;
    this.type = type;
  }

  private ReqCreateGroup(Builder builder) {
    this(builder.name, builder.desc, builder.icon, builder.type);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqCreateGroup)) return false;
    ReqCreateGroup o2 = (ReqCreateGroup) o;
    return equals(name, o2.name)
        && equals(desc, o2.desc)
        && equals(icon, o2.icon)
        && equals(type, o2.type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = name != null ? name.hashCode() : 0;
      result = result * 37 + (desc != null ? desc.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqCreateGroup> {

    public String name;
    public String desc;
    public String icon;
    public Integer type;

    public Builder() {
      super();
    }

    public Builder(ReqCreateGroup message) {
      super(message);
      if (message == null) return;
      this.name = message.name;
      this.desc = message.desc;
      this.icon = message.icon;
      this.type = message.type;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder desc(String desc) {
      this.desc = desc;
      return this;
    }

    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    @Override
    public ReqCreateGroup build() {
      return new ReqCreateGroup(this);
    }
  }
}
