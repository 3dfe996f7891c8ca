/*
 * Immutable protobuf request with three string fields at tags 1 to 3. It holds the same strings as
 * GroupTypeInfo but has no type code. It is built with the three-argument constructor or with
 * Builder. The Builder's chained setters return the same builder, and its build() copies the
 * fields into a new message.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqAdminAddType extends Message {

  /**
   * These defaults are not applied by the shown code. Unset strings stay null, and equals tells
   * null apart from "".
   */
  public static final String DEFAULT_NAME_EN = "";
  public static final String DEFAULT_NAME_AR = "";
  public static final String DEFAULT_ICON = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String name_en;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String name_ar;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String icon;

  public ReqAdminAddType(String name_en, String name_ar, String icon) {
    this.name_en = name_en;
    this.name_ar = name_ar;
    this.icon = icon;
  }

  /**
   * The order matters: the fields are copied first, then setBuilder hands the builder to the
   * Message base.
   */
  private ReqAdminAddType(Builder builder) {
    this(builder.name_en, builder.name_ar, builder.icon);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminAddType)) return false;
    ReqAdminAddType o2 = (ReqAdminAddType) o;
    return equals(name_en, o2.name_en)
        && equals(name_ar, o2.name_ar)
        && equals(icon, o2.icon);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each field adds to the running result times 37, so the same string placed in a different
      // field gives a different hash.
      result = name_en != null ? name_en.hashCode() : 0;
      result = result * 37 + (name_ar != null ? name_ar.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminAddType> {

    public String name_en;
    public String name_ar;
    public String icon;

    public Builder() {
      super();
    }

    public Builder(ReqAdminAddType message) {
      super(message);
      if (message == null) return;
      this.name_en = message.name_en;
      this.name_ar = message.name_ar;
      this.icon = message.icon;
    }

    /**
     * The setters may be called in any order and more than once; the last value wins.
     */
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
    public ReqAdminAddType build() {
      return new ReqAdminAddType(this);
    }
  }
}
