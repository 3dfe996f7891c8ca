/*
 * Response message carrying a repeated list of GroupExtInfo entries at tag 1. Both the public
 * constructor and Builder.build() store that list through immutableCopyOf. Equality and the cached
 * hash depend only on this list, compared element by element in order.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetGroups extends Message {

  public static final List<GroupExtInfo> DEFAULT_GROUP_EXT_INFO = Collections.emptyList();

  @ProtoField(tag = 1, label = REPEATED, messageType = GroupExtInfo.class)
  public final List<GroupExtInfo> group_ext_info;

  private RespGetGroups(Builder builder) {
    this(builder.group_ext_info);
    setBuilder(builder);
  }

  public RespGetGroups(List<GroupExtInfo> group_ext_info) {
    this.group_ext_info = immutableCopyOf(group_ext_info);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetGroups)) return false;
    RespGetGroups o1 = (RespGetGroups) o;
    return equals(group_ext_info, o1.group_ext_info);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list counts as 1, the same as an empty list, so both give a hash of 1. The value is
      // cached after the first call.
      result = group_ext_info != null ? group_ext_info.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetGroups> {

    public List<GroupExtInfo> group_ext_info;

    public Builder() {
    }

    public Builder(RespGetGroups message) {
      super(message);
      // A null source message leaves the builder's list null.
      if (message == null) return;
      this.group_ext_info = copyOf(message.group_ext_info);
    }

    public Builder group_ext_info(List<GroupExtInfo> group_ext_info) {
      this.group_ext_info = checkForNulls(group_ext_info);
      return this;
    }

    @Override
    public RespGetGroups build() {
      return new RespGetGroups(this);
    }
  }
}
