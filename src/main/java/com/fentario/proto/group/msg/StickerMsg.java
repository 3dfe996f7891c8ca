/*
 * Immutable Wire message with seven optional string fields, tags 1 to 7. Each Builder setter
 * assigns one field and returns the builder for chaining. build() passes the builder to the
 * private constructor, which copies every field through the public constructor and then hands the
 * builder to the base class via setBuilder. equals and hashCode both cover all seven fields in
 * declaration order.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class StickerMsg extends Message {

  /**
   * These DEFAULT_ constants are not applied by this class: a field the builder leaves unset stays
   * null in the built message.
   */
  public static final String DEFAULT_SET_ID = "";
  public static final String DEFAULT_ID = "";
  public static final String DEFAULT_URL = "";
  public static final String DEFAULT_FILE_EXT = "";
  public static final String DEFAULT_BUBBLE_ID = "";
  public static final String DEFAULT_BUBBLE_URL = "";
  public static final String DEFAULT_TEXT = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String set_id;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String id;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String url;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String file_ext;

  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String bubble_id;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String bubble_url;

  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String text;

  /**
   * All arguments are positional Strings, so swapping two of them compiles without error and
   * silently stores the values under the wrong tags.
   */
  public StickerMsg(String set_id, String id, String url, String file_ext, String bubble_id, String bubble_url, String text) {
    this.set_id = set_id;
    this.id = id;
    this.url = url;
    this.file_ext = file_ext;
    this.bubble_id = bubble_id;
    this.bubble_url = bubble_url;
    this.text = text;
  }

  private StickerMsg(Builder builder) {
    this(builder.set_id, builder.id, builder.url, builder.file_ext, builder.bubble_id, builder.bubble_url, builder.text);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof StickerMsg)) return false;
    StickerMsg o = (StickerMsg) other;
    // Uses the inherited null-safe two-argument equals. Two nulls match, a null never matches a
    // non-null value, and all seven pairs must match.
    return equals(set_id, o.set_id)
        && equals(id, o.id)
        && equals(url, o.url)
        && equals(file_ext, o.file_ext)
        && equals(bubble_id, o.bubble_id)
        && equals(bubble_url, o.bubble_url)
        && equals(text, o.text);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the cache as empty. A message whose hash works out to 0, such as one with every
    // field null, is therefore rehashed on each call.
    if (result == 0) {
      result = set_id != null ? set_id.hashCode() : 0;
      // Each step multiplies by 37 and lets int overflow wrap. When only text is set, every
      // earlier step stays 0, so the result equals text.hashCode().
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (file_ext != null ? file_ext.hashCode() : 0);
      result = result * 37 + (bubble_id != null ? bubble_id.hashCode() : 0);
      result = result * 37 + (bubble_url != null ? bubble_url.hashCode() : 0);
      result = result * 37 + (text != null ? text.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<StickerMsg> {

    public String set_id;
    public String id;
    public String url;
    public String file_ext;
    public String bubble_id;
    public String bubble_url;
    public String text;

    public Builder() {
    }

    /**
     * Copies every field from an existing message so it can be changed and rebuilt. A null message
     * leaves all fields null.
     */
    public Builder(StickerMsg message) {
      super(message);
      if (message == null) return;
      this.set_id = message.set_id;
      this.id = message.id;
      this.url = message.url;
      this.file_ext = message.file_ext;
      this.bubble_id = message.bubble_id;
      this.bubble_url = message.bubble_url;
      this.text = message.text;
    }

    public Builder set_id(String set_id) {
      this.set_id = set_id;
      return this;
    }

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder file_ext(String file_ext) {
      this.file_ext = file_ext;
      return this;
    }

    public Builder bubble_id(String bubble_id) {
      this.bubble_id = bubble_id;
      return this;
    }

    public Builder bubble_url(String bubble_url) {
      this.bubble_url = bubble_url;
      return this;
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    @Override
    public StickerMsg build() {
      return new StickerMsg(this);
    }
  }
}
