/*
 * Describes one request record as an immutable seven-field Wire protobuf message: sender, type,
 * target group, text message, string id, 64-bit timestamp and a deleted flag. Values go in through
 * the constructor or the chained Builder, and equality and the cached hash cover all seven fields.
 */
package com.fentario.proto.group.notify.center;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class Request extends Message {

  public static final Integer DEFAULT_SENDER = 0;
  public static final Integer DEFAULT_REQUEST_TYPE = 0;
  public static final Integer DEFAULT_GROUP_ID = 0;
  public static final String DEFAULT_MESSAGE = "";
  public static final String DEFAULT_REQ_ID = "";
  public static final Long DEFAULT_TIMESTAMP = 0L;
  /**
   * The defaults are not applied to the fields, so an unset is_deleted is null, which equals
   * treats as different from false.
   */
  public static final Boolean DEFAULT_IS_DELETED = false;

  @ProtoField(tag = 1, type = INT32)
  public final Integer sender;

  @ProtoField(tag = 2, type = INT32)
  public final Integer request_type;

  @ProtoField(tag = 3, type = INT32)
  public final Integer group_id;

  @ProtoField(tag = 4, type = STRING)
  public final String message;

  @ProtoField(tag = 5, type = STRING)
  public final String req_id;

  @ProtoField(tag = 6, type = INT64)
  public final Long timestamp;

  @ProtoField(tag = 7, type = BOOL)
  public final Boolean is_deleted;

  /**
   * Keeps every argument as given; the timestamp's unit and range are not checked.
   */
  public Request(Integer sender, Integer request_type, Integer group_id, String message,
      String req_id, Long timestamp, Boolean is_deleted) {
    this.sender = sender;
    this.request_type = request_type;
    this.group_id = group_id;
    this.message = message;
    this.req_id = req_id;
    this.timestamp = timestamp;
    this.is_deleted = is_deleted;
  }

  /**
   * Copies the builder's seven fields, then setBuilder brings along its unknown fields.
   */
  private Request(Builder builder) {
    this(builder.sender, builder.request_type, builder.group_id, builder.message, builder.req_id,
        builder.timestamp, builder.is_deleted);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof Request)) return false;
    Request o1 = (Request) o;
    // All seven fields must match, with null matching only null.
    return equals(sender, o1.sender)
        && equals(request_type, o1.request_type)
        && equals(group_id, o1.group_id)
        && equals(message, o1.message)
        && equals(req_id, o1.req_id)
        && equals(timestamp, o1.timestamp)
        && equals(is_deleted, o1.is_deleted);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Arithmetic is 32-bit and wraps: sender 1 with everything else null gives 37^6 =
      // 2565726409, which wraps to -1729240887. In the last step is_deleted adds 1231 for true and
      // 1237 for false.
      result = sender != null ? sender.hashCode() : 0;
      result = result * 37 + (request_type != null ? request_type.hashCode() : 0);
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      result = result * 37 + (req_id != null ? req_id.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (is_deleted != null ? is_deleted.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Request> {

    public Integer sender;
    public Integer request_type;
    public Integer group_id;
    public String message;
    public String req_id;
    public Long timestamp;
    public Boolean is_deleted;

    public Builder() {
    }

    /**
     * Takes values and unknown fields from an existing request, for example to change only
     * is_deleted and rebuild; a null request leaves all seven fields null.
     */
    public Builder(Request message) {
      super(message);
      if (message == null) return;
      this.sender = message.sender;
      this.request_type = message.request_type;
      this.group_id = message.group_id;
      this.message = message.message;
      this.req_id = message.req_id;
      this.timestamp = message.timestamp;
      this.is_deleted = message.is_deleted;
    }

    public Request.Builder sender(Integer sender) {
      this.sender = sender;
      return this;
    }

    public Request.Builder request_type(Integer request_type) {
      this.request_type = request_type;
      return this;
    }

    public Request.Builder group_id(Integer group_id) {
      this.group_id = group_id;
      return this;
    }

    public Request.Builder message(String message) {
      this.message = message;
      return this;
    }

    public Request.Builder req_id(String req_id) {
      this.req_id = req_id;
      return this;
    }

    public Request.Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Request.Builder is_deleted(Boolean is_deleted) {
      this.is_deleted = is_deleted;
      return this;
    }

    @Override
    public Request build() {
      // No field is required; unset ones are null in the built request.
      return new Request(this);
    }
  }
}
