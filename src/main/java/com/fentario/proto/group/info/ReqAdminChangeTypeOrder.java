/*
 * Protobuf request carrying a repeated int32 list of type codes at tag 1. The list is compared and
 * hashed as a whole, so the same codes in another order make a different message. It is set
 * through the constructor or through Builder.types before build().
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ReqAdminChangeTypeOrder extends Message {

  public static final List<Integer> DEFAULT_TYPES = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
  public final List<Integer> types;

  public ReqAdminChangeTypeOrder(List<Integer> types) {
    this.types = immutableCopyOf(types);
  }

  private ReqAdminChangeTypeOrder(Builder builder) {
    this(builder.types);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqAdminChangeTypeOrder)) return false;
    ReqAdminChangeTypeOrder o2 = (ReqAdminChangeTypeOrder) o;
    return equals(types, o2.types);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list hashes to 1, the same as an empty list under the List contract, so neither
      // case leaves the cache at 0. For example, the list [2] gives 31 * 1 + 2 = 33.
      result = types != null ? types.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqAdminChangeTypeOrder> {

    public List<Integer> types;

    public Builder() {
      super();
    }

    public Builder(ReqAdminChangeTypeOrder message) {
      super(message);
      if (message == null) return;
      this.types = copyOf(message.types);
    }

    /**
     * This replaces any earlier list rather than appending to it.
     */
    public Builder types(List<Integer> types) {
      this.types = checkForNulls(types);
      return this;
    }

    @Override
    public ReqAdminChangeTypeOrder build() {
      return new ReqAdminChangeTypeOrder(this);
    }
  }
}
