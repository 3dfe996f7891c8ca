/*
 * Request message pairing a group id with a repeated list of user ids. The constructor stores a
 * read-only copy of the list, the Builder works on its own copy, and equals and hashCode cover
 * both fields.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ReqGetGroupUserFlag extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;
    /**
     * Neither constructor applies these constants; an unset group id stays null.
     */
    public static final List<Integer> DEFAULT_USER_ID = Collections.emptyList();

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public final List<Integer> user_id;

    public ReqGetGroupUserFlag(Integer group_id, List<Integer> user_id) {
        this.group_id = group_id;
        // Copying makes later edits to the caller's list invisible here.
        this.user_id = immutableCopyOf(user_id);
    }

    private ReqGetGroupUserFlag(Builder builder) {
        this(builder.group_id, builder.user_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReqGetGroupUserFlag)) return false;
        ReqGetGroupUserFlag other = (ReqGetGroupUserFlag) o;
        return equals(group_id, other.group_id)
                && equals(user_id, other.user_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            // A null user_id adds 1; e.g. group 7 with user ids [2] gives 7*37 + 33 = 292, since a
            // one-item List hashes to 31*1+2.
            result = result * 37 + (user_id != null ? user_id.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqGetGroupUserFlag> {

        public Integer group_id;
        public List<Integer> user_id;

        public Builder() {
        }

        public Builder(ReqGetGroupUserFlag message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
            // The builder gets its own list, so editing it leaves the source message unchanged.
            this.user_id = copyOf(message.user_id);
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder user_id(List<Integer> user_id) {
            // Throws if the list holds a null, keeping null ids out of the message.
            this.user_id = checkForNulls(user_id);
            return this;
        }

        @Override
        public ReqGetGroupUserFlag build() {
            return new ReqGetGroupUserFlag(this);
        }
    }
}
