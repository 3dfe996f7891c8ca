/*
 * Response message holding a repeated list, at tag 1, of nested GroupUserFlag entries, each
 * pairing an int32 user_id with a MemberFlag enum value. Callers build entries with
 * GroupUserFlag.Builder and collect them into a list. The list is passed to the outer Builder or
 * the public constructor, which stores it through immutableCopyOf. The outer equality and hash
 * rest on that list, so they call each entry's own equals and hashCode in list order.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetGroupUserFlag extends Message {

  public static final List<GroupUserFlag> DEFAULT_GROUP_USER_FLAG = Collections.emptyList();

  @ProtoField(tag = 1, label = REPEATED, messageType = GroupUserFlag.class)
  public final List<GroupUserFlag> group_user_flag;

  private RespGetGroupUserFlag(Builder builder) {
    this(builder.group_user_flag);
    setBuilder(builder);
  }

  public RespGetGroupUserFlag(List<GroupUserFlag> group_user_flag) {
    this.group_user_flag = immutableCopyOf(group_user_flag);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetGroupUserFlag)) return false;
    RespGetGroupUserFlag o1 = (RespGetGroupUserFlag) o;
    return equals(group_user_flag, o1.group_user_flag);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // List.hashCode starts at 1 and folds each element as 31*h+e. One entry with hash e gives
      // 31+e, while a null or empty list gives 1.
      result = group_user_flag != null ? group_user_flag.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class GroupUserFlag extends Message {

    public static final Integer DEFAULT_USER_ID = 0;
    /**
     * RECEIVE_MSG is the declared default flag, yet the constructor never applies it, so an entry
     * built without flag(...) holds null.
     */
    public static final MemberFlag DEFAULT_FLAG = MemberFlag.RECEIVE_MSG;

    /**
     * 操作的ID
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer user_id;

    /**
     * 对应用户的标示
     */
    @ProtoField(tag = 2, type = ENUM)
    public final MemberFlag flag;

    private GroupUserFlag(Builder builder) {
      this(builder.user_id, builder.flag);
      setBuilder(builder);
    }

    public GroupUserFlag(Integer user_id, MemberFlag flag) {
      this.user_id = user_id;
      this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof GroupUserFlag)) return false;
      GroupUserFlag o1 = (GroupUserFlag) o;
      return equals(user_id, o1.user_id)
          && equals(flag, o1.flag);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = user_id != null ? user_id.hashCode() : 0;
        // MemberFlag is an enum, and Java enum hashes are identity-based, so this value can differ
        // between JVM runs and is only good in memory. For user_id 4 and a flag hash f the result
        // is 4*37+f.
        result = result * 37 + (flag != null ? flag.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    public static final class Builder extends Message.Builder<GroupUserFlag> {

      public Integer user_id;
      public MemberFlag flag;

      public Builder() {
      }

      public Builder(GroupUserFlag message) {
        super(message);
        // A null source entry leaves user_id and flag null.
        if (message == null) return;
        this.user_id = message.user_id;
        this.flag = message.flag;
      }

      /**
       * 操作的ID
       */
      public Builder user_id(Integer user_id) {
        this.user_id = user_id;
        return this;
      }

      /**
       * 对应用户的标示
       */
      public Builder flag(MemberFlag flag) {
        this.flag = flag;
        return this;
      }

      @Override
      public GroupUserFlag build() {
        return new GroupUserFlag(this);
      }
    }
  }

  public static final class Builder extends Message.Builder<RespGetGroupUserFlag> {

    public List<GroupUserFlag> group_user_flag;

    public Builder() {
    }

    public Builder(RespGetGroupUserFlag message) {
      super(message);
      if (message == null) return;
      this.group_user_flag = copyOf(message.group_user_flag);
    }

    public Builder group_user_flag(List<GroupUserFlag> group_user_flag) {
      // The list passes through checkForNulls before the builder keeps it.
      this.group_user_flag = checkForNulls(group_user_flag);
      return this;
    }

    @Override
    public RespGetGroupUserFlag build() {
      return new RespGetGroupUserFlag(this);
    }
  }
}
