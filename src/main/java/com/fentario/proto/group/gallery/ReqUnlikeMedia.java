/*
 * Holds an unlike request as a Wire protobuf message with a string media ID (tag 1) and an int32
 * group ID (tag 2), mirroring the like request field for field. The Builder gathers both values,
 * build() hands them to the private constructor, which calls setBuilder, and equals and hashCode
 * both use the pair.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取消点赞单个媒体
 */
public final class ReqUnlikeMedia extends Message {

  /**
   * The constructors never substitute these defaults, so a field the caller leaves unset stays
   * null.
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

  public ReqUnlikeMedia(String media_id, Integer group_id) {
    this.media_id = media_id;
    this.group_id = group_id;
  }

  private ReqUnlikeMedia(Builder builder) {
    this(builder.media_id, builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqUnlikeMedia)) return false;
    ReqUnlikeMedia o2 = (ReqUnlikeMedia) o;
    return equals(media_id, o2.media_id)
        && equals(group_id, o2.group_id);
  }

  @Override
  public int hashCode() {
    // Worked example: media_id "b" (hash 98) and group_id 2 give 98*37+2 = 3628. An all-null
    // message hashes to 0 and is never cached.
    int result = hashCode;
    if (result == 0) {
      result = media_id != null ? media_id.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqUnlikeMedia> {

    public String media_id;
    public Integer group_id;

    public Builder() {
    }

    /**
     * A null message leaves both builder fields null.
     */
    public Builder(ReqUnlikeMedia message) {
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
    public ReqUnlikeMedia build() {
      return new ReqUnlikeMedia(this);
    }
  }
}
