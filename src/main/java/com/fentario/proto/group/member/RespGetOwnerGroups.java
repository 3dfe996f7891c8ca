/*
 * Response message carrying a repeated int32 list of group ids at tag 1. The list is set through
 * the Builder or the public constructor and stored through immutableCopyOf. Equality and the
 * cached hash depend only on the ids and their order.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetOwnerGroups extends Message {

  public static final List<Integer> DEFAULT_GROUP_IDS = Collections.emptyList();

  /**
   * 群号
   */
  @ProtoField(tag = 1, type = INT32, label = REPEATED)
  public final List<Integer> group_ids;

  private RespGetOwnerGroups(Builder builder) {
    this(builder.group_ids);
    setBuilder(builder);
  }

  public RespGetOwnerGroups(List<Integer> group_ids) {
    this.group_ids = immutableCopyOf(group_ids);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetOwnerGroups)) return false;
    RespGetOwnerGroups o1 = (RespGetOwnerGroups) o;
    return equals(group_ids, o1.group_ids);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Integer hashes equal their values, so ids [10] give 31+10 = 41, and ids [10,20] give
      // 41*31+20 = 1291. A null or empty list gives 1.
      result = group_ids != null ? group_ids.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetOwnerGroups> {

    public List<Integer> group_ids;

    public Builder() {
    }

    public Builder(RespGetOwnerGroups message) {
      super(message);
      // A null source message leaves group_ids null.
      if (message == null) return;
      this.group_ids = copyOf(message.group_ids);
    }

    /**
     * 群号
     */
    public Builder group_ids(List<Integer> group_ids) {
      // The list goes through checkForNulls before it is stored, and the builder returns itself
      // for chaining.
      this.group_ids = checkForNulls(group_ids);
      return this;
    }

    @Override
    public RespGetOwnerGroups build() {
      return new RespGetOwnerGroups(this);
    }
  }
}
