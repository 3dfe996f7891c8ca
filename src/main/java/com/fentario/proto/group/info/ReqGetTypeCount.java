/*
 * Wire protobuf request with one repeated int32 field, type, at tag 1. The Builder screens and
 * stores a list, and build() passes it to the private constructor. That constructor stores the
 * list through immutableCopyOf and then calls setBuilder. Equality and the cached hash use the
 * list alone.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class ReqGetTypeCount extends Message {

  public static final List<Integer> DEFAULT_TYPE = Collections.emptyList();

  @ProtoField(tag = 1, type = Datatype.INT32, label = REPEATED)
  public final List<Integer> type;

  public ReqGetTypeCount(List<Integer> type) {
    this.type = immutableCopyOf(type);
  }

  private ReqGetTypeCount(Builder builder) {
    this(builder.type);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReqGetTypeCount)) return false;
    ReqGetTypeCount other = (ReqGetTypeCount) o;
    return equals(type, other.type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // An empty list hashes to 1, and [3, 4] hashes to (31*1+3)*31+4 = 1058. Both are non-zero,
      // so they are cached after the first call.
      result = type != null ? type.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqGetTypeCount> {

    public List<Integer> type;

    public Builder() {
    }

    public Builder(ReqGetTypeCount message) {
      super(message);
      if (message == null) return;
      // The builder gets its own copy of the list, so it can be edited without touching the
      // message it started from.
      this.type = copyOf(message.type);
    }

    public Builder type(List<Integer> type) {
      this.type = checkForNulls(type);
      return this;
    }

    @Override
    public ReqGetTypeCount build() {
      return new ReqGetTypeCount(this);
    }
  }
}
