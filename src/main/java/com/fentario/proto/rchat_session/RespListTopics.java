/*
 * Wire protobuf message holding a repeated list of Topic entries under tag 1. The Builder collects
 * a list, and build() runs the private constructor, which makes an immutable copy through the
 * public constructor and then hands the builder to the base class. Equality and hashing follow the
 * list contents.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RespListTopics extends Message {

    public static final List<Topic> DEFAULT_TOPICS = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED, messageType = Topic.class)
    public final List<Topic> topics;

    public static final class Builder extends Message.Builder<RespListTopics> {

        public List<Topic> topics;

        public Builder() {
        }

        public Builder(RespListTopics message) {
            super(message);
            // A null source message leaves the builder empty instead of failing.
            if (message == null) return;
            this.topics = copyOf(message.topics);
        }

        public Builder topics(List<Topic> topics) {
            this.topics = checkForNulls(topics);
            return this;
        }

        @Override
        public RespListTopics build() {
            return new RespListTopics(this);
        }
    }

    public RespListTopics(List<Topic> topics) {
        this.topics = immutableCopyOf(topics);
    }

    private RespListTopics(Builder builder) {
        // The public constructor makes the copy before the base class sees the builder.
        this(builder.topics);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RespListTopics)) return false;
        return equals(topics, ((RespListTopics) obj).topics);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Caches the hash in the inherited field. A null list hashes to 1, which is also the hash
        // of any empty List, so null and empty agree here.
        return result != 0 ? result : (hashCode = (topics != null ? topics.hashCode() : 1));
    }
}
