/*
 * Immutable protobuf message that pairs a group_id with a seq number, both int32 fields at tags 1
 * and 2. It can be built directly or through its Builder, and it is compared by value.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IdInfo extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final Integer DEFAULT_SEQ = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer seq;

  public IdInfo(Integer group_id, Integer seq) {
    this.group_id = group_id;
    this.seq = seq;
  }

  private IdInfo(Builder builder) {
    this(builder.group_id, builder.seq);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof IdInfo)) return false;
    IdInfo o2 = (IdInfo) o;
    return equals(group_id, o2.group_id) && equals(seq, o2.seq);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // An Integer hashes to its own value. For example, group_id 5 and seq 2 give 5 * 37 + 2 =
      // 187. Swapping them gives 2 * 37 + 5 = 79, so field order matters.
      result = group_id != null ? group_id.hashCode() : 0;
      result = result * 37 + (seq != null ? seq.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IdInfo> {

    public Integer group_id;
    public Integer seq;

    public Builder() {
      super();
    }

    public Builder(IdInfo message) {
      super(message);
      // A null source leaves both fields null.
      if (message == null) return;
      this.group_id = message.group_id;
      this.seq = message.seq;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder seq(Integer seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public IdInfo build() {
      return new IdInfo(this);
    }
  }
}
