/*
 * Wire protobuf message for a group search result. It holds an int32 end flag (tag 1), an int32
 * total (tag 2) and a repeated int32 list of group ids (tag 3). The Builder's build() passes
 * itself to the private constructor, which forwards the three values to the public one and then
 * calls setBuilder. No value is validated: end is not restricted to the 0 and 1 its comment lists,
 * and total is not checked against the size of group_ids.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespSearchGroup extends Message {

    public static final Integer DEFAULT_END      = Integer.valueOf(0);
    public static final Integer DEFAULT_TOTAL    = Integer.valueOf(0);
    public static final List<Integer> DEFAULT_GROUP_IDS = Collections.emptyList();

    /**
     * 0--已经查完或者后面再也没有记录,1--后面还有记录
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer end;

    /**
     * 符合要求的组总数量
     */
    @ProtoField(tag = 2, type = INT32)
    public final Integer total;

    /**
     * 符合要求的组的列表
     */
    @ProtoField(tag = 3, type = INT32, label = REPEATED)
    public final List<Integer> group_ids;

    /**
     * Delegation keeps a single place that assigns the fields. setBuilder follows because Java
     * needs this(...) to be the first statement.
     */
    private RespSearchGroup(Builder builder) {
        this(builder.end, builder.total, builder.group_ids);
        setBuilder(builder);
    }

    public RespSearchGroup(Integer end, Integer total, List<Integer> group_ids) {
        this.end = end;
        this.total = total;
        this.group_ids = immutableCopyOf(group_ids);
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RespSearchGroup)) return false;
        RespSearchGroup o = (RespSearchGroup) other;
        return equals(end, o.end)
                && equals(total, o.total)
                && equals(group_ids, o.group_ids);
    }

    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null end or total counts as 0, while a null group_ids counts as 1, the same value
            // an empty list hashes to.
            result = end != null ? end.hashCode() : 0;
            result = result * 37 + (total != null ? total.hashCode() : 0);
            // With end 1, total 2 and group_ids [7], the list hashes to 31 * 1 + 7 = 38. The
            // running value is 1, then 1 * 37 + 2 = 39, then 39 * 37 + 38 = 1481.
            result = result * 37 + (group_ids != null ? group_ids.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespSearchGroup> {

        public Integer end;
        public Integer total;
        public List<Integer> group_ids;
    
        public Builder() {
        }

        public Builder(RespSearchGroup message) {
            super(message);
            if (message == null) return;
            this.end = message.end;
            this.total = message.total;
            this.group_ids = copyOf(message.group_ids);
        }

        /**
         * 0--已经查完或者后面再也没有记录,1--后面还有记录
         */
        public Builder end(Integer end) {
            this.end = end;
            return this;
        }

        /**
         * 符合要求的组总数量
         */
        public Builder total(Integer total) {
            this.total = total;
            return this;
        }

        /**
         * 符合要求的组的列表
         */
        public Builder group_ids(List<Integer> group_ids) {
            // Only the list goes through checkForNulls; end and total are stored as given,
            // including null.
            this.group_ids = checkForNulls(group_ids);
            return this;
        }

        @Override public RespSearchGroup build() {
            return new RespSearchGroup(this);
        }
    }
}
