/*
 * Request message naming a group, an acceptance flag and a list of user ids; the list is tagged
 * repeated, so each id is sent as its own int32 entry. The constructor stores a read-only copy of
 * the list, and the Builder copies it back out, so edits on either side stay apart. equals and
 * hashCode cover all three fields.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ReqAddMember extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Boolean DEFAULT_IS_ACCEPTED = false;
    public static final List<Integer> DEFAULT_UIDS = Collections.emptyList();

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = Message.Datatype.BOOL)
    public final Boolean is_accepted;

    @ProtoField(tag = 3, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public final List<Integer> uids;

    public ReqAddMember(Integer group_id, Boolean is_accepted, List<Integer> uids) {
        this.group_id = group_id;
        this.is_accepted = is_accepted;
        // immutableCopyOf means later changes to the caller's list don't reach this message.
        this.uids = immutableCopyOf(uids);
    }

    private ReqAddMember(Builder builder) {
        this(builder.group_id, builder.is_accepted, builder.uids);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqAddMember)) return false;
        ReqAddMember other = (ReqAddMember) o;
        return equals(group_id, other.group_id)
                && equals(is_accepted, other.is_accepted)
                && equals(uids, other.uids);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            result = result * 37 + (is_accepted != null ? is_accepted.hashCode() : 0);
            // A null list adds 1 rather than 0; e.g. group 5, accepted true and null uids give
            // (5*37+1231)*37+1 = 52393.
            result = result * 37 + (uids != null ? uids.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqAddMember> {

        public Integer group_id;
        public Boolean is_accepted;
        public List<Integer> uids;

        public Builder() {
        }

        public Builder(ReqAddMember message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
            this.is_accepted = message.is_accepted;
            // copyOf gives the builder its own list, so changing it doesn't alter the source
            // message.
            this.uids = copyOf(message.uids);
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder is_accepted(Boolean is_accepted) {
            this.is_accepted = is_accepted;
            return this;
        }

        public Builder uids(List<Integer> uids) {
            // checkForNulls throws when the list holds a null element, so no null id reaches
            // build.
            this.uids = checkForNulls(uids);
            return this;
        }

        @Override
        public ReqAddMember build() {
            return new ReqAddMember(this);
        }
    }
}
