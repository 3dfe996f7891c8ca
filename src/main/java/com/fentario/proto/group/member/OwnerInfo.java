/*
 * Immutable Wire message pairing a group id with its owner's user id. It is built from the public
 * constructor or a Builder; equals compares both ids and hashCode caches group_id*37 +
 * group_owner_id, with null counted as 0.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class OwnerInfo extends Message {

    /**
     * Unset fields stay null; neither constructor applies these constants.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_GROUP_OWNER_ID = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer group_owner_id;

    public OwnerInfo(Integer group_id, Integer group_owner_id) {
        this.group_id = group_id;
        this.group_owner_id = group_owner_id;
    }

    private OwnerInfo(Builder builder) {
        this(builder.group_id, builder.group_owner_id);
        // setBuilder passes builder-held data outside the two declared fields, such as Wire's
        // unknown fields, on to the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OwnerInfo)) return false;
        OwnerInfo other = (OwnerInfo) o;
        return equals(group_id, other.group_id)
                && equals(group_owner_id, other.group_owner_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            // Example: group 10 owned by user 4 gives 10*37+4 = 374, cached for later calls; a
            // result of 0, as when both ids are null, is recomputed each time.
            result = result * 37 + (group_owner_id != null ? group_owner_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<OwnerInfo> {

        public Integer group_id;
        public Integer group_owner_id;

        public Builder() {
        }

        public Builder(OwnerInfo message) {
            super(message);
            // A null source yields an empty builder.
            if (message == null) return;
            this.group_id = message.group_id;
            this.group_owner_id = message.group_owner_id;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder group_owner_id(Integer group_owner_id) {
            this.group_owner_id = group_owner_id;
            return this;
        }

        @Override
        public OwnerInfo build() {
            return new OwnerInfo(this);
        }
    }
}
