/*
 * Immutable protobuf message that pairs a group_id with an int32 score. Values are set through the
 * constructor or the Builder, and the message is compared and hashed by value.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RankInfo extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final Integer DEFAULT_SCORE = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer group_id;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer score;

  /**
   * Fields are stored as given, with no range check, so a null or negative score passes through.
   */
  public RankInfo(Integer group_id, Integer score) {
    this.group_id = group_id;
    this.score = score;
  }

  private RankInfo(Builder builder) {
    this(builder.group_id, builder.score);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof RankInfo)) return false;
    RankInfo o2 = (RankInfo) o;
    return equals(group_id, o2.group_id) && equals(score, o2.score);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = group_id != null ? group_id.hashCode() : 0;
      // For example, group_id 3 and score 10 hash to 3 * 37 + 10 = 121. The result is cached in
      // the base field after the first call.
      result = result * 37 + (score != null ? score.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RankInfo> {

    public Integer group_id;
    public Integer score;

    public Builder() {
      super();
    }

    public Builder(RankInfo message) {
      super(message);
      // A null source leaves both fields null.
      if (message == null) return;
      this.group_id = message.group_id;
      this.score = message.score;
    }

    public Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder score(Integer score) {
      this.score = score;
      return this;
    }

    @Override
    public RankInfo build() {
      return new RankInfo(this);
    }
  }
}
