/*
 * Immutable Wire message describing one group from a member's side: group id, owner id, role and
 * mute flag. Callers either pass all four values to the public constructor or fill a Builder and
 * call build, which routes into that same constructor. equals compares all four fields, and
 * hashCode caches its result in the inherited hashCode field.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupExtInfo extends Message {

    /**
     * Neither constructor nor the builder applies these DEFAULT_ constants; a field left unset
     * stays null, and these hold the zero values and RECEIVE_MSG declared for absent fields.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Integer DEFAULT_GROUP_OWNER_ID = 0;
    public static final Integer DEFAULT_ROLE = 0;
    public static final MemberFlag DEFAULT_FLAG = MemberFlag.RECEIVE_MSG;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer group_owner_id;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer role;

    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public final MemberFlag flag;

    public GroupExtInfo(Integer group_id, Integer group_owner_id, Integer role, MemberFlag flag) {
        this.group_id = group_id;
        this.group_owner_id = group_owner_id;
        this.role = role;
        this.flag = flag;
    }

    private GroupExtInfo(Builder builder) {
        this(builder.group_id, builder.group_owner_id, builder.role, builder.flag);
        // setBuilder hands the base message any builder-held data kept outside the four declared
        // fields, such as Wire's unknown fields.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupExtInfo)) return false;
        GroupExtInfo other = (GroupExtInfo) o;
        return equals(group_id, other.group_id)
                && equals(group_owner_id, other.group_owner_id)
                && equals(role, other.role)
                && equals(flag, other.flag);
    }

    @Override
    public int hashCode() {
        // A stored 0 means not yet computed, so a message whose four fields are all null hashes to
        // 0 and is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = group_id != null ? group_id.hashCode() : 0;
            // Each step multiplies by 37 before adding the next field, so group 2 and owner 3 with
            // role and flag null give ((2*37+3)*37)*37 = 105413.
            result = result * 37 + (group_owner_id != null ? group_owner_id.hashCode() : 0);
            result = result * 37 + (role != null ? role.hashCode() : 0);
            result = result * 37 + (flag != null ? flag.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupExtInfo> {

        public Integer group_id;
        public Integer group_owner_id;
        public Integer role;
        public MemberFlag flag;

        public Builder() {
        }

        public Builder(GroupExtInfo message) {
            super(message);
            // A null source leaves an empty builder once super has run.
            if (message == null) return;
            this.group_id = message.group_id;
            this.group_owner_id = message.group_owner_id;
            this.role = message.role;
            this.flag = message.flag;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder group_owner_id(Integer group_owner_id) {
            this.group_owner_id = group_owner_id;
            return this;
        }

        public Builder role(Integer role) {
            this.role = role;
            return this;
        }

        public Builder flag(MemberFlag flag) {
            this.flag = flag;
            return this;
        }

        @Override
        public GroupExtInfo build() {
            return new GroupExtInfo(this);
        }
    }
}
