/*
 * Request message holding a group id (tag 1) and a MemberFlag enum value (tag 2), made directly or
 * through the nested Builder. Equality and hash cover both fields.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;

/**
 * ///////////////////////////////////////
 * /// Set Member Flag
 * ///////////////////////////////////////
 */
public final class ReqSetMemberFlag extends Message {

    public static final Integer DEFAULT_GROUP_ID = 0;
    /**
     * RECEIVE_MSG is the declared default, but the constructor does not apply it; a flag left
     * unset in the builder stays null.
     */
    public static final MemberFlag DEFAULT_FLAG = MemberFlag.RECEIVE_MSG;

    @ProtoField(tag = 1, type = INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = ENUM)
    public final MemberFlag flag;

    private ReqSetMemberFlag(Builder builder) {
        this(builder.group_id, builder.flag);
        setBuilder(builder);
    }

    /**
     * Stores both values as given, with no checks; a null flag means the flag is absent.
     */
    public ReqSetMemberFlag(Integer group_id, MemberFlag flag) {
        this.group_id = group_id;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqSetMemberFlag)) return false;
        ReqSetMemberFlag o = (ReqSetMemberFlag) other;
        return equals(group_id, o.group_id)
                && equals(flag, o.flag);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            // Enum hashCode is identity-based, so this hash can differ between JVM runs for the
            // same group_id and flag and is only consistent within one process. A null flag adds
            // 0.
            result = result * 37 + (flag != null ? flag.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReqSetMemberFlag> {

        public Integer group_id;

        public MemberFlag flag;

        public Builder() {
        }

        /**
         * With a null message both fields stay null; otherwise group_id and flag are copied from
         * it.
         */
        public Builder(ReqSetMemberFlag message) {
            super(message);
            if (message == null) return;
            this.group_id = message.group_id;
            this.flag = message.flag;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        /**
         * Accepts only MemberFlag values; passing null clears the flag.
         */
        public Builder flag(MemberFlag flag) {
            this.flag = flag;
            return this;
        }

        @Override
        public ReqSetMemberFlag build() {
            return new ReqSetMemberFlag(this);
        }
    }
}
