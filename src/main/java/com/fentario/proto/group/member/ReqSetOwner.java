/*
 * Request message with two optional int32 fields, group_id at tag 1 and target_id at tag 2. It is
 * built either through the public constructor or through Builder.build(), which goes through the
 * private constructor. Equality and the lazily cached hash both read only these two fields.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class ReqSetOwner extends Message {

  /**
   * Both defaults are 0, but the constructors never apply them, so a field the builder leaves
   * unset stays null in the message.
   */
  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final Integer DEFAULT_TARGET_ID = 0;

  /**
   * 群
   */
  @ProtoField(tag = 1, type = INT32)
  public final Integer group_id;

  /**
   * 群主ID
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer target_id;

  private ReqSetOwner(Builder builder) {
    this(builder.group_id, builder.target_id);
    setBuilder(builder);
  }

  public ReqSetOwner(Integer group_id, Integer target_id) {
    this.group_id = group_id;
    this.target_id = target_id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqSetOwner)) return false;
    ReqSetOwner o1 = (ReqSetOwner) o;
    return equals(group_id, o1.group_id)
        && equals(target_id, o1.target_id);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field starts at 0 and marks the value as not yet computed. For
    // group_id 5 and target_id 7 the result is 5*37+7 = 192. A result that is itself 0, for
    // example with both fields null, is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = group_id != null ? group_id.hashCode() : 0;
      result = result * 37 + (target_id != null ? target_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqSetOwner> {

    public Integer group_id;
    public Integer target_id;

    public Builder() {
    }

    public Builder(ReqSetOwner message) {
      super(message);
      // A null source message leaves both builder fields null.
      if (message == null) return;
      this.group_id = message.group_id;
      this.target_id = message.target_id;
    }

    /**
     * 群
     */
    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    /**
     * 群主ID
     */
    public Builder target_id(Integer target_id) {
      this.target_id = target_id;
      return this;
    }

    @Override
    public ReqSetOwner build() {
      return new ReqSetOwner(this);
    }
  }
}
