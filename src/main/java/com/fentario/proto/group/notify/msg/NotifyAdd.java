/*
 * Immutable Wire message naming a sender, a group and a repeated list of user ids (tags 1 to 3).
 * Builder holds the values in public fields. build() goes through the private constructor into the
 * public one, which stores uids through immutableCopyOf and then calls setBuilder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class NotifyAdd extends Message {

  public static final Integer DEFAULT_SENDER = 0;
  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final List<Integer> DEFAULT_UIDS = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer sender;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 3, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
  public final List<Integer> uids;

  public static final class Builder extends Message.Builder<NotifyAdd> {

    public Integer sender;
    public Integer group_id;
    public List<Integer> uids;

    public Builder() {
    }

    public Builder(NotifyAdd message) {
      super(message);
      if (message == null) return;
      this.sender = message.sender;
      this.group_id = message.group_id;
      // The uid list goes through copyOf, while the two scalar ids are assigned directly.
      this.uids = copyOf(message.uids);
    }

    public Builder sender(Integer sender) {
      this.sender = sender;
      return this;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder uids(List<Integer> uids) {
      // A list set here passes through checkForNulls before the builder stores it.
      this.uids = checkForNulls(uids);
      return this;
    }

    @Override
    public NotifyAdd build() {
      return new NotifyAdd(this);
    }
  }

  /**
   * sender and group_id share a type, so their order must be kept by callers; the compiler will
   * not catch a swap.
   */
  public NotifyAdd(Integer sender, Integer group_id, List<Integer> uids) {
    this.sender = sender;
    this.group_id = group_id;
    this.uids = immutableCopyOf(uids);
  }

  private NotifyAdd(Builder builder) {
    this(builder.sender, builder.group_id, builder.uids);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NotifyAdd)) return false;
    NotifyAdd other = (NotifyAdd) o;
    return equals(sender, other.sender)
        && equals(group_id, other.group_id)
        && equals(uids, other.uids);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = sender != null ? sender.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      // A null list contributes 1 rather than 0. Worked example: sender 2, group_id 5 and uids [7]
      // give (2 * 37 + 5) * 37 + 38 = 2961, where 38 is the List hash of [7] (31 * 1 + 7).
      result = result * 37 + (uids != null ? uids.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }
}
