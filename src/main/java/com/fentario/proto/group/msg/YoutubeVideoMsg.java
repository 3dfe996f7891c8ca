/*
 * Holds one video's link, length, title, thumbnail link, id and description as an immutable Wire
 * protobuf message with six optional fields tagged 1 to 6. Values go in through the public
 * constructor or through the nested Builder, whose setters return the builder so calls can be
 * chained before build(). Equality and hashing look only at the six fields. The hash is computed
 * once and stored in the inherited hashCode cache.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * Youtube video
 */
public final class YoutubeVideoMsg extends Message {

  /**
   * Fields stay null when unset, and equals treats null and these defaults as different, so a
   * message with duration null is not equal to one with duration 0.
   */
  public static final String DEFAULT_URL = "";
  public static final Integer DEFAULT_DURATION = 0;
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_THUMB_URL = "";
  public static final String DEFAULT_ID = "";
  public static final String DEFAULT_DESC = "";

  /**
   * Video URL
   */
  @ProtoField(tag = 1, type = STRING)
  public final String url;

  /**
   * Video Duration
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer duration;

  /**
   * Video Title
   */
  @ProtoField(tag = 3, type = STRING)
  public final String title;

  /**
   * Video thumb
   */
  @ProtoField(tag = 4, type = STRING)
  public final String thumb_url;

  /**
   * Video ID
   */
  @ProtoField(tag = 5, type = STRING)
  public final String id;

  /**
   * Video Desc
   */
  @ProtoField(tag = 6, type = STRING)
  public final String desc;

  /**
   * Stores the arguments as given, nulls included, with no checks; a message made this way gets no
   * unknown fields, since setBuilder is never called.
   */
  public YoutubeVideoMsg(String url, Integer duration, String title, String thumb_url, String id, String desc) {
    this.url = url;
    this.duration = duration;
    this.title = title;
    this.thumb_url = thumb_url;
    this.id = id;
    this.desc = desc;
  }

  /**
   * Copies the builder's six fields first, then setBuilder carries over the builder's unknown
   * fields.
   */
  private YoutubeVideoMsg(Builder builder) {
    this(builder.url, builder.duration, builder.title, builder.thumb_url, builder.id, builder.desc);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof YoutubeVideoMsg)) return false;
    YoutubeVideoMsg o1 = (YoutubeVideoMsg) o;
    // Compares field by field with the inherited null-safe helper, so two nulls match but null
    // never matches a value.
    return equals(url, o1.url)
        && equals(duration, o1.duration)
        && equals(title, o1.title)
        && equals(thumb_url, o1.thumb_url)
        && equals(id, o1.id)
        && equals(desc, o1.desc);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the cache as empty, so a message whose hash really works out to 0 recomputes it
    // on every call and gets the same result each time.
    if (result == 0) {
      result = url != null ? url.hashCode() : 0;
      // Each step multiplies by 37 and adds the next field's hash, with null counted as 0; for url
      // null, duration 3 and the rest null, the value is 3 after this line and ends as 3·37^4 =
      // 5622483.
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (thumb_url != null ? thumb_url.hashCode() : 0);
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (desc != null ? desc.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<YoutubeVideoMsg> {

    public String url;
    public Integer duration;
    public String title;
    public String thumb_url;
    public String id;
    public String desc;

    public Builder() {
    }

    /**
     * Starts from an existing message's values and unknown fields; a null message leaves every
     * field null.
     */
    public Builder(YoutubeVideoMsg message) {
      super(message);
      if (message == null) return;
      this.url = message.url;
      this.duration = message.duration;
      this.title = message.title;
      this.thumb_url = message.thumb_url;
      this.id = message.id;
      this.desc = message.desc;
    }

    /**
     * Video URL
     */
    public YoutubeVideoMsg.Builder url(String url) {
      this.url = url;
      return this;
    }

    /**
     * Video Duration
     */
    public YoutubeVideoMsg.Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    /**
     * Video Title
     */
    public YoutubeVideoMsg.Builder title(String title) {
      this.title = title;
      return this;
    }

    /**
     * Video thumb
     */
    public YoutubeVideoMsg.Builder thumb_url(String thumb_url) {
      this.thumb_url = thumb_url;
      return this;
    }

    /**
     * Video ID
     */
    public YoutubeVideoMsg.Builder id(String id) {
      this.id = id;
      return this;
    }

    /**
     * Video Desc
     */
    public YoutubeVideoMsg.Builder desc(String desc) {
      this.desc = desc;
      return this;
    }

    @Override
    public YoutubeVideoMsg build() {
      // Performs no checks, so any field left unset is null in the result.
      return new YoutubeVideoMsg(this);
    }
  }
}
