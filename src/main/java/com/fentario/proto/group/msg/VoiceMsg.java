/*
 * Immutable Wire message holding two optional byte payloads (tags 1 and 6), two 32-bit integers
 * (tags 2 and 3) and two strings (tags 4 and 5). Chained setters fill the Builder, and build()
 * passes the values through the private constructor into the public one and hands the builder to
 * setBuilder. equals and hashCode both run over all six fields in declaration order.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class VoiceMsg extends Message {

  public static final String DEFAULT_MIME_TYPE = "";
  public static final String DEFAULT_URL = "";
  /**
   * ByteString.EMPTY is a zero-length payload, but it is not applied automatically. An unset byte
   * field stays null, and null and an empty ByteString compare as unequal.
   */
  public static final ByteString DEFAULT_ARM_CLIP = ByteString.EMPTY;
  public static final Integer DEFAULT_DURATION = 0;
  public static final Integer DEFAULT_CREATOR_ID = 0;
  public static final ByteString DEFAULT_EXTRA_ARM_CLIP = ByteString.EMPTY;

  /**
   * Bytes are held as an okio ByteString, which is immutable, so the content behind this final
   * field cannot change.
   */
  @ProtoField(tag = 1, type = Message.Datatype.BYTES)
  public final ByteString arm_clip;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer duration;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer creator_id;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String url;

  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String mime_type;

  @ProtoField(tag = 6, type = Message.Datatype.BYTES)
  public final ByteString extra_arm_clip;

  public VoiceMsg(ByteString arm_clip, Integer duration, Integer creator_id, String url, String mime_type, ByteString extra_arm_clip) {
    this.arm_clip = arm_clip;
    this.duration = duration;
    this.creator_id = creator_id;
    this.url = url;
    this.mime_type = mime_type;
    this.extra_arm_clip = extra_arm_clip;
  }

  private VoiceMsg(Builder builder) {
    this(builder.arm_clip, builder.duration, builder.creator_id, builder.url, builder.mime_type, builder.extra_arm_clip);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VoiceMsg)) return false;
    VoiceMsg o = (VoiceMsg) other;
    // ByteString equality compares content, so two messages whose arm_clip bytes were created
    // separately but are identical still count as equal.
    return equals(arm_clip, o.arm_clip)
        && equals(duration, o.duration)
        && equals(creator_id, o.creator_id)
        && equals(url, o.url)
        && equals(mime_type, o.mime_type)
        && equals(extra_arm_clip, o.extra_arm_clip);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // ByteString.hashCode is based on content, so the hash agrees with equals. The multiplier 37
      // folds the six fields together with int overflow wrapping.
      result = arm_clip != null ? arm_clip.hashCode() : 0;
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (creator_id != null ? creator_id.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (mime_type != null ? mime_type.hashCode() : 0);
      result = result * 37 + (extra_arm_clip != null ? extra_arm_clip.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<VoiceMsg> {

    public ByteString arm_clip;
    public Integer duration;
    public Integer creator_id;
    public String url;
    public String mime_type;
    public ByteString extra_arm_clip;

    public Builder() {
    }

    /**
     * A null message returns early and yields an empty builder. Otherwise the ByteString
     * references are shared, not copied, and since they cannot change, builder and message keep
     * the same bytes.
     */
    public Builder(VoiceMsg message) {
      super(message);
      if (message == null) return;
      this.arm_clip = message.arm_clip;
      this.duration = message.duration;
      this.creator_id = message.creator_id;
      this.url = message.url;
      this.mime_type = message.mime_type;
      this.extra_arm_clip = message.extra_arm_clip;
    }

    public Builder arm_clip(ByteString arm_clip) {
      this.arm_clip = arm_clip;
      return this;
    }

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public Builder creator_id(Integer creator_id) {
      this.creator_id = creator_id;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder mime_type(String mime_type) {
      this.mime_type = mime_type;
      return this;
    }

    public Builder extra_arm_clip(ByteString extra_arm_clip) {
      this.extra_arm_clip = extra_arm_clip;
      return this;
    }

    @Override
    public VoiceMsg build() {
      return new VoiceMsg(this);
    }
  }
}
