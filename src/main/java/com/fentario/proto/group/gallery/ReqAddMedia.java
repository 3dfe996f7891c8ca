/*
 * Carries eight optional fields as a Wire protobuf message: a string media_id, INT32 group_id,
 * type, creator_id, length and width, and INT64 create_date and message_id. It is built through
 * the public constructor or through Builder, whose build() routes through the private constructor
 * so the builder is attached with setBuilder only after every field is assigned. equals and
 * hashCode both span all eight fields, and the hash is cached after first computation.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqAddMedia extends Message {

    /**
     * The constructors never apply these defaults, so a field left unset stays null.
     */
    public static final String DEFAULT_MEDIA_ID = "";
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_CREATOR_ID = 0;
    public static final Long DEFAULT_CREATE_DATE = 0L;
    public static final Integer DEFAULT_LENGTH = 0;
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Long DEFAULT_MESSAGE_ID = 0L;
    /**
     * Several names match Media but tags differ: creator_id is tag 4 here and 2 in Media, and
     * length, width and message_id are 6, 7 and 8 here against 9, 10 and 12 in Media, so the two
     * messages cannot be decoded as each other.
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String media_id;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer group_id;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer type;
    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer creator_id;
    @ProtoField(tag = 5, type = Datatype.INT64)
    public final Long create_date;
    @ProtoField(tag = 6, type = Datatype.INT32)
    public final Integer length;
    @ProtoField(tag = 7, type = Datatype.INT32)
    public final Integer width;
    @ProtoField(tag = 8, type = Datatype.INT64)
    public final Long message_id;

    /**
     * Arguments are stored as given, nulls included, with no range check on length or width.
     */
    public ReqAddMedia(String media_id, Integer group_id, Integer type, Integer creator_id, Long create_date, Integer length, Integer width, Long message_id) {
        this.media_id = media_id;
        this.group_id = group_id;
        this.type = type;
        this.creator_id = creator_id;
        this.create_date = create_date;
        this.length = length;
        this.width = width;
        this.message_id = message_id;
    }

    private ReqAddMedia(Builder builder) {
        this(builder.media_id, builder.group_id, builder.type, builder.creator_id, builder.create_date, builder.length, builder.width, builder.message_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqAddMedia)) {
            return false;
        }
        ReqAddMedia o = (ReqAddMedia) other;
        // Uses the inherited null-safe equals per field and stops at the first mismatch, so two
        // requests differing only in create_date are unequal.
        return equals(this.media_id, o.media_id) && equals(this.group_id, o.group_id) && equals(this.type, o.type) && equals(this.creator_id, o.creator_id) && equals(this.create_date, o.create_date) && equals(this.length, o.length) && equals(this.width, o.width) && equals(this.message_id, o.message_id);
    }

    public int hashCode() {
        // A computed value of 0 cannot be told apart from the uncached state, so such a message
        // recomputes its hash on every call.
        int i = this.hashCode;
        if (i == 0) {
            // Running total is multiplied by 37 before each next field's hash is added, null
            // counting as 0. Example: only length=4 and width=3 set gives 4, then 4*37+3 = 151,
            // then 151*37+0 = 5587.
            int result = ((((((((((((((this.media_id != null ? this.media_id.hashCode() : 0) * 37) + (this.group_id != null ? this.group_id.hashCode() : 0)) * 37) + (this.type != null ? this.type.hashCode() : 0)) * 37) + (this.creator_id != null ? this.creator_id.hashCode() : 0)) * 37) + (this.create_date != null ? this.create_date.hashCode() : 0)) * 37) + (this.length != null ? this.length.hashCode() : 0)) * 37) + (this.width != null ? this.width.hashCode() : 0)) * 37) + (this.message_id != null ? this.message_id.hashCode() : 0);
            i = result;
            this.hashCode = result;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqAddMedia> {
        public String media_id;
        public Integer group_id;
        public Integer type;
        public Integer creator_id;
        public Long create_date;
        public Integer length;
        public Integer width;
        public Long message_id;

        /**
         * Copies all eight field references from message; with a null message every field stays
         * null.
         */
        public Builder(ReqAddMedia message) {
            super(message);
            if (message != null) {
                this.media_id = message.media_id;
                this.group_id = message.group_id;
                this.type = message.type;
                this.creator_id = message.creator_id;
                this.create_date = message.create_date;
                this.length = message.length;
                this.width = message.width;
                this.message_id = message.message_id;
            }
        }

        public Builder() {
        }

        /**
         * Setters assign without checks and return this for chaining.
         */
        public Builder media_id(String media_id) {
            this.media_id = media_id;
            return this;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder creator_id(Integer creator_id) {
            this.creator_id = creator_id;
            return this;
        }

        public Builder create_date(Long create_date) {
            this.create_date = create_date;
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

        public Builder message_id(Long message_id) {
            this.message_id = message_id;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several messages.
         */
        public ReqAddMedia build() {
            return new ReqAddMedia(this);
        }
    }

}
