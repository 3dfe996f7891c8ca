/*
 * Immutable protobuf message that carries an int32 type code and three strings, name_en, name_ar
 * and icon, which Wire encodes at field tags 1 to 4. Callers either pass all four values to the
 * public constructor, or fill a Builder and call build(). build() runs the private constructor,
 * which copies the fields and then hands the builder to the Message base. equals and hashCode
 * compare the field values, and a null field counts as a value of its own.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupTypeInfo extends Message {

  /**
   * These defaults are for callers. No shown code assigns them, so an unset field stays null
   * rather than 0 or "".
   */
  public static final Integer DEFAULT_TYPE = 0;
  public static final String DEFAULT_NAME_EN = "";
  public static final String DEFAULT_NAME_AR = "";
  public static final String DEFAULT_ICON = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer type;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String name_en;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String name_ar;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String icon;

  public GroupTypeInfo(Integer type, String name_en, String name_ar, String icon) {
    this.type = type;
    this.name_en = name_en;
    this.name_ar = name_ar;
    this.icon = icon;
  }

  private GroupTypeInfo(Builder builder) {
    this(builder.type, builder.name_en, builder.name_ar, builder.icon);
    // This runs after the fields are copied, so the Message base can pick up whatever the builder
    // holds beyond the four fields.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof GroupTypeInfo)) return false;
    GroupTypeInfo o2 = (GroupTypeInfo) o;
    return equals(type, o2.type)
        && equals(name_en, o2.name_en)
        && equals(name_ar, o2.name_ar)
        && equals(icon, o2.icon);
  }

  @Override
  public int hashCode() {
    // hashCode here is the cache field in the Message base, and 0 means not yet computed. A
    // message whose hash really is 0, such as one with every field null, is recomputed on every
    // call.
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (name_en != null ? name_en.hashCode() : 0);
      result = result * 37 + (name_ar != null ? name_ar.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GroupTypeInfo> {

    public Integer type;
    public String name_en;
    public String name_ar;
    public String icon;

    public Builder() {
      super();
    }

    /**
     * A null message leaves every field null after the base constructor runs, which gives an empty
     * builder.
     */
    public Builder(GroupTypeInfo message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.name_en = message.name_en;
      this.name_ar = message.name_ar;
      this.icon = message.icon;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder name_en(String name_en) {
      this.name_en = name_en;
      return this;
    }

    public Builder name_ar(String name_ar) {
      this.name_ar = name_ar;
      return this;
    }

    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    @Override
    public GroupTypeInfo build() {
      return new GroupTypeInfo(this);
    }
  }
}
