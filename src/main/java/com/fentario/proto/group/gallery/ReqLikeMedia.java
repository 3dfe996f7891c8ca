/*
 * Holds a like request as a Wire protobuf message with a string media ID (tag 1) and an int32
 * group ID (tag 2). A Builder collects the two values, and build() passes them to the private
 * constructor, which also calls setBuilder. equals and hashCode both use the two fields, and the
 * hash is cached in Message's hashCode field.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 点赞单个媒体
 */
public final class ReqLikeMedia extends Message {

  /**
   * These defaults describe absent fields; the constructors never apply them, so an unset field
   * stays null.
   */
  public static final String DEFAULT_MEDIA_ID = "";
  public static final Integer DEFAULT_GROUP_ID = 0;

  /**
   * 媒体 ID
   */
  @ProtoField(tag = 1, type = Datatype.STRING)
  public final String media_id;

  /**
   * 群组 ID
   */
  @ProtoField(tag = 2, type = Datatype.INT32)
  public final Integer group_id;

  public ReqLikeMedia(String media_id, Integer group_id) {
    this.media_id = media_id;
    this.group_id = group_id;
  }

  private ReqLikeMedia(Builder builder) {
    this(builder.media_id, builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqLikeMedia)) return false;
    ReqLikeMedia o2 = (ReqLikeMedia) o;
    return equals(media_id, o2.media_id)
        && equals(group_id, o2.group_id);
  }

  @Override
  public int hashCode() {
    // Worked example: media_id "a" (hash 97) and group_id 5 give 97*37+5 = 3594. With both fields
    // null the result is 0, which reads as "not cached", so it is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = media_id != null ? media_id.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqLikeMedia> {

    public String media_id;
    public Integer group_id;

    public Builder() {
    }

    /**
     * With a null message the builder keeps both fields null; otherwise it takes the message's two
     * values as they are.
     */
    public Builder(ReqLikeMedia message) {
      super(message);
      if (message == null) return;
      this.media_id = message.media_id;
      this.group_id = message.group_id;
    }

    /**
     * 媒体 ID
     */
    public Builder media_id(String media_id) {
      this.media_id = media_id;
      return this;
    }

    /**
     * 群组 ID
     */
    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    @Override
    public ReqLikeMedia build() {
      return new ReqLikeMedia(this);
    }
  }
}
