/*
 * Immutable Wire message holding three 32-bit ids (sender, group and target) under tags 1 to 3.
 * Builder fills public fields through fluent setters. build() calls the private constructor, which
 * forwards the three values in order to the public constructor and then calls setBuilder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifyAssign extends Message {

  public static final Integer DEFAULT_SENDER = 0;
  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final Integer DEFAULT_TARGET_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer sender;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer target_id;

  public static final class Builder extends Message.Builder<NotifyAssign> {

    public Integer sender;
    public Integer group_id;
    public Integer target_id;

    public Builder() {
    }

    public Builder(NotifyAssign message) {
      super(message);
      // A null source leaves all three ids unset.
      if (message == null) return;
      this.sender = message.sender;
      this.group_id = message.group_id;
      this.target_id = message.target_id;
    }

    public Builder sender(Integer sender) {
      this.sender = sender;
      return this;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder target_id(Integer target_id) {
      this.target_id = target_id;
      return this;
    }

    @Override
    public NotifyAssign build() {
      return new NotifyAssign(this);
    }
  }

  /**
   * All three parameters are Integer, so the compiler cannot catch misordered arguments; the order
   * is sender, group_id, target_id.
   */
  public NotifyAssign(Integer sender, Integer group_id, Integer target_id) {
    this.sender = sender;
    this.group_id = group_id;
    this.target_id = target_id;
  }

  private NotifyAssign(Builder builder) {
    this(builder.sender, builder.group_id, builder.target_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NotifyAssign)) return false;
    NotifyAssign other = (NotifyAssign) o;
    // Equality is positional: a message whose sender and target_id are swapped is not equal to the
    // original.
    return equals(sender, other.sender)
        && equals(group_id, other.group_id)
        && equals(target_id, other.target_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Folds the ids in order with multiplier 37. Worked example: sender 1, group_id 2 and
      // target_id 3 give (1 * 37 + 2) * 37 + 3 = 1446, which is cached unless the result is 0.
      result = sender != null ? sender.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      result = result * 37 + (target_id != null ? target_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
