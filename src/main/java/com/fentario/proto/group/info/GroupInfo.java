/*
 * Immutable Wire message describing one group: its identity, display text, member counts, creation
 * time, sequence number, owner, level, category and review status. It is created with the full
 * constructor or by filling a Builder and calling build(), which copies the builder's field values
 * and unknown fields into the new message. equals and hashCode cover all thirteen fields in
 * declaration order. The hash is cached in the inherited field, which works only because every
 * field is final.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class GroupInfo extends Message {

    /**
     * These defaults are never applied in this class; an absent field reads as null, so callers
     * have to substitute them.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final String DEFAULT_PIN = "";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_DESC = "";
    public static final String DEFAULT_ICON = "";
    public static final Integer DEFAULT_MAX_MEMBER_NUM = 0;
    public static final Integer DEFAULT_CURRENT_MEMBER_NUM = 0;
    /**
     * Long because create_time is INT64; every other numeric field here is a 32-bit INT32.
     */
    public static final Long DEFAULT_CREATE_TIME = 0L;
    public static final Integer DEFAULT_SEQ = 0;
    public static final Integer DEFAULT_OWNER = 0;
    /**
     * This 0 differs from GroupLevel.DEFAULT_LEVEL, whose wire number is 1.
     */
    public static final Integer DEFAULT_LEVEL = 0;
    public static final Integer DEFAULT_TYPE = 0;
    /**
     * status is stored as a plain Integer, and GroupStatus gives meaning only to 1, 2 and 3, so
     * this default of 0 matches none of its constants.
     */
    public static final Integer DEFAULT_STATUS = 0;

    /**
     * 群id
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer group_id;

    /**
     * 群pin
     */
    @ProtoField(tag = 2, type = STRING)
    public final String pin;

    /**
     * 群名字
     */
    @ProtoField(tag = 3, type = STRING)
    public final String name;

    /**
     * 群描述
     */
    @ProtoField(tag = 4, type = STRING)
    public final String desc;

    /**
     * 群icon
     */
    @ProtoField(tag = 5, type = STRING)
    public final String icon;

    /**
     * 最大成员数量
     */
    @ProtoField(tag = 6, type = INT32)
    public final Integer max_member_num;

    /**
     * 当前成员数量
     */
    @ProtoField(tag = 7, type = INT32)
    public final Integer current_member_num;

    /**
     * 创建时间
     */
    @ProtoField(tag = 8, type = INT64)
    public final Long create_time;

    /**
     * 序列号
     */
    @ProtoField(tag = 9, type = INT32)
    public final Integer seq;

    /**
     * 群所有者
     */
    @ProtoField(tag = 10, type = INT32)
    public final Integer owner;

    /**
     * 群等级
     */
    @ProtoField(tag = 11, type = INT32)
    public final Integer level;

    /**
     * 群所属分类
     */
    @ProtoField(tag = 12, type = INT32)
    public final Integer type;

    /**
     * 群的状态，审核中，审核通过，审核拒绝
     */
    @ProtoField(tag = 13, type = INT32)
    public final Integer status;

    /**
     * Stores every argument as given, with no range or consistency check: for example, a
     * current_member_num above max_member_num, or a status outside GroupStatus, is accepted.
     */
    public GroupInfo(Integer group_id, String pin, String name, String desc, String icon, Integer max_member_num, Integer current_member_num, Long create_time, Integer seq, Integer owner, Integer level, Integer type, Integer status) {
        this.group_id = group_id;
        this.pin = pin;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.max_member_num = max_member_num;
        this.current_member_num = current_member_num;
        this.create_time = create_time;
        this.seq = seq;
        this.owner = owner;
        this.level = level;
        this.type = type;
        this.status = status;
    }

    /**
     * Called only from Builder.build(); it takes the builder's current values, so later changes to
     * that builder do not reach this message.
     */
    private GroupInfo(Builder builder) {
        this(builder.group_id, builder.pin, builder.name, builder.desc, builder.icon, builder.max_member_num, builder.current_member_num, builder.create_time, builder.seq, builder.owner, builder.level, builder.type, builder.status);
        // Carries over the unknown fields the builder collected, so tags this class does not
        // declare survive encoding again.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false.
        if (!(o instanceof GroupInfo)) {
            return false;
        }
        GroupInfo other = (GroupInfo) o;
        // Uses the inherited null-aware helper, where two nulls count as equal; comparison stops
        // at the first field that differs.
        return equals(group_id, other.group_id)
                && equals(pin, other.pin)
                && equals(name, other.name)
                && equals(desc, other.desc)
                && equals(icon, other.icon)
                && equals(max_member_num, other.max_member_num)
                && equals(current_member_num, other.current_member_num)
                && equals(create_time, other.create_time)
                && equals(seq, other.seq)
                && equals(owner, other.owner)
                && equals(level, other.level)
                && equals(type, other.type)
                && equals(status, other.status);
    }

    @Override
    public int hashCode() {
        // The inherited field holds 0 until computed, so fields that really hash to 0 are rehashed
        // on each call with the same result.
        int result = hashCode;
        if (result == 0) {
            // A null field adds 0, and each later field is added after multiplying by 37. For
            // example, group_id 7 gives 7, then 259 if pin is null, and later steps wrap on int
            // overflow.
            result = group_id != null ? group_id.hashCode() : 0;
            result = result * 37 + (pin != null ? pin.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (desc != null ? desc.hashCode() : 0);
            result = result * 37 + (icon != null ? icon.hashCode() : 0);
            result = result * 37 + (max_member_num != null ? max_member_num.hashCode() : 0);
            result = result * 37 + (current_member_num != null ? current_member_num.hashCode() : 0);
            // Long.hashCode folds the high 32 bits into the low 32 bits, so a create_time of 5
            // adds 5, while a large value mixes both halves.
            result = result * 37 + (create_time != null ? create_time.hashCode() : 0);
            result = result * 37 + (seq != null ? seq.hashCode() : 0);
            result = result * 37 + (owner != null ? owner.hashCode() : 0);
            result = result * 37 + (level != null ? level.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            // Written without locking; the computation is deterministic, so concurrent callers can
            // at worst repeat it.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging object with public fields and chained setters; build() snapshots them into a
     * new immutable GroupInfo, and the builder can be reused afterwards.
     */
    public static final class Builder extends Message.Builder<GroupInfo> {

        public Integer group_id;
        public String pin;
        public String name;
        public String desc;
        public String icon;
        public Integer max_member_num;
        public Integer current_member_num;
        public Long create_time;
        public Integer seq;
        public Integer owner;
        public Integer level;
        public Integer type;
        public Integer status;

        public Builder() {
        }

        /**
         * Starts from an existing group so a caller can change a few fields and build a modified
         * copy; super(message) brings its unknown fields along.
         */
        public Builder(GroupInfo message) {
            super(message);
            // A null message leaves all thirteen fields null.
            if (message == null) return;
            this.group_id = message.group_id;
            this.pin = message.pin;
            this.name = message.name;
            this.desc = message.desc;
            this.icon = message.icon;
            this.max_member_num = message.max_member_num;
            this.current_member_num = message.current_member_num;
            this.create_time = message.create_time;
            this.seq = message.seq;
            this.owner = message.owner;
            this.level = message.level;
            this.type = message.type;
            this.status = message.status;
        }

        /**
         * Each setter stores its argument, null included, and returns this; passing null clears a
         * field so it is absent from the built message.
         */
        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder max_member_num(Integer max_member_num) {
            this.max_member_num = max_member_num;
            return this;
        }

        public Builder current_member_num(Integer current_member_num) {
            this.current_member_num = current_member_num;
            return this;
        }

        public Builder create_time(Long create_time) {
            this.create_time = create_time;
            return this;
        }

        public Builder seq(Integer seq) {
            this.seq = seq;
            return this;
        }

        public Builder owner(Integer owner) {
            this.owner = owner;
            return this;
        }

        public Builder level(Integer level) {
            this.level = level;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        @Override
        public GroupInfo build() {
            // No field is required; anything left unset is null in the returned message.
            return new GroupInfo(this);
        }
    }

}
