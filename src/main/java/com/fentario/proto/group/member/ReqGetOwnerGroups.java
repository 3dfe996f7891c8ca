/*
 * Request message holding one optional 32-bit uid under tag 1, made directly or through the nested
 * Builder. Equality and hash depend only on uid.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * ///////////////////////////////////////
 * /// Get Owner Groups
 * ///////////////////////////////////////
 */
public final class ReqGetOwnerGroups extends Message {

    /**
     * The constructor does not apply this default: a builder whose uid is left null produces a
     * message whose uid is null, not 0.
     */
    public static final Integer DEFAULT_UID = 0;

    @ProtoField(tag = 1, type = INT32)
    public final Integer uid;

    private ReqGetOwnerGroups(Builder builder) {
        this(builder.uid);
        setBuilder(builder);
    }

    public ReqGetOwnerGroups(Integer uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqGetOwnerGroups)) return false;
        return equals(uid, ((ReqGetOwnerGroups) other).uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Cached in the inherited hashCode field, with 0 meaning not computed. An Integer hashes
        // to its own value, so uid 42 caches 42, while uid 0 or a null uid yields 0 and is
        // recomputed on every call.
        return result != 0 ? result : (hashCode = uid != null ? uid.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<ReqGetOwnerGroups> {

        public Integer uid;

        public Builder() {
        }

        public Builder(ReqGetOwnerGroups message) {
            super(message);
            // With a null message the uid stays null; otherwise it is copied from the message.
            if (message == null) return;
            this.uid = message.uid;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public ReqGetOwnerGroups build() {
            return new ReqGetOwnerGroups(this);
        }
    }
}
