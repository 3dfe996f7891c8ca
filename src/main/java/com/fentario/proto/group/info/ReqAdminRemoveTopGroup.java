/*
 * Protobuf request holding one int32 group_id at tag 1. It is built directly or through its
 * Builder and is compared by that value.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqAdminRemoveTopGroup extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  public ReqAdminRemoveTopGroup(Integer group_id) {
    this.group_id = group_id;
  }

  private ReqAdminRemoveTopGroup(Builder builder) {
    this(builder.group_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminRemoveTopGroup)) return false;
    ReqAdminRemoveTopGroup o2 = (ReqAdminRemoveTopGroup) o;
    return equals(group_id, o2.group_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is the group_id itself. So group_id 0 and null both give 0, and either is
      // recomputed on each call rather than cached.
      result = group_id != null ? group_id.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminRemoveTopGroup> {

    public Integer group_id;

    public Builder() {
      super();
    }

    public Builder(ReqAdminRemoveTopGroup message) {
      super(message);
      // A null source leaves group_id null.
      if (message == null) return;
      this.group_id = message.group_id;
    }

    /**
     * The id is stored as given, and returning this lets calls chain before build().
     */
    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    @Override
    public ReqAdminRemoveTopGroup build() {
      return new ReqAdminRemoveTopGroup(this);
    }
  }
}
