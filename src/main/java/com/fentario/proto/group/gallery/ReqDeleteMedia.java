/*
 * Wire protobuf message with two optional fields, a string media_id under tag 1 and an INT32
 * group_id under tag 2, built directly or through Builder, whose build() passes itself to the
 * private constructor. equals and hashCode both use exactly these two fields, and the hash is
 * cached after first use.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqDeleteMedia extends Message {

    /**
     * Neither constructor reads these defaults, so unset fields stay null.
     */
    public static final String DEFAULT_MEDIA_ID = "";
    public static final Integer DEFAULT_GROUP_ID = 0;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String media_id;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer group_id;

    public ReqDeleteMedia(String media_id, Integer group_id) {
        this.media_id = media_id;
        this.group_id = group_id;
    }

    private ReqDeleteMedia(Builder builder) {
        this(builder.media_id, builder.group_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqDeleteMedia)) {
            return false;
        }
        ReqDeleteMedia o = (ReqDeleteMedia) other;
        return equals(this.media_id, o.media_id) && equals(this.group_id, o.group_id);
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            // media_id's hash is weighted by 37 and group_id's hash is added. Example: null
            // media_id and group_id 3 give 0*37+3 = 3; both null give 0, which counts as not
            // cached and is recomputed on every call.
            int hashCode = (this.media_id != null ? this.media_id.hashCode() : 0) * 37;
            i = (this.group_id != null ? this.group_id.hashCode() : 0) + hashCode;
            this.hashCode = i;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqDeleteMedia> {
        public String media_id;
        public Integer group_id;

        /**
         * Copies both fields from message; a null message leaves them null.
         */
        public Builder(ReqDeleteMedia message) {
            super(message);
            if (message != null) {
                this.media_id = message.media_id;
                this.group_id = message.group_id;
            }
        }

        public Builder() {
        }

        public Builder media_id(String media_id) {
            this.media_id = media_id;
            return this;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public ReqDeleteMedia build() {
            return new ReqDeleteMedia(this);
        }
    }

}
