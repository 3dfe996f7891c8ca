/*
 * Reports a message update position for a group as an immutable Wire message holding a group id,
 * an update sequence number and a starting sequence number. Values flow through the Builder's
 * setters and build into the private constructor, which delegates to the public one and then
 * registers the builder. Nothing here checks that start_seq is at most seq or that either is
 * positive, so both are kept exactly as given.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 消息更新信息
 */
public final class MsgUpdateInfo extends Message {

    /**
     * These are defaults for absent fields. The constructor stores null for anything unset instead
     * of these zeros.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Long DEFAULT_SEQ = 0L;
    public static final Long DEFAULT_START_SEQ = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer group_id;
    /**
     * 消息更新序列号
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public final Long seq;
    /**
     * 起始序列号
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long start_seq;

    public MsgUpdateInfo(Integer group_id, Long seq, Long start_seq) {
        this.group_id = group_id;
        this.seq = seq;
        this.start_seq = start_seq;
    }

    /**
     * The this(...) call must run first, so the three fields are assigned before setBuilder hands
     * the builder to the base class.
     */
    private MsgUpdateInfo(MsgUpdateInfo.Builder builder) {
        this(builder.group_id, builder.seq, builder.start_seq);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<MsgUpdateInfo> {

        public Integer group_id;
        public Long seq;
        public Long start_seq;

        public Builder() {

        }

        public Builder(MsgUpdateInfo message) {
            super(message);
            if (message != null) {
                this.group_id = message.group_id;
                this.seq = message.seq;
                this.start_seq = message.start_seq;
            }
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        public Builder start_seq(Long start_seq) {
            this.start_seq = start_seq;
            return this;
        }

        public MsgUpdateInfo build() {
            return new MsgUpdateInfo(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof MsgUpdateInfo))
            return false;

        MsgUpdateInfo other = (MsgUpdateInfo) obj;
        // All three fields must match, so an update with seq 10 and start_seq null differs from
        // one with start_seq 0.
        return equals(this.group_id, other.group_id)
                && equals(this.seq, other.seq)
                && equals(this.start_seq, other.start_seq);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Null fields add 0, so group_id 1, seq 2 and start_seq 3 give (1*37+2)*37+3 = 1446. A
        // result of 0, such as when all fields are null or zero, is recomputed on each call
        // because 0 marks the cache as empty.
        if (i == 0) {
            i = ((this.group_id != null ? this.group_id.hashCode() : 0)
                    * 37 + (this.seq != null ? this.seq.hashCode() : 0))
                    * 37 + (this.start_seq != null ? this.start_seq.hashCode() : 0);
            this.hashCode = i;
        }
        return i;
    }

}
