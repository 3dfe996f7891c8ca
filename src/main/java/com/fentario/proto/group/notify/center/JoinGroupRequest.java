/*
 * Carries a group id and a free-text message as an immutable two-field Wire protobuf message,
 * built directly or through the chained Builder. It travels nested inside ReqSendRequest, and
 * equality and the cached hash depend only on the two fields.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class JoinGroupRequest extends Message {

  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final String DEFAULT_MESSAGE = "";

  @ProtoField(tag = 1, type = INT32)
  public final Integer group_id;

  @ProtoField(tag = 2, type = STRING)
  public final String message;

  /**
   * Keeps both arguments as given, null included.
   */
  public JoinGroupRequest(Integer group_id, String message) {
    this.group_id = group_id;
    this.message = message;
  }

  /**
   * Copies the builder's fields, then setBuilder brings over its unknown fields.
   */
  private JoinGroupRequest(Builder builder) {
    this(builder.group_id, builder.message);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof JoinGroupRequest)) return false;
    JoinGroupRequest o1 = (JoinGroupRequest) o;
    return equals(group_id, o1.group_id)
        && equals(message, o1.message);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For group_id 5 and message null the hash is 5·37 + 0 = 185; unset fields count as 0, and a
      // 0 result is recomputed on every call because 0 means not yet cached.
      result = group_id != null ? group_id.hashCode() : 0;
      result = result * 37 + (message != null ? message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<JoinGroupRequest> {

    public Integer group_id;
    public String message;

    public Builder() {
    }

    public Builder(JoinGroupRequest message) {
      super(message);
      if (message == null) return;
      this.group_id = message.group_id;
      this.message = message.message;
    }

    public JoinGroupRequest.Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public JoinGroupRequest.Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public JoinGroupRequest build() {
      return new JoinGroupRequest(this);
    }
  }
}
