/*
 * Immutable Wire message with eight optional fields, tags 1 to 8: six 32-bit integers, one 64-bit
 * integer (message_id) and one string (preview_frame_url). Values flow from the Builder setters
 * through build() to the private constructor, which delegates to the public one and passes the
 * builder to setBuilder. equals compares all eight fields and hashCode folds them in the same
 * order, so equal messages hash alike.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VideoMsg extends Message {

  public static final String DEFAULT_PREVIEW_FRAME_URL = "";
  public static final Integer DEFAULT_DURATION = 0;
  public static final Integer DEFAULT_CREATOR_ID = 0;
  /**
   * Typed as Long to match message_id, the only INT64 field here; the other numeric defaults are
   * Integer.
   */
  public static final Long DEFAULT_MESSAGE_ID = 0L;
  public static final Integer DEFAULT_PACKET_COUNT = 0;
  public static final Integer DEFAULT_VIDEO_LENGHT = 0;
  public static final Integer DEFAULT_LENGTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer duration;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer creator_id;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public final Long message_id;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer packet_count;

  @ProtoField(tag = 5, type = Message.Datatype.INT32)
  public final Integer video_lenght;

  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String preview_frame_url;

  @ProtoField(tag = 7, type = Message.Datatype.INT32)
  public final Integer length;

  @ProtoField(tag = 8, type = Message.Datatype.INT32)
  public final Integer height;

  /**
   * Seven of the eight parameters are numbers, six of them Integer. A swapped pair such as length
   * and height therefore compiles and silently moves the values to the wrong tags, while the
   * Builder names each field.
   */
  public VideoMsg(Integer duration, Integer creator_id, Long message_id, Integer packet_count, Integer video_lenght, String preview_frame_url, Integer length, Integer height) {
    this.duration = duration;
    this.creator_id = creator_id;
    this.message_id = message_id;
    this.packet_count = packet_count;
    this.video_lenght = video_lenght;
    this.preview_frame_url = preview_frame_url;
    this.length = length;
    this.height = height;
  }

  private VideoMsg(Builder builder) {
    this(builder.duration, builder.creator_id, builder.message_id, builder.packet_count, builder.video_lenght, builder.preview_frame_url, builder.length, builder.height);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VideoMsg)) return false;
    VideoMsg o = (VideoMsg) other;
    // All eight field pairs must match under the inherited null-safe equals, and an unset field
    // only matches another unset field.
    return equals(duration, o.duration)
        && equals(creator_id, o.creator_id)
        && equals(message_id, o.message_id)
        && equals(packet_count, o.packet_count)
        && equals(video_lenght, o.video_lenght)
        && equals(preview_frame_url, o.preview_frame_url)
        && equals(length, o.length)
        && equals(height, o.height);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero means the hash is not yet computed, so a message whose folded hash is 0 is recomputed
    // on each call.
    if (result == 0) {
      // With eight fields, the first is multiplied by 37 seven times and wraps. For example,
      // duration 1 alone gives 37^7 = 94931877133, which modulo 2^32 is 442596621.
      result = duration != null ? duration.hashCode() : 0;
      result = result * 37 + (creator_id != null ? creator_id.hashCode() : 0);
      // Long.hashCode XORs the high and low 32 bits of message_id, so two values can collide even
      // when they differ.
      result = result * 37 + (message_id != null ? message_id.hashCode() : 0);
      result = result * 37 + (packet_count != null ? packet_count.hashCode() : 0);
      result = result * 37 + (video_lenght != null ? video_lenght.hashCode() : 0);
      result = result * 37 + (preview_frame_url != null ? preview_frame_url.hashCode() : 0);
      result = result * 37 + (length != null ? length.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<VideoMsg> {

    public Integer duration;
    public Integer creator_id;
    public Long message_id;
    public Integer packet_count;
    public Integer video_lenght;
    public String preview_frame_url;
    public Integer length;
    public Integer height;

    public Builder() {
    }

    /**
     * Copies all eight fields from the given message so it can be modified. With null it returns
     * early and every field stays null.
     */
    public Builder(VideoMsg message) {
      super(message);
      if (message == null) return;
      this.duration = message.duration;
      this.creator_id = message.creator_id;
      this.message_id = message.message_id;
      this.packet_count = message.packet_count;
      this.video_lenght = message.video_lenght;
      this.preview_frame_url = message.preview_frame_url;
      this.length = message.length;
      this.height = message.height;
    }

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public Builder creator_id(Integer creator_id) {
      this.creator_id = creator_id;
      return this;
    }

    public Builder message_id(Long message_id) {
      this.message_id = message_id;
      return this;
    }

    public Builder packet_count(Integer packet_count) {
      this.packet_count = packet_count;
      return this;
    }

    public Builder video_lenght(Integer video_lenght) {
      this.video_lenght = video_lenght;
      return this;
    }

    public Builder preview_frame_url(String preview_frame_url) {
      this.preview_frame_url = preview_frame_url;
      return this;
    }

    public Builder length(Integer length) {
      this.length = length;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    /**
     * Each call builds a new message from the builder's current values, so two calls yield two
     * distinct but equal objects.
     */
    @Override
    public VideoMsg build() {
      return new VideoMsg(this);
    }
  }
}
