/*
 * Wire protobuf message with one repeated INT32 field, group_id, under tag 1. The public
 * constructor passes the list through Wire's immutableCopyOf, Builder.group_id checks the list for
 * null elements, and the copying Builder constructor takes Wire's copyOf of an existing message's
 * list. equals and hashCode depend only on this list.
 */
package com.fentario.proto.group.gallery;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ReqGetHottestMediaBatch extends Message {

    public static final List<Integer> DEFAULT_GROUP_ID = Collections.emptyList();
    @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT32)
    public final List<Integer> group_id;

    public ReqGetHottestMediaBatch(List<Integer> group_id) {
        this.group_id = immutableCopyOf(group_id);
    }

    private ReqGetHottestMediaBatch(Builder builder) {
        this(builder.group_id);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqGetHottestMediaBatch)) {
            return false;
        }
        return equals(this.group_id, ((ReqGetHottestMediaBatch) other).group_id);
    }

    public int hashCode() {
        int i = this.hashCode;
        // A cached nonzero value is returned straight away; 0 means the hash has not been computed
        // yet.
        if (i != 0) {
            return i;
        }
        // A null list hashes to 1, the same as an empty list, whose List.hashCode is 1. Example:
        // the list [4] gives 31*1+4 = 35.
        i = this.group_id != null ? this.group_id.hashCode() : 1;
        this.hashCode = i;
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ReqGetHottestMediaBatch> {
        public List<Integer> group_id;

        public Builder(ReqGetHottestMediaBatch message) {
            super(message);
            if (message != null) {
                this.group_id = ReqGetHottestMediaBatch.copyOf(message.group_id);
            }
        }

        public Builder() {
        }

        public Builder group_id(List<Integer> group_id) {
            this.group_id = checkForNulls(group_id);
            return this;
        }

        public ReqGetHottestMediaBatch build() {
            return new ReqGetHottestMediaBatch(this);
        }
    }

}
