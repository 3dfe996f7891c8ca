/*
 * Carries one media record as a Wire protobuf message with twelve optional scalar fields: strings,
 * INT32 values held as Integer, INT64 values held as Long and one BOOL. Values arrive through the
 * twelve-argument constructor or through Builder, whose setters each assign one field and return
 * the builder, and whose build() hands the builder to the private constructor. The copying Builder
 * constructor reads all twelve fields from an existing message so that one field can be changed
 * and the message rebuilt. equals and hashCode cover all twelve fields in declaration order, and
 * the hash is cached after first use.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Media extends Message {

    /**
     * None of these defaults is read by the constructors or by the Builder, so a field that is
     * never set stays null rather than becoming 0, false or an empty string.
     */
    public static final String DEFAULT_MEDIA_ID = "";
    public static final Integer DEFAULT_CREATOR_ID = 0;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_LIKE_COUNT = 0;
    public static final Long DEFAULT_CREATE_TIME = 0L;
    public static final Boolean DEFAULT_IS_LIKED = false;
    public static final String DEFAULT_AVATAR = "";
    public static final String DEFAULT_USER_NAME = "";
    public static final Integer DEFAULT_LENGTH = 0;
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_MEMBERSHIP = 0;
    public static final Long DEFAULT_MESSAGE_ID = 0L;
    /**
     * Tags 1 to 12 are the field identities on the wire, not the order of declaration; renumbering
     * any of them changes how existing encoded data is read.
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String media_id;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer creator_id;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer type;
    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer like_count;
    /**
     * create_time and message_id are INT64 and so are held as Long; the other numeric fields are
     * INT32 and held as Integer.
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public final Long create_time;
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public final Boolean is_liked;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String avatar;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String user_name;
    @ProtoField(tag = 9, type = Datatype.INT32)
    public final Integer length;
    @ProtoField(tag = 10, type = Datatype.INT32)
    public final Integer width;
    @ProtoField(tag = 11, type = Datatype.INT32)
    public final Integer membership;
    @ProtoField(tag = 12, type = Datatype.INT64)
    public final Long message_id;

    /**
     * Every argument is assigned as given, nulls included; no validation or default substitution
     * happens here.
     */
    public Media(String media_id, Integer creator_id, Integer type, Integer like_count, Long create_time, Boolean is_liked, String avatar, String user_name, Integer length, Integer width, Integer membership, Long message_id) {
        this.media_id = media_id;
        this.creator_id = creator_id;
        this.type = type;
        this.like_count = like_count;
        this.create_time = create_time;
        this.is_liked = is_liked;
        this.avatar = avatar;
        this.user_name = user_name;
        this.length = length;
        this.width = width;
        this.membership = membership;
        this.message_id = message_id;
    }

    /**
     * The builder's fields are read once here, so later changes to the builder do not reach this
     * message.
     */
    private Media(Builder builder) {
        this(builder.media_id, builder.creator_id, builder.type, builder.like_count, builder.create_time, builder.is_liked, builder.avatar, builder.user_name, builder.length, builder.width, builder.membership, builder.message_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Media)) {
            return false;
        }
        Media o = (Media) other;
        // Fields are compared with the inherited null-safe equals in declaration order and the
        // chain stops at the first mismatch, so two records that differ only in like_count or
        // is_liked are not equal.
        return equals(this.media_id, o.media_id) && equals(this.creator_id, o.creator_id) && equals(this.type, o.type) && equals(this.like_count, o.like_count) && equals(this.create_time, o.create_time) && equals(this.is_liked, o.is_liked) && equals(this.avatar, o.avatar) && equals(this.user_name, o.user_name) && equals(this.length, o.length) && equals(this.width, o.width) && equals(this.membership, o.membership) && equals(this.message_id, o.message_id);
    }

    public int hashCode() {
        int i = this.hashCode;
        // A stored value of 0 means not yet computed, so a message whose fields all hash to 0,
        // such as one with every field null, recomputes on each call.
        if (i == 0) {
            // Each step multiplies the running total by 37 and adds the next field's hash, with
            // null counting as 0, and int overflow wraps silently. Example: with only width=2 and
            // membership=3 set, the total is 2, then 2*37+3 = 77, then 77*37+0 = 2849.
            int result = ((((((((((((((((((((((this.media_id != null ? this.media_id.hashCode() : 0) * 37) + (this.creator_id != null ? this.creator_id.hashCode() : 0)) * 37) + (this.type != null ? this.type.hashCode() : 0)) * 37) + (this.like_count != null ? this.like_count.hashCode() : 0)) * 37) + (this.create_time != null ? this.create_time.hashCode() : 0)) * 37) + (this.is_liked != null ? this.is_liked.hashCode() : 0)) * 37) + (this.avatar != null ? this.avatar.hashCode() : 0)) * 37) + (this.user_name != null ? this.user_name.hashCode() : 0)) * 37) + (this.length != null ? this.length.hashCode() : 0)) * 37) + (this.width != null ? this.width.hashCode() : 0)) * 37) + (this.membership != null ? this.membership.hashCode() : 0)) * 37) + (this.message_id != null ? this.message_id.hashCode() : 0);
            i = result;
            this.hashCode = result;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Media> {
        public String media_id;
        public Integer creator_id;
        public Integer type;
        public Integer like_count;
        public Long create_time;
        public Boolean is_liked;
        public String avatar;
        public String user_name;
        public Integer length;
        public Integer width;
        public Integer membership;
        public Long message_id;

        /**
         * References to all twelve fields are copied from message; a null message leaves every
         * field null, the same as the no-argument constructor.
         */
        public Builder(Media message) {
            super(message);
            if (message != null) {
                this.media_id = message.media_id;
                this.creator_id = message.creator_id;
                this.type = message.type;
                this.like_count = message.like_count;
                this.create_time = message.create_time;
                this.is_liked = message.is_liked;
                this.avatar = message.avatar;
                this.user_name = message.user_name;
                this.length = message.length;
                this.width = message.width;
                this.membership = message.membership;
                this.message_id = message.message_id;
            }
        }

        public Builder() {
        }

        /**
         * Each setter assigns its value without checks and returns this, so calls can be chained
         * before build().
         */
        public Builder media_id(String media_id) {
            this.media_id = media_id;
            return this;
        }

        public Builder creator_id(Integer creator_id) {
            this.creator_id = creator_id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder like_count(Integer like_count) {
            this.like_count = like_count;
            return this;
        }

        public Builder create_time(Long create_time) {
            this.create_time = create_time;
            return this;
        }

        public Builder is_liked(Boolean is_liked) {
            this.is_liked = is_liked;
            return this;
        }

        public Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder user_name(String user_name) {
            this.user_name = user_name;
            return this;
        }

        public Builder length(Integer length) {
            this.length = length;
            return this;
        }

        public Builder width(Integer width) {
            this.width = width;
            return this;
        }

        public Builder membership(Integer membership) {
            this.membership = membership;
            return this;
        }

        public Builder message_id(Long message_id) {
            this.message_id = message_id;
            return this;
        }

        /**
         * build() may be called more than once; each call makes a new Media from the builder's
         * current values.
         */
        public Media build() {
            return new Media(this);
        }
    }

}
