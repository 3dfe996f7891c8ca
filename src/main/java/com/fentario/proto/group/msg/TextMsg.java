/*
 * Immutable Wire message pairing one optional string (tag 1) with three optional 32-bit integers
 * (tags 2 to 4). Builder collects the values, and build() hands them through the private
 * constructor to the public one, then passes the builder to setBuilder.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TextMsg extends Message {

  public static final String DEFAULT_TEXT = "";
  /**
   * Integer fields left unset are null, not 0, in the built message; these constants are not
   * substituted here.
   */
  public static final Integer DEFAULT_COLOR = 0;
  public static final Integer DEFAULT_FLAG = 0;
  public static final Integer DEFAULT_SHOW_TYPE = 0;

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String text;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer color;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer flag;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer show_type;

  public TextMsg(String text, Integer color, Integer flag, Integer show_type) {
    this.text = text;
    this.color = color;
    this.flag = flag;
    this.show_type = show_type;
  }

  private TextMsg(Builder builder) {
    this(builder.text, builder.color, builder.flag, builder.show_type);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TextMsg)) return false;
    TextMsg o = (TextMsg) other;
    // A null color and a color of 0 are not equal, because the null-safe comparison treats null as
    // a value of its own.
    return equals(text, o.text)
        && equals(color, o.color)
        && equals(flag, o.flag)
        && equals(show_type, o.show_type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: text "a" (hash 97) with the other three fields null gives 97*37 = 3589, then
      // 132793, then 4913341.
      result = text != null ? text.hashCode() : 0;
      result = result * 37 + (color != null ? color.hashCode() : 0);
      result = result * 37 + (flag != null ? flag.hashCode() : 0);
      result = result * 37 + (show_type != null ? show_type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TextMsg> {

    public String text;
    public Integer color;
    public Integer flag;
    public Integer show_type;

    public Builder() {
    }

    /**
     * Starts from an existing message's values so that one field can be changed before build(). A
     * null message yields an empty builder.
     */
    public Builder(TextMsg message) {
      super(message);
      if (message == null) return;
      this.text = message.text;
      this.color = message.color;
      this.flag = message.flag;
      this.show_type = message.show_type;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder flag(Integer flag) {
      this.flag = flag;
      return this;
    }

    public Builder show_type(Integer show_type) {
      this.show_type = show_type;
      return this;
    }

    @Override
    public TextMsg build() {
      return new TextMsg(this);
    }
  }
}
