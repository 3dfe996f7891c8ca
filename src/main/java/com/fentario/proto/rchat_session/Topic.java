/*
 * Immutable Wire protobuf message describing one topic: name, numeric ID, user count, cover and
 * icon URLs, and greeting text under tags 1 to 6. Values are set on the mutable Builder, whose
 * build() runs the private constructor and fills the final fields; the public six-argument
 * constructor does the same directly. Fields left unset stay null. equals compares every field
 * null-safely, and hashCode mixes the fields in the same order and caches the result.
 */
package com.fentario.proto.rchat_session;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Topic extends Message {

    /**
     * Fallback values for readers when a field is null; nothing in this class writes them into the
     * fields.
     */
    public static final String DEFAULT_NAME = "";
    public static final Integer DEFAULT_TOPICID = 0;
    public static final Integer DEFAULT_USERCOUNT = 0;
    public static final String DEFAULT_COVERURL = "";
    public static final String DEFAULT_GREETINGMSG = "";
    public static final String DEFAULT_ICONURL = "";

    /**
     * Name of the topic.
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String name;

    /**
     * ID of the topic.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer topicId;

    /**
     * Number of users that belong to the topic.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer userCount;

    /**
     * URL of cover for the topic.
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String coverUrl;

    /**
     * Greeting message of the topic.
     */
    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String greetingMsg;

    /**
     * Icon's URL of the topic.
     */
    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String iconUrl;

    public static final class Builder extends Message.Builder<Topic> {

        public String name;

        public Integer topicId;

        public Integer userCount;

        public String coverUrl;

        public String greetingMsg;

        public String iconUrl;

        public Builder() {
        }

        /**
         * Copies each field reference from an existing topic so that a changed copy can be built.
         * The values are immutable strings and boxed integers, so sharing them is sound, and a
         * null message gives an empty builder.
         */
        public Builder(Topic message) {
            super(message);
            if (message == null) return;
            this.name = message.name;
            this.topicId = message.topicId;
            this.userCount = message.userCount;
            this.coverUrl = message.coverUrl;
            this.greetingMsg = message.greetingMsg;
            this.iconUrl = message.iconUrl;
        }

        /**
         * Name of the topic.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * ID of the topic.
         */
        public Builder topicId(Integer topicId) {
            this.topicId = topicId;
            return this;
        }

        /**
         * Number of users that belong to the topic.
         */
        public Builder userCount(Integer userCount) {
            this.userCount = userCount;
            return this;
        }

        /**
         * URL of cover for the topic.
         */
        public Builder coverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        /**
         * Greeting message of the topic.
         */
        public Builder greetingMsg(String greetingMsg) {
            this.greetingMsg = greetingMsg;
            return this;
        }

        /**
         * Icon's URL of the topic.
         */
        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        @Override
        public Topic build() {
            return new Topic(this);
        }
    }

    public Topic(String name, Integer topicId, Integer userCount, String coverUrl, String greetingMsg, String iconUrl) {
        this.name = name;
        this.topicId = topicId;
        this.userCount = userCount;
        this.coverUrl = coverUrl;
        this.greetingMsg = greetingMsg;
        this.iconUrl = iconUrl;
    }

    private Topic(Builder builder) {
        // The builder's fields are passed by position, so any reordering of the public
        // constructor's parameters must be mirrored here.
        this(builder.name, builder.topicId, builder.userCount, builder.coverUrl, builder.greetingMsg, builder.iconUrl);
        // The base class receives the builder only after all fields are assigned.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Topic)) return false;
        Topic o = (Topic) obj;
        // Each pair goes through Message's null-safe equals, so two topics that leave the same
        // fields unset still compare equal.
        return equals(name, o.name) 
                && equals(topicId, o.topicId) 
                && equals(userCount, o.userCount) 
                && equals(coverUrl, o.coverUrl) 
                && equals(greetingMsg, o.greetingMsg) 
                && equals(iconUrl, o.iconUrl);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, and 0 means not yet computed. Example:
        // with only topicId set to 5, the value starts at 0, becomes 0*37+5 = 5, and then the four
        // later null fields give 185, 6845, 253265 and 9370805. When every field is null the
        // result is 0, so it is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = name != null ? name.hashCode() : 0;
            result = result * 37 + (topicId != null ? topicId.hashCode() : 0);
            result = result * 37 + (userCount != null ? userCount.hashCode() : 0);
            result = result * 37 + (coverUrl != null ? coverUrl.hashCode() : 0);
            result = result * 37 + (greetingMsg != null ? greetingMsg.hashCode() : 0);
            result = result * 37 + (iconUrl != null ? iconUrl.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
