/*
 * Immutable Wire message describing one group member: user id, time added as a 64-bit value, role
 * type and mute flag. It is built either through the public constructor or a Builder whose build
 * passes its fields to that same constructor; equals checks all four fields and hashCode caches a
 * 37-based combination of them.
 */
package com.fentario.proto.group.member;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MemberInfo extends Message {

    /**
     * None of these are applied by construction: unset fields stay null, and the constants give
     * the declared defaults of zero and RECEIVE_MSG.
     */
    public static final Integer DEFAULT_UID = 0;
    public static final Long DEFAULT_ADD_TIME = 0L;
    public static final Integer DEFAULT_ROLE_TYPE = 0;
    public static final MemberFlag DEFAULT_FLAG = MemberFlag.RECEIVE_MSG;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer uid;

    /**
     * INT64 keeps the full long range of add_time; this class does not fix its units.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public final Long add_time;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer role_type;

    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public final MemberFlag flag;

    public MemberInfo(Integer uid, Long add_time, Integer role_type, MemberFlag flag) {
        this.uid = uid;
        this.add_time = add_time;
        this.role_type = role_type;
        this.flag = flag;
    }

    private MemberInfo(Builder builder) {
        this(builder.uid, builder.add_time, builder.role_type, builder.flag);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MemberInfo)) return false;
        MemberInfo other = (MemberInfo) o;
        return equals(uid, other.uid)
                && equals(add_time, other.add_time)
                && equals(role_type, other.role_type)
                && equals(flag, other.flag);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // 0 stands for not cached, so a hash that works out to 0 is recomputed on each call.
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            // Long.hashCode folds the high and low 32 bits together, so an add_time of 1
            // contributes 1, just as a small int would.
            result = result * 37 + (add_time != null ? add_time.hashCode() : 0);
            result = result * 37 + (role_type != null ? role_type.hashCode() : 0);
            result = result * 37 + (flag != null ? flag.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MemberInfo> {

        public Integer uid;
        public Long add_time;
        public Integer role_type;
        public MemberFlag flag;

        public Builder() {
        }

        public Builder(MemberInfo message) {
            super(message);
            // With a null message, super still runs and the builder starts empty.
            if (message == null) return;
            this.uid = message.uid;
            this.add_time = message.add_time;
            this.role_type = message.role_type;
            this.flag = message.flag;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        public Builder add_time(Long add_time) {
            this.add_time = add_time;
            return this;
        }

        public Builder role_type(Integer role_type) {
            this.role_type = role_type;
            return this;
        }

        public Builder flag(MemberFlag flag) {
            this.flag = flag;
            return this;
        }

        @Override
        public MemberInfo build() {
            return new MemberInfo(this);
        }
    }
}
