/*
 * Returns one page of hottest media as a Wire protobuf message with a string cursor next (tag 1),
 * a Boolean end flag (tag 2) and a repeated Media list (tag 3). The Builder collects the three
 * values, and its media setter runs checkForNulls on the list. build() hands the values to the
 * private constructor, which wraps the list with immutableCopyOf before calling setBuilder. equals
 * compares all three fields, and hashCode caches a hash over them.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 请求热图列表，分页加载
 */
public final class RespGetHottestMedia extends Message {

  /**
   * The constructors do not apply these defaults; a missing next or end stays null.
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

  public RespGetHottestMedia(String next, Boolean end, List<Media> media) {
    this.next = next;
    this.end = end;
    // Only the list goes through immutableCopyOf, so the message's list is read-only; next and end
    // are stored as given.
    this.media = immutableCopyOf(media);
  }

  private RespGetHottestMedia(Builder builder) {
    this(builder.next, builder.end, builder.media);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetHottestMedia)) return false;
    RespGetHottestMedia o2 = (RespGetHottestMedia) o;
    return equals(next, o2.next)
        && equals(end, o2.end)
        && equals(media, o2.media);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list and an empty list both add 1 here, because an empty List hashes to 1. With
      // next and end null the result is 0*37*37+1 = 1 in either case, and that nonzero value gets
      // cached.
      result = next != null ? next.hashCode() : 0;
      result = result * 37 + (end != null ? end.hashCode() : 0);
      result = result * 37 + (media != null ? media.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetHottestMedia> {

    public String next;
    public Boolean end;
    public List<Media> media;

    public Builder() {
    }

    public Builder(RespGetHottestMedia message) {
      super(message);
      if (message == null) return;
      this.next = message.next;
      this.end = message.end;
      // copyOf is applied to the list, while next and end are taken over as is.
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
      // checkForNulls runs only in this setter; assigning the public media field directly skips
      // it.
      this.media = checkForNulls(media);
      return this;
    }

    @Override
    public RespGetHottestMedia build() {
      return new RespGetHottestMedia(this);
    }
  }
}
