/*
 * Response message carrying a repeated list of MemberInfo entries at tag 1. The Builder setter and
 * the public constructor both feed the list into immutableCopyOf. equals and the cached hashCode
 * look only at this list.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetMembers extends Message {

  public static final List<MemberInfo> DEFAULT_MEMBER_INFO = Collections.emptyList();

  @ProtoField(tag = 1, label = REPEATED, messageType = MemberInfo.class)
  public final List<MemberInfo> member_info;

  private RespGetMembers(Builder builder) {
    this(builder.member_info);
    setBuilder(builder);
  }

  public RespGetMembers(List<MemberInfo> member_info) {
    this.member_info = immutableCopyOf(member_info);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetMembers)) return false;
    RespGetMembers o1 = (RespGetMembers) o;
    // The lists must match in length and order: the same entries in a different order make unequal
    // messages.
    return equals(member_info, o1.member_info);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Both a null list and an empty list hash to 1. Any other list uses List.hashCode over the
      // entries' own hashes.
      result = member_info != null ? member_info.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetMembers> {

    public List<MemberInfo> member_info;

    public Builder() {
    }

    public Builder(RespGetMembers message) {
      super(message);
      // A null source message leaves the list null.
      if (message == null) return;
      this.member_info = copyOf(message.member_info);
    }

    public Builder member_info(List<MemberInfo> member_info) {
      this.member_info = checkForNulls(member_info);
      return this;
    }

    @Override
    public RespGetMembers build() {
      return new RespGetMembers(this);
    }
  }
}
