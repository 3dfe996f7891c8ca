/*
 * Wire protobuf message holding a repeated list of GroupTypeInfo entries (tag 1) and an int32 seq
 * (tag 2). The nested Builder keeps both in mutable public slots. Its build() passes the builder
 * to the private constructor, which forwards the two values to the public constructor and then
 * calls setBuilder. Once built, the fields are final. equals compares both fields, and hashCode
 * caches its result in the hashCode field inherited from Message.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetGroupTypes extends Message {

    public static final List<GroupTypeInfo> DEFAULT_TYPES = Collections.emptyList();
    public static final Integer             DEFAULT_SEQ   = Integer.valueOf(0);

    /**
     * 查询组类型返回
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = GroupTypeInfo.class)
    public final List<GroupTypeInfo> types;

    @ProtoField(tag = 2, type = INT32)
    public final Integer seq;

    private RespGetGroupTypes(Builder builder) {
        this(builder.types, builder.seq);
        // setBuilder has to come after this(...) because Java allows the delegating constructor
        // call only as the first statement.
        setBuilder(builder);
    }

    public RespGetGroupTypes(List<GroupTypeInfo> types, Integer seq) {
        this.types = immutableCopyOf(types);
        this.seq = seq;
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RespGetGroupTypes)) return false;
        RespGetGroupTypes o = (RespGetGroupTypes) other;
        return equals(types, o.types)
                && equals(seq, o.seq);
    }

    @Override public int hashCode() {
        // Zero means "not yet computed", so a message whose hash really works out to 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // A null list and an empty list both start at 1, since List.hashCode of an empty list
            // is 1. With types empty and seq 5, the result is 1 * 37 + 5 = 42.
            result = types != null ? types.hashCode() : 1;
            result = result * 37 + (seq != null ? seq.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespGetGroupTypes> {

        public List<GroupTypeInfo> types;
        public Integer seq;

        public Builder() {
        }

        public Builder(RespGetGroupTypes message) {
            super(message);
            if (message == null) return;
            this.types = copyOf(message.types);
            this.seq = message.seq;
        }

        /**
         * 查询组类型返回
         */
        public Builder types(List<GroupTypeInfo> types) {
            this.types = checkForNulls(types);
            return this;
        }

        public Builder seq(Integer seq) {
            this.seq = seq;
            return this;
        }

        @Override public RespGetGroupTypes build() {
            return new RespGetGroupTypes(this);
        }
    }
}
