/*
 * Immutable Wire message with four optional string fields, tags 1 to 4. Builder gathers them, and
 * build() goes through the private constructor, which copies them and passes the builder to
 * setBuilder. equals and hashCode both use all four fields in the same order.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class StickerShareMsg extends Message {

  public static final String DEFAULT_SET_ID = "";
  public static final String DEFAULT_STICKER_SET_TITILE = "";
  public static final String DEFAULT_STICKER_SET_DESCRIPTION = "";
  public static final String DEFAULT_LIST_ICON_ID = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String set_id;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String sticker_set_titile;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String sticker_set_description;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String list_icon_id;

  /**
   * The positional String parameters must arrive in the declared field order, since any swap still
   * compiles.
   */
  public StickerShareMsg(String set_id, String sticker_set_titile, String sticker_set_description, String list_icon_id) {
    this.set_id = set_id;
    this.sticker_set_titile = sticker_set_titile;
    this.sticker_set_description = sticker_set_description;
    this.list_icon_id = list_icon_id;
  }

  private StickerShareMsg(Builder builder) {
    this(builder.set_id, builder.sticker_set_titile, builder.sticker_set_description, builder.list_icon_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof StickerShareMsg)) return false;
    StickerShareMsg o = (StickerShareMsg) other;
    // Compares field pairs with the inherited null-safe equals. A message with only set_id set
    // equals another with the same set_id and all other fields null.
    return equals(set_id, o.set_id)
        && equals(sticker_set_titile, o.sticker_set_titile)
        && equals(sticker_set_description, o.sticker_set_description)
        && equals(list_icon_id, o.list_icon_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is computed once and cached in the inherited hashCode field. A result of zero
    // cannot be told apart from the empty cache, so it is recomputed on every call.
    if (result == 0) {
      result = set_id != null ? set_id.hashCode() : 0;
      // Example: with only set_id set to a string hashing to 2, the three later steps give
      // 2*37*37*37 = 101306.
      result = result * 37 + (sticker_set_titile != null ? sticker_set_titile.hashCode() : 0);
      result = result * 37 + (sticker_set_description != null ? sticker_set_description.hashCode() : 0);
      result = result * 37 + (list_icon_id != null ? list_icon_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<StickerShareMsg> {

    public String set_id;
    public String sticker_set_titile;
    public String sticker_set_description;
    public String list_icon_id;

    public Builder() {
    }

    /**
     * A null message returns before any copying, leaving a builder whose fields are all null.
     */
    public Builder(StickerShareMsg message) {
      super(message);
      if (message == null) return;
      this.set_id = message.set_id;
      this.sticker_set_titile = message.sticker_set_titile;
      this.sticker_set_description = message.sticker_set_description;
      this.list_icon_id = message.list_icon_id;
    }

    public Builder set_id(String set_id) {
      this.set_id = set_id;
      return this;
    }

    public Builder sticker_set_titile(String sticker_set_titile) {
      this.sticker_set_titile = sticker_set_titile;
      return this;
    }

    public Builder sticker_set_description(String sticker_set_description) {
      this.sticker_set_description = sticker_set_description;
      return this;
    }

    public Builder list_icon_id(String list_icon_id) {
      this.list_icon_id = list_icon_id;
      return this;
    }

    @Override
    public StickerShareMsg build() {
      return new StickerShareMsg(this);
    }
  }
}
