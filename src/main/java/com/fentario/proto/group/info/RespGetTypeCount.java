/*
 * Wire protobuf message whose only field is a repeated list of GroupCountInfo (tag 1). The nested
 * Builder holds the list in a public slot, and counts(...) stores it after checkForNulls. build()
 * passes the builder to the private constructor, which forwards the list to the public constructor
 * and then calls setBuilder. equals compares the lists, and hashCode caches the list's hash in the
 * inherited field.
 */
package com.fentario.proto.group.info;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetTypeCount extends Message {

    public static final List<GroupCountInfo> DEFAULT_COUNTS = Collections.emptyList();

    @ProtoField(tag = 1, label = REPEATED, messageType = GroupCountInfo.class)
    public final List<GroupCountInfo> counts;

    private RespGetTypeCount(Builder builder) {
        this(builder.counts);
        setBuilder(builder);
    }

    public RespGetTypeCount(List<GroupCountInfo> counts) {
        this.counts = immutableCopyOf(counts);
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RespGetTypeCount)) return false;
        RespGetTypeCount o = (RespGetTypeCount) other;
        return equals(counts, o.counts);
    }

    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Null and empty lists both give 1, and that value is cached. A list whose own hash is
            // 0 leaves the cache at its "not computed" value, so it is recomputed on each call.
            result = counts != null ? counts.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RespGetTypeCount> {

        public List<GroupCountInfo> counts;

        public Builder() {
        }

        public Builder(RespGetTypeCount message) {
            super(message);
            if (message == null) return;
            this.counts = copyOf(message.counts);
        }

        public Builder counts(List<GroupCountInfo> counts) {
            this.counts = checkForNulls(counts);
            return this;
        }

        @Override public RespGetTypeCount build() {
            return new RespGetTypeCount(this);
        }
    }
}
