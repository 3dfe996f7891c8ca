/*
 * Immutable Wire message recording a group id with its previous and new owner ids, all 32-bit ints
 * under tags 1 to 3. Values arrive through the three-argument constructor or through Builder.
 * Builder's build() hands itself to the private constructor, which forwards the three fields in
 * order and then calls setBuilder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifyChangeOwner extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final Integer DEFAULT_OLD_OWNER_ID = 0;
  public static final Integer DEFAULT_NEW_OWNER_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer old_owner_id;

  @ProtoField(tag = 3, type = Message.Datatype.INT32)
  public final Integer new_owner_id;

  public static final class Builder extends Message.Builder<NotifyChangeOwner> {

    public Integer group_id;
    public Integer old_owner_id;
    public Integer new_owner_id;

    public Builder() {
    }

    public Builder(NotifyChangeOwner message) {
      super(message);
      // A null source leaves every field unset, so the builder starts empty.
      if (message == null) return;
      this.group_id = message.group_id;
      this.old_owner_id = message.old_owner_id;
      this.new_owner_id = message.new_owner_id;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder old_owner_id(Integer old_owner_id) {
      this.old_owner_id = old_owner_id;
      return this;
    }

    public Builder new_owner_id(Integer new_owner_id) {
      this.new_owner_id = new_owner_id;
      return this;
    }

    @Override
    public NotifyChangeOwner build() {
      return new NotifyChangeOwner(this);
    }
  }

  /**
   * All three parameters are Integer, so a call that swaps the old and new owner still compiles;
   * the order must be group_id, old_owner_id, new_owner_id.
   */
  public NotifyChangeOwner(Integer group_id, Integer old_owner_id, Integer new_owner_id) {
    this.group_id = group_id;
    this.old_owner_id = old_owner_id;
    this.new_owner_id = new_owner_id;
  }

  private NotifyChangeOwner(Builder builder) {
    this(builder.group_id, builder.old_owner_id, builder.new_owner_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NotifyChangeOwner)) return false;
    NotifyChangeOwner other = (NotifyChangeOwner) o;
    // The old and new owner are compared by position, so a message with the two owners reversed is
    // a different, unequal value.
    return equals(group_id, other.group_id)
        && equals(old_owner_id, other.old_owner_id)
        && equals(new_owner_id, other.new_owner_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Worked example: group_id 10, old_owner_id 4 and new_owner_id 9 give (10 * 37 + 4) * 37 + 9
      // = 13847. With the owners reversed the result is (10 * 37 + 9) * 37 + 4 = 14027, so order
      // also affects the hash.
      result = group_id != null ? group_id.hashCode() : 0;
      result = result * 37 + (old_owner_id != null ? old_owner_id.hashCode() : 0);
      result = result * 37 + (new_owner_id != null ? new_owner_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
