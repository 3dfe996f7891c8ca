/*
 * Wire protobuf request message with an INT32 topicId and DOUBLE latitude and longitude under tags
 * 1 to 3. It is built through the positional constructor or the Builder. Equality and hashing
 * cover all three fields in tag order, and unset fields stay null rather than taking the DEFAULT_
 * values.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqFindSession extends Message {

  public static final Integer DEFAULT_TOPICID = 0;
  public static final Double DEFAULT_LATITUDE = 0D;
  public static final Double DEFAULT_LONGITUDE = 0D;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer topicId;

  @ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
  public final Double latitude;

  @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
  public final Double longitude;

  /**
   * latitude and longitude are both Double, so passing them in the wrong order compiles and stores
   * each under the other's tag.
   */
  public ReqFindSession(Integer topicId, Double latitude, Double longitude) {
    this.topicId = topicId;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  private ReqFindSession(Builder builder) {
    this(builder.topicId, builder.latitude, builder.longitude);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqFindSession)) return false;
    ReqFindSession o = (ReqFindSession) other;
    return equals(topicId, o.topicId)
        && equals(latitude, o.latitude)
        && equals(longitude, o.longitude);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means uncomputed. With topicId=5
    // and both coordinates null, the steps give 5, 185, 6845. Double.hashCode works from the bit
    // pattern, so 0.0 hashes to 0 but -0.0 does not.
    int result = hashCode;
    if (result == 0) {
      result = topicId != null ? topicId.hashCode() : 0;
      result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
      result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqFindSession> {

    public Integer topicId;
    public Double latitude;
    public Double longitude;

    public Builder() {
      super();
    }

    public Builder(ReqFindSession message) {
      super(message);
      if (message == null) return;
      this.topicId = message.topicId;
      this.latitude = message.latitude;
      this.longitude = message.longitude;
    }

    public Builder topicId(Integer topicId) {
      this.topicId = topicId;
      return this;
    }

    public Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    @Override
    public ReqFindSession build() {
      return new ReqFindSession(this);
    }
  }
}
