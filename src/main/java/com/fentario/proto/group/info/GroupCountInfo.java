/*
 * Immutable Wire message pairing a group category with the number of groups in it. It is built
 * with the constructor or through Builder, which carries the builder's unknown fields over.
 * Equality and a cached hash both come from the two fields.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class GroupCountInfo extends Message {

    /**
     * The constructors do not apply these defaults, so an unset type or count stays null.
     */
    public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_COUNT = 0;

    /**
     * 群所属分类
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer type;

    /**
     * 该分类下群数量
     */
    @ProtoField(tag = 2, type = INT32)
    public final Integer count;

    public GroupCountInfo(Integer type, Integer count) {
        this.type = type;
        this.count = count;
    }

    private GroupCountInfo(Builder builder) {
        this(builder.type, builder.count);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GroupCountInfo)) {
            return false;
        }
        GroupCountInfo other = (GroupCountInfo) o;
        return equals(type, other.type)
                && equals(count, other.count);
    }

    @Override
    public int hashCode() {
        // A value of 0 in the inherited field means not yet computed, so a pair that really hashes
        // to 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            // Worked case: an Integer hashes to its own value, so type 2 with count 5 gives 2 * 37
            // + 5 = 79; a null adds 0.
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (count != null ? count.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupCountInfo> {

        public Integer type;
        public Integer count;

        public Builder() {
        }

        /**
         * Copies an existing message's fields so that one can be changed before build(); a null
         * message leaves both fields null.
         */
        public Builder(GroupCountInfo message) {
            super(message);
            if (message == null) return;
            this.type = message.type;
            this.count = message.count;
        }

        /**
         * Setters store null as given and return this for chaining.
         */
        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        @Override
        public GroupCountInfo build() {
            // No field is required, so unset ones are null in the result.
            return new GroupCountInfo(this);
        }
    }

}
