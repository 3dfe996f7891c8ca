/*
 * Returns hottest media for several targets at once as a Wire protobuf message with a single
 * repeated HomeMedia list (tag 1). The Builder's setter checks the list with checkForNulls, and
 * the constructor stores it through immutableCopyOf. equals and hashCode are based on that list
 * alone.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 批量请求热图列表
 */
public final class RespGetHottestMediaBatch extends Message {

  public static final List<HomeMedia> DEFAULT_HOME_MEDIA = Collections.emptyList();

  /**
   * 结果列表
   */
  @ProtoField(tag = 1, label = Label.REPEATED, messageType = HomeMedia.class)
  public final List<HomeMedia> home_media;

  public RespGetHottestMediaBatch(List<HomeMedia> home_media) {
    // The list is held through immutableCopyOf so it cannot be changed through this field.
    this.home_media = immutableCopyOf(home_media);
  }

  private RespGetHottestMediaBatch(Builder builder) {
    this(builder.home_media);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetHottestMediaBatch)) return false;
    // Only home_media decides equality, since it is the only field.
    return equals(home_media, ((RespGetHottestMediaBatch) o).home_media);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // This is a compact form of the cached hash, where the assignment inside the expression stores
    // the value. A null list and an empty list both yield 1 and are cached; only a list whose own
    // hash is 0 gets recomputed each call.
    return result != 0 ? result : (hashCode = home_media != null ? home_media.hashCode() : 1);
  }

  public static final class Builder extends Message.Builder<RespGetHottestMediaBatch> {

    public List<HomeMedia> home_media;

    public Builder() {
    }

    public Builder(RespGetHottestMediaBatch message) {
      super(message);
      if (message == null) return;
      // Unlike the other fields in this package, the list is passed through copyOf rather than
      // assigned directly.
      this.home_media = copyOf(message.home_media);
    }

    /**
     * 结果列表
     */
    public Builder home_media(List<HomeMedia> home_media) {
      // A list containing null elements is rejected here, but direct assignment to the public
      // field bypasses the check.
      this.home_media = checkForNulls(home_media);
      return this;
    }

    @Override
    public RespGetHottestMediaBatch build() {
      return new RespGetHottestMediaBatch(this);
    }
  }
}
