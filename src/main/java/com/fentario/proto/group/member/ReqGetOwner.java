/*
 * Request message carrying a repeated list of 32-bit group ids under field tag 1, built either
 * straight from a list or through the nested Builder. The constructor stores the list through
 * immutableCopyOf, so the message never holds the caller's list object itself. Equality and hash
 * depend only on that one list.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * ///////////////////////////////////////
 * /// Get Group Owner
 * ///////////////////////////////////////
 */
public final class ReqGetOwner extends Message {

    /**
     * Neither constructor reads this empty-list default; the field gets whatever immutableCopyOf
     * returns for the list passed in.
     */
    public static final List<Integer> DEFAULT_GROUP_IDS = Collections.emptyList();

    @ProtoField(tag = 1, type = INT32, label = REPEATED)
    public final List<Integer> group_ids;

    /**
     * Java requires the this(...) call first, so group_ids is set before setBuilder passes the
     * builder to the base Message.
     */
    private ReqGetOwner(Builder builder) {
        this(builder.group_ids);
        setBuilder(builder);
    }

    public ReqGetOwner(List<Integer> group_ids) {
        this.group_ids = immutableCopyOf(group_ids);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqGetOwner)) return false;
        return equals(group_ids, ((ReqGetOwner) other).group_ids);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. An
        // empty list hashes to 1 by the List contract, and a null list is also mapped to 1, so
        // both cache. A list whose own hash happens to be 0 is recomputed on each call.
        return result != 0 ? result : (hashCode = group_ids != null ? group_ids.hashCode() : 1);
    }

    public static final class Builder extends Message.Builder<ReqGetOwner> {

        public List<Integer> group_ids;

        public Builder() {
        }

        public Builder(ReqGetOwner message) {
            super(message);
            if (message == null) return;
            this.group_ids = copyOf(message.group_ids);
        }

        /**
         * Assigning the public group_ids field directly skips the checkForNulls pass that this
         * setter applies before storing the list.
         */
        public Builder group_ids(List<Integer> group_ids) {
            this.group_ids = checkForNulls(group_ids);
            return this;
        }

        @Override
        public ReqGetOwner build() {
            return new ReqGetOwner(this);
        }
    }
}
