package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Admin change of a group's name, description and icon (ReqGroupInfo tag 7). Unlike
 * ReqUpdateGroup it sends no type.
 */
public final class ReqAdminUpdateGroup extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final String DEFAULT_NAME = "";
  public static final String DEFAULT_DESC = "";
  public static final String DEFAULT_ICON = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String name;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String desc;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String icon;

  public ReqAdminUpdateGroup(Integer group_id, String name, String desc, String icon) {
    this.group_id = group_id;
    this.name = name;
    this.desc = desc;
    this.icon = icon;
  }

  private ReqAdminUpdateGroup(Builder builder) {
    this(builder.group_id, builder.name, builder.desc, builder.icon);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminUpdateGroup)) return false;
    ReqAdminUpdateGroup o2 = (ReqAdminUpdateGroup) o;
    return equals(group_id, o2.group_id)
        && equals(name, o2.name)
        && equals(desc, o2.desc)
        && equals(icon, o2.icon);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = group_id != null ? group_id.hashCode() : 0;
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (desc != null ? desc.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminUpdateGroup> {

    public Integer group_id;
    public String name;
    public String desc;
    public String icon;

    public Builder() {
      super();
    }

    public Builder(ReqAdminUpdateGroup message) {
      super(message);
      if (message == null) return;
      this.group_id = message.group_id;
      this.name = message.name;
      this.desc = message.desc;
      this.icon = message.icon;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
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

    @Override
    public ReqAdminUpdateGroup build() {
      return new ReqAdminUpdateGroup(this);
    }
  }
}
