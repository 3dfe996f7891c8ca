package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Names the group to delete by id (ReqGroupInfo tag 3). A null group_id is possible, and equals
 * does not treat it as DEFAULT_GROUP_ID.
 */
public final class ReqDeleteGroup extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  public ReqDeleteGroup(Integer group_id) {
    this.group_id = group_id;
  }

  private ReqDeleteGroup(Builder builder) {
    this(builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqDeleteGroup)) return false;
    ReqDeleteGroup o2 = (ReqDeleteGroup) o;
    return equals(group_id, o2.group_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = group_id != null ? group_id.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqDeleteGroup> {

    public Integer group_id;

    public Builder() {
      super();
    }

    public Builder(ReqDeleteGroup message) {
      super(message);
      if (message == null) return;
      this.group_id = message.group_id;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    @Override
    public ReqDeleteGroup build() {
      return new ReqDeleteGroup(this);
    }
  }
}
