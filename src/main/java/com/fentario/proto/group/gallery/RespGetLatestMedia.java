/*
 * Returns one page of the newest media as a Wire protobuf message with a string cursor next (tag
 * 1), a Boolean end flag (tag 2) and a repeated Media list (tag 3). The layout matches the
 * hottest-media reply. The Builder checks the list with checkForNulls, and build() hands it to the
 * private constructor, which applies immutableCopyOf and then setBuilder. equals covers all three
 * fields, and hashCode caches a hash over them.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 请求最新媒体列表
 */
public final class RespGetLatestMedia extends Message {

  /**
   * These values are never filled in by the constructors, so unset fields remain null.
   */
  public static final String DEFAULT_NEXT = "";
  public static final Boolean DEFAULT_END = false;
  public static final List<Media> DEFAULT_MEDIA = Collections.emptyList();

  /**
   * 下一页起始
   */
  @ProtoField(tag = 1, type = Datatype.STRING)
  public final String next;

  /**
   * 有无更多内容
   */
  @ProtoField(tag = 2, type = Datatype.BOOL)
  public final Boolean end;

  /**
   * 结果列表
   */
  @ProtoField(tag = 3, label = Label.REPEATED, messageType = Media.class)
  public final List<Media> media;

  public RespGetLatestMedia(String next, Boolean end, List<Media> media) {
    this.next = next;
    this.end = end;
    // The list is stored through immutableCopyOf, making the field read-only.
    this.media = immutableCopyOf(media);
  }

  private RespGetLatestMedia(Builder builder) {
    this(builder.next, builder.end, builder.media);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetLatestMedia)) return false;
    RespGetLatestMedia o2 = (RespGetLatestMedia) o;
    return equals(next, o2.next)
        && equals(end, o2.end)
        && equals(media, o2.media);
  }

  @Override
  public int hashCode() {
    // Worked example: next "a" (97), end true (Boolean hash 1231) and an empty list (1) give
    // (97*37+1231)*37+1 = 4820*37+1 = 178341. A null list contributes 1, the same as an empty one.
    int result = hashCode;
    if (result == 0) {
      result = next != null ? next.hashCode() : 0;
      result = result * 37 + (end != null ? end.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetLatestMedia> {

    public String next;
    public Boolean end;
    public List<Media> media;

    public Builder() {
    }

    public Builder(RespGetLatestMedia message) {
      super(message);
      if (message == null) return;
      this.next = message.next;
      this.end = message.end;
      // next and end are shared as is, while the list goes through copyOf.
      this.media = copyOf(message.media);
    }

    /**
     * 下一页起始
     */
    public Builder next(String next) {
      this.next = next;
      return this;
    }

    /**
     * 有无更多内容
     */
    public Builder end(Boolean end) {
      this.end = end;
      return this;
    }

    /**
     * 结果列表
     */
    public Builder media(List<Media> media) {
      // checkForNulls guards only this setter path; the public media field can be set directly
      // without it.
      this.media = checkForNulls(media);
      return this;
    }

    @Override
    public RespGetLatestMedia build() {
      return new RespGetLatestMedia(this);
    }
  }
}
