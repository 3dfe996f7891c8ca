/*
 * Immutable Wire message carrying a sender id and a group id as 32-bit ints under tags 1 and 2. It
 * is built either through the two-argument constructor or through Builder. Builder's build() hands
 * itself to the private constructor, which forwards both fields and then records the builder with
 * setBuilder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifyApply extends Message {

  public static final Integer DEFAULT_SENDER = 0;
  public static final Integer DEFAULT_GROUP_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer sender;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer group_id;

  public static final class Builder extends Message.Builder<NotifyApply> {

    public Integer sender;
    public Integer group_id;

    public Builder() {
    }

    public Builder(NotifyApply message) {
      super(message);
      // A null source leaves both fields unset, so the builder starts empty.
      if (message == null) return;
      this.sender = message.sender;
      this.group_id = message.group_id;
    }

    public Builder sender(Integer sender) {
      this.sender = sender;
      return this;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    @Override
    public NotifyApply build() {
      return new NotifyApply(this);
    }
  }

  /**
   * Both arguments are Integer, so a swapped call still compiles; sender must come first.
   */
  public NotifyApply(Integer sender, Integer group_id) {
    this.sender = sender;
    this.group_id = group_id;
  }

  private NotifyApply(Builder builder) {
    this(builder.sender, builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NotifyApply)) return false;
    NotifyApply other = (NotifyApply) o;
    // Both ids must match in the same positions for two messages to be equal.
    return equals(sender, other.sender)
        && equals(group_id, other.group_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Worked example: sender 4 and group_id 9 give 4 * 37 + 9 = 157, which is cached. A result
      // of 0 reads as uncached and is computed again on each call.
      result = sender != null ? sender.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
