package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

/**
 * Response message carrying a repeated list of OwnerInfo entries at tag 1. The list reaches the
 * message through the Builder setter or the public constructor, and is stored through
 * immutableCopyOf. Equality and the lazily cached hash are defined by this list alone.
 */
public final class RespGetOwner extends Message {

  public static final List<OwnerInfo> DEFAULT_OWNER_INFOS = Collections.emptyList();

  /**
   * 群主信息
   */
  @ProtoField(tag = 1, label = REPEATED, messageType = OwnerInfo.class)
  public final List<OwnerInfo> owner_infos;

  private RespGetOwner(Builder builder) {
    this(builder.owner_infos);
    setBuilder(builder);
  }

  public RespGetOwner(List<OwnerInfo> owner_infos) {
    this.owner_infos = immutableCopyOf(owner_infos);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RespGetOwner)) return false;
    RespGetOwner o1 = (RespGetOwner) o;
    return equals(owner_infos, o1.owner_infos);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null or empty list yields 1. A nonempty list yields List.hashCode, which depends on
      // entry order.
      result = owner_infos != null ? owner_infos.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RespGetOwner> {

    public List<OwnerInfo> owner_infos;

    public Builder() {
    }

    public Builder(RespGetOwner message) {
      super(message);
      // With a null source message the builder starts with owner_infos null, just like the
      // no-argument constructor.
      if (message == null) return;
      this.owner_infos = copyOf(message.owner_infos);
    }

    /**
     * 群主信息
     */
    public Builder owner_infos(List<OwnerInfo> owner_infos) {
      this.owner_infos = checkForNulls(owner_infos);
      return this;
    }

    @Override
    public RespGetOwner build() {
      return new RespGetOwner(this);
    }
  }
}
