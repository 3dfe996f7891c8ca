/*
 * Wire protobuf message carrying an optional string start (tag 1), INT32 limit (tag 2) and INT32
 * group_id (tag 3). Values pass unchanged from the public constructor or from Builder, whose
 * build() goes through the private constructor that attaches the builder after assigning fields.
 * Nothing is validated, so limit may be null, zero or negative. equals and hashCode span all three
 * fields and the hash is cached; instances never equal a ReqGetHottestMedia even with identical
 * values, since equals checks for this exact class.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGetLatestMedia extends Message {

    /**
     * The constructors never substitute these defaults, so a field left unset stays null.
     */
    public static final String DEFAULT_START = "";
    public static final Integer DEFAULT_LIMIT = 0;
    public static final Integer DEFAULT_GROUP_ID = 0;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String start;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer limit;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer group_id;

    public ReqGetLatestMedia(String start, Integer limit, Integer group_id) {
        this.start = start;
        this.limit = limit;
        this.group_id = group_id;
    }

    private ReqGetLatestMedia(Builder builder) {
        this(builder.start, builder.limit, builder.group_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqGetLatestMedia)) {
            return false;
        }
        ReqGetLatestMedia o = (ReqGetLatestMedia) other;
        // Each field is compared with the inherited null-safe equals and the chain ends at the
        // first mismatch.
        return equals(this.start, o.start) && equals(this.limit, o.limit) && equals(this.group_id, o.group_id);
    }

    public int hashCode() {
        // 0 serves as the not-yet-computed marker, so a result that is itself 0 is recomputed on
        // every call.
        int i = this.hashCode;
        if (i == 0) {
            // start's hash is multiplied by 37, limit's added, the sum multiplied by 37 again and
            // group_id's added, nulls counting as 0. Example: null start, limit 20 and group_id 1
            // give (0*37+20)*37+1 = 741.
            int result = ((((this.start != null ? this.start.hashCode() : 0) * 37) + (this.limit != null ? this.limit.hashCode() : 0)) * 37) + (this.group_id != null ? this.group_id.hashCode() : 0);
            i = result;
            this.hashCode = result;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqGetLatestMedia> {
        public String start;
        public Integer limit;
        public Integer group_id;

        /**
         * Copies all three fields from message so one can be changed and the request rebuilt; a
         * null message leaves them null.
         */
        public Builder(ReqGetLatestMedia message) {
            super(message);
            if (message != null) {
                this.start = message.start;
                this.limit = message.limit;
                this.group_id = message.group_id;
            }
        }

        public Builder() {
        }

        /**
         * Setters assign without checks and return this so calls can be chained before build().
         */
        public Builder start(String start) {
            this.start = start;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public ReqGetLatestMedia build() {
            return new ReqGetLatestMedia(this);
        }
    }

}
