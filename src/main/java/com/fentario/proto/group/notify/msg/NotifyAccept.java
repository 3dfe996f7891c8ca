/*
 * Immutable Wire message that pairs a sender id with a group id, both 32-bit ints under tags 1 and
 * 2. Values come either from the two-argument constructor or from Builder. Builder's build()
 * passes itself to the private constructor, which forwards the fields and then calls setBuilder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifyAccept extends Message {

  public static final Integer DEFAULT_SENDER = 0;
  public static final Integer DEFAULT_GROUP_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer sender;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer group_id;

  public static final class Builder extends Message.Builder<NotifyAccept> {

    public Integer sender;
    public Integer group_id;

    public Builder() {
    }

    public Builder(NotifyAccept message) {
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
    public NotifyAccept build() {
      return new NotifyAccept(this);
    }
  }

  /**
   * Both parameters are Integer, so swapping them still compiles; callers must pass sender first.
   */
  public NotifyAccept(Integer sender, Integer group_id) {
    this.sender = sender;
    this.group_id = group_id;
  }

  private NotifyAccept(Builder builder) {
    this(builder.sender, builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NotifyAccept)) return false;
    NotifyAccept other = (NotifyAccept) o;
    // Equal only when sender and group_id both match position for position. A message with the two
    // ids swapped is a different value.
    return equals(sender, other.sender)
        && equals(group_id, other.group_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Worked example: sender 3 and group_id 7 give 3 * 37 + 7 = 118, which is cached for later
      // calls. A result of 0 is recomputed each time instead.
      result = sender != null ? sender.hashCode() : 0;
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
