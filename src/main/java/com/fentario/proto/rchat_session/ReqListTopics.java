/*
 * Wire protobuf request message with a single optional string field, lang, under tag 1; equals and
 * hashCode depend on it alone, and an unset lang stays null rather than becoming DEFAULT_LANG.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqListTopics extends Message {

  public static final String DEFAULT_LANG = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String lang;

  public ReqListTopics(String lang) {
    this.lang = lang;
  }

  private ReqListTopics(Builder builder) {
    this(builder.lang);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqListTopics)) return false;
    ReqListTopics o = (ReqListTopics) other;
    return equals(lang, o.lang);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means uncomputed. Both a null
    // lang and "" hash to 0, so those messages recompute the hash on every call.
    int result = hashCode;
    if (result == 0) {
      result = lang != null ? lang.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReqListTopics> {

    public String lang;

    public Builder() {
      super();
    }

    public Builder(ReqListTopics message) {
      super(message);
      if (message == null) return;
      this.lang = message.lang;
    }

    public Builder lang(String lang) {
      this.lang = lang;
      return this;
    }

    @Override
    public ReqListTopics build() {
      return new ReqListTopics(this);
    }
  }
}
