/*
 * Defines the group-gallery request envelope as a Wire protobuf message with eight optional
 * sub-request fields, tags 1 to 8, one for each operation type. A caller fills a Builder, either
 * empty or seeded from an existing message, and build() passes it to the private constructor. That
 * constructor copies each builder field and then calls setBuilder. Nothing in the class checks how
 * many of the eight fields are set, so any or all of them may be null. equals and hashCode both
 * cover all eight fields, and hashCode caches its result in Message's inherited hashCode field.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGroupGallery extends Message {

  /**
   * Tag numbers identify fields in the encoded bytes, so changing one breaks compatibility with
   * data encoded on the other side.
   */
  @ProtoField(tag = 1)
  public final ReqGetLatestMedia req_get_latest_media;

  @ProtoField(tag = 2)
  public final ReqGetHottestMedia req_get_hottest_media;

  @ProtoField(tag = 3)
  public final ReqLikeMedia req_like_media;

  @ProtoField(tag = 4)
  public final ReqUnlikeMedia req_unlike_media;

  @ProtoField(tag = 5)
  public final ReqDeleteMedia req_delete_media;

  @ProtoField(tag = 6)
  public final ReqAddMedia req_add_media;

  @ProtoField(tag = 7)
  public final ReqGetHottestMediaBatch req_get_hottest_media_batch;

  @ProtoField(tag = 8)
  public final ReqAddMediaBatch req_add_media_batch;

  /**
   * Stores each argument as given, with no null checks, in the same order as the tags.
   */
  public ReqGroupGallery(ReqGetLatestMedia req_get_latest_media, ReqGetHottestMedia req_get_hottest_media, ReqLikeMedia req_like_media, ReqUnlikeMedia req_unlike_media, ReqDeleteMedia req_delete_media, ReqAddMedia req_add_media, ReqGetHottestMediaBatch req_get_hottest_media_batch, ReqAddMediaBatch req_add_media_batch) {
    this.req_get_latest_media = req_get_latest_media;
    this.req_get_hottest_media = req_get_hottest_media;
    this.req_like_media = req_like_media;
    this.req_unlike_media = req_unlike_media;
    this.req_delete_media = req_delete_media;
    this.req_add_media = req_add_media;
    this.req_get_hottest_media_batch = req_get_hottest_media_batch;
    this.req_add_media_batch = req_add_media_batch;
  }

  /**
   * Delegates to the public constructor, then setBuilder lets Wire carry state kept on the builder
   * beyond these eight fields into the message.
   */
  private ReqGroupGallery(Builder builder) {
    this(builder.req_get_latest_media, builder.req_get_hottest_media, builder.req_like_media, builder.req_unlike_media, builder.req_delete_media, builder.req_add_media, builder.req_get_hottest_media_batch, builder.req_add_media_batch);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    // An identity match is equal at once, and anything that is not a ReqGroupGallery, including
    // null, is unequal; otherwise the eight fields are compared pairwise with Message's
    // two-argument equals helper.
    if (o == this) return true;
    if (!(o instanceof ReqGroupGallery)) return false;
    ReqGroupGallery o2 = (ReqGroupGallery) o;
    return equals(req_get_latest_media, o2.req_get_latest_media)
        && equals(req_get_hottest_media, o2.req_get_hottest_media)
        && equals(req_like_media, o2.req_like_media)
        && equals(req_unlike_media, o2.req_unlike_media)
        && equals(req_delete_media, o2.req_delete_media)
        && equals(req_add_media, o2.req_add_media)
        && equals(req_get_hottest_media_batch, o2.req_get_hottest_media_batch)
        && equals(req_add_media_batch, o2.req_add_media_batch);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means not yet computed, so a message with all fields null hashes to 0
    // and is recomputed on every call. Worked example: if only req_like_media is set and its hash
    // is 5, the result is 0, 0, then 5, and five more multiplications by 37 give 5*37^5 =
    // 346719785.
    int result = hashCode;
    if (result == 0) {
      result = req_get_latest_media != null ? req_get_latest_media.hashCode() : 0;
      result = result * 37 + (req_get_hottest_media != null ? req_get_hottest_media.hashCode() : 0);
      result = result * 37 + (req_like_media != null ? req_like_media.hashCode() : 0);
      result = result * 37 + (req_unlike_media != null ? req_unlike_media.hashCode() : 0);
      result = result * 37 + (req_delete_media != null ? req_delete_media.hashCode() : 0);
      result = result * 37 + (req_add_media != null ? req_add_media.hashCode() : 0);
      result = result * 37 + (req_get_hottest_media_batch != null ? req_get_hottest_media_batch.hashCode() : 0);
      result = result * 37 + (req_add_media_batch != null ? req_add_media_batch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable builder with public fields that start null; each setter returns this for chaining, and
   * the fields can also be assigned directly.
   */
  public static final class Builder extends Message.Builder<ReqGroupGallery> {

    public ReqGetLatestMedia req_get_latest_media;
    public ReqGetHottestMedia req_get_hottest_media;
    public ReqLikeMedia req_like_media;
    public ReqUnlikeMedia req_unlike_media;
    public ReqDeleteMedia req_delete_media;
    public ReqAddMedia req_add_media;
    public ReqGetHottestMediaBatch req_get_hottest_media_batch;
    public ReqAddMediaBatch req_add_media_batch;

    public Builder() {
    }

    /**
     * Copies the eight references, so sub-messages are shared rather than cloned; a null message
     * leaves every field null after super(message).
     */
    public Builder(ReqGroupGallery message) {
      super(message);
      if (message == null) return;
      this.req_get_latest_media = message.req_get_latest_media;
      this.req_get_hottest_media = message.req_get_hottest_media;
      this.req_like_media = message.req_like_media;
      this.req_unlike_media = message.req_unlike_media;
      this.req_delete_media = message.req_delete_media;
      this.req_add_media = message.req_add_media;
      this.req_get_hottest_media_batch = message.req_get_hottest_media_batch;
      this.req_add_media_batch = message.req_add_media_batch;
    }

    /**
     * Setters accept null, which clears that sub-request.
     */
    public Builder req_get_latest_media(ReqGetLatestMedia req_get_latest_media) {
      this.req_get_latest_media = req_get_latest_media;
      return this;
    }

    public Builder req_get_hottest_media(ReqGetHottestMedia req_get_hottest_media) {
      this.req_get_hottest_media = req_get_hottest_media;
      return this;
    }

    public Builder req_like_media(ReqLikeMedia req_like_media) {
      this.req_like_media = req_like_media;
      return this;
    }

    /**
     * 取消点赞单个媒体
     */
    public Builder req_unlike_media(ReqUnlikeMedia req_unlike_media) {
      this.req_unlike_media = req_unlike_media;
      return this;
    }

    /**
     * 删除单个媒体
     */
    public Builder req_delete_media(ReqDeleteMedia req_delete_media) {
      this.req_delete_media = req_delete_media;
      return this;
    }

    /**
     * 添加单个媒体
     */
    public Builder req_add_media(ReqAddMedia req_add_media) {
      this.req_add_media = req_add_media;
      return this;
    }

    /**
     * 批量请求热图列表
     */
    public Builder req_get_hottest_media_batch(ReqGetHottestMediaBatch req_get_hottest_media_batch) {
      this.req_get_hottest_media_batch = req_get_hottest_media_batch;
      return this;
    }

    /**
     * 批量添加媒体
     */
    public Builder req_add_media_batch(ReqAddMediaBatch req_add_media_batch) {
      this.req_add_media_batch = req_add_media_batch;
      return this;
    }

    /**
     * No validation happens here, and each call creates a new message from the builder's current
     * field values.
     */
    @Override
    public ReqGroupGallery build() {
      return new ReqGroupGallery(this);
    }
  }
}
