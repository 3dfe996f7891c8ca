/*
 * Wire protobuf request message with two repeated fields: int32 flags at tag 1 and IdInfo messages
 * at tag 2. A Builder gathers both lists, and build() hands the builder to the private
 * constructor. That constructor delegates to the public one, so both paths store the lists through
 * immutableCopyOf, and then it calls setBuilder. Equality and the cached hash depend only on the
 * two lists.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class ReqGetGroupMulti extends Message {

  /**
   * Empty lists as defaults, since protobuf reads an absent repeated field as having no elements.
   */
  public static final List<Integer> DEFAULT_FIELD_FLAG = Collections.emptyList();
  public static final List<IdInfo> DEFAULT_GROUP_IDS = Collections.emptyList();

  @ProtoField(tag = 1, type = Datatype.INT32, label = REPEATED)
  public final List<Integer> field_flag;

  @ProtoField(tag = 2, label = REPEATED, messageType = IdInfo.class)
  public final List<IdInfo> group_ids;

  public ReqGetGroupMulti(List<Integer> field_flag, List<IdInfo> group_ids) {
    this.field_flag = immutableCopyOf(field_flag);
    this.group_ids = immutableCopyOf(group_ids);
  }

  private ReqGetGroupMulti(Builder builder) {
    this(builder.field_flag, builder.group_ids);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqGetGroupMulti)) return false;
    ReqGetGroupMulti other = (ReqGetGroupMulti) o;
    return equals(field_flag, other.field_flag)
        && equals(group_ids, other.group_ids);
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed. With two empty lists the result is 1*37+1 = 38, because an
    // empty List hashes to 1.
    int result = hashCode;
    if (result == 0) {
      result = field_flag != null ? field_flag.hashCode() : 1;
      result = result * 37 + (group_ids != null ? group_ids.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqGetGroupMulti> {

    public List<Integer> field_flag;
    public List<IdInfo> group_ids;

    public Builder() {
    }

    public Builder(ReqGetGroupMulti message) {
      super(message);
      if (message == null) return;
      // copyOf gives the builder its own list, so edits made here never reach the source message.
      this.field_flag = copyOf(message.field_flag);
      this.group_ids = copyOf(message.group_ids);
    }

    public Builder field_flag(List<Integer> field_flag) {
      // The list is screened by checkForNulls from the Wire base builder before it is stored.
      this.field_flag = checkForNulls(field_flag);
      return this;
    }

    public Builder group_ids(List<IdInfo> group_ids) {
      this.group_ids = checkForNulls(group_ids);
      return this;
    }

    @Override
    public ReqGetGroupMulti build() {
      return new ReqGetGroupMulti(this);
    }
  }
}
