/*
 * Protobuf request with three int32 fields, from, step and index_version, at tags 1 to 3. They are
 * set through the constructor or the Builder, whose setters each return the builder so calls can
 * chain. build() passes the builder to the private constructor, which copies the fields and then
 * calls setBuilder. Equality and the cached hash both use all three fields in declaration order.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqAdminRebuildIndex extends Message {

  /**
   * These defaults are not applied by the shown code, so unset fields stay null.
   */
  public static final Integer DEFAULT_FROM = 0;
  public static final Integer DEFAULT_STEP = 0;
  public static final Integer DEFAULT_INDEX_VERSION = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer from;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer step;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer index_version;

  /**
   * No check ties the fields together; a zero, negative or null step is stored as given.
   */
  public ReqAdminRebuildIndex(Integer from, Integer step, Integer index_version) {
    this.from = from;
    this.step = step;
    this.index_version = index_version;
  }

  private ReqAdminRebuildIndex(Builder builder) {
    this(builder.from, builder.step, builder.index_version);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminRebuildIndex)) return false;
    ReqAdminRebuildIndex o2 = (ReqAdminRebuildIndex) o;
    return equals(from, o2.from)
        && equals(step, o2.step)
        && equals(index_version, o2.index_version);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, from 100, step 50 and index_version 2 give (100 * 37 + 50) * 37 + 2 = 3750 *
      // 37 + 2 = 138752.
      result = from != null ? from.hashCode() : 0;
      result = result * 37 + (step != null ? step.hashCode() : 0);
      result = result * 37 + (index_version != null ? index_version.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminRebuildIndex> {

    public Integer from;
    public Integer step;
    public Integer index_version;

    public Builder() {
      super();
    }

    public Builder(ReqAdminRebuildIndex message) {
      super(message);
      if (message == null) return;
      this.from = message.from;
      this.step = message.step;
      this.index_version = message.index_version;
    }

    public Builder from(Integer from) {
      this.from = from;
      return this;
    }

    public Builder step(Integer step) {
      this.step = step;
      return this;
    }

    public Builder index_version(Integer index_version) {
      this.index_version = index_version;
      return this;
    }

    @Override
    public ReqAdminRebuildIndex build() {
      return new ReqAdminRebuildIndex(this);
    }
  }
}
