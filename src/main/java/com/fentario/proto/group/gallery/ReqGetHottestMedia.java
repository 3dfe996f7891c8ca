/*
 * Wire protobuf message with an optional string start under tag 1, an INT32 limit under tag 2 and
 * an INT32 group_id under tag 3. The constructor and Builder store values as given, so no range is
 * enforced on limit and a missing field stays null. equals and hashCode cover all three fields,
 * and the hash is cached. Fields, tags and code match ReqGetLatestMedia, yet instances of the two
 * classes never compare equal, because the instanceof check requires this exact class.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGetHottestMedia extends Message {

    public static final String DEFAULT_START = "";
    public static final Integer DEFAULT_LIMIT = 0;
    public static final Integer DEFAULT_GROUP_ID = 0;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String start;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer limit;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer group_id;

    public ReqGetHottestMedia(String start, Integer limit, Integer group_id) {
        this.start = start;
        this.limit = limit;
        this.group_id = group_id;
    }

    private ReqGetHottestMedia(Builder builder) {
        this(builder.start, builder.limit, builder.group_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqGetHottestMedia)) {
            return false;
        }
        ReqGetHottestMedia o = (ReqGetHottestMedia) other;
        // Null-safe per-field comparison that stops at the first difference, so requests differing
        // only in limit are unequal.
        return equals(this.start, o.start) && equals(this.limit, o.limit) && equals(this.group_id, o.group_id);
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            // Total is start's hash, times 37 plus limit's, times 37 plus group_id's, with null as
            // 0. Example: null start, limit 10 and group_id 2 give (0*37+10)*37+2 = 372.
            int result = ((((this.start != null ? this.start.hashCode() : 0) * 37) + (this.limit != null ? this.limit.hashCode() : 0)) * 37) + (this.group_id != null ? this.group_id.hashCode() : 0);
            i = result;
            this.hashCode = result;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqGetHottestMedia> {
        public String start;
        public Integer limit;
        public Integer group_id;

        /**
         * Copies all three fields from message; a null message leaves them null, like the
         * no-argument constructor.
         */
        public Builder(ReqGetHottestMedia message) {
            super(message);
            if (message != null) {
                this.start = message.start;
                this.limit = message.limit;
                this.group_id = message.group_id;
            }
        }

        public Builder() {
        }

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

        public ReqGetHottestMedia build() {
            return new ReqGetHottestMedia(this);
        }
    }

}
