/*
 * Shares a user's name card as an immutable Wire message holding a numeric uid plus name, tag line
 * and avatar strings. The public constructor stores the four values as given. The Builder gathers
 * them through chained setters, and build hands them to a private constructor that delegates to
 * the public one before registering the builder with the base class. Both equals and hashCode read
 * all four fields.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 名片消息
 */
public final class NameCardMsg extends Message {

    /**
     * These are defaults for absent fields and are not applied by the constructor, so a card built
     * without a name keeps name null rather than the empty string.
     */
    public static final Integer DEFAULT_UID = 0;
    public static final String DEFAULT_AVATAR = "";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_TAG_LINE = "";
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer uid;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String name;
    /**
     * 个性签名
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String tag_line;
    /**
     * 头像地址
     */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String avatar;

    /**
     * Three parameters are Strings, so swapping name, tag_line or avatar still compiles without
     * warning. The order is name, tag_line, avatar, matching tags 2 to 4.
     */
    public NameCardMsg(Integer uid, String name, String tag_line, String avatar) {
        this.uid = uid;
        this.name = name;
        this.tag_line = tag_line;
        this.avatar = avatar;
    }

    private NameCardMsg(NameCardMsg.Builder builder) {
        this(builder.uid, builder.name, builder.tag_line, builder.avatar);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<NameCardMsg> {

        public Integer uid;
        public String name;
        public String tag_line;
        public String avatar;

        public Builder() {

        }

        /**
         * With a null message only the super call runs and the builder starts empty.
         */
        public Builder(NameCardMsg message) {
            super(message);
            if (message != null) {
                this.uid = message.uid;
                this.name = message.name;
                this.tag_line = message.tag_line;
                this.avatar = message.avatar;
            }
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder tag_line(String tag_line) {
            this.tag_line = tag_line;
            return this;
        }

        public Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public NameCardMsg build() {
            return new NameCardMsg(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof NameCardMsg))
            return false;

        NameCardMsg other = (NameCardMsg) obj;
        // The uid is compared first. Two cards with the same uid but different tag lines are still
        // unequal.
        return equals(this.uid, other.uid)
                && equals(this.name, other.name)
                && equals(this.tag_line, other.tag_line)
                && equals(this.avatar, other.avatar);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Null fields add 0, so uid 7 with the rest null gives 7*37^3 = 354571. A result of 0, for
        // example from uid 0 and empty strings, is recomputed on every call because 0 marks the
        // cache as empty.
        if (i == 0) {
            i = (((this.uid != null ? this.uid.hashCode() : 0)
                    * 37 + (this.name != null ? this.name.hashCode() : 0))
                    * 37 + (this.tag_line != null ? this.tag_line.hashCode() : 0))
                    * 37 + (this.avatar != null ? this.avatar.hashCode() : 0);
            this.hashCode = i;
        }
        return i;
    }

}
