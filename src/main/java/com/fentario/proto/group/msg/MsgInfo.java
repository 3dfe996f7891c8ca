/*
 * Forms the envelope of one group chat message as an immutable Wire message. It holds the sender
 * id and group id as 32-bit integers, the message id, timestamp and sequence number as 64-bit
 * longs, and the MsgBody content. Values pass through the Builder's setters and build into a
 * private constructor, which delegates to the public one and then registers the builder with the
 * base class. Nothing here relates seq, msg_id or timestamp to each other or checks their ranges,
 * so they are stored exactly as given.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 信息组成
 */
public final class MsgInfo extends Message {

    /**
     * These are defaults for absent fields. The constructor never substitutes them, so an unset
     * sender or seq stays null rather than 0.
     */
    public static final Integer DEFAULT_SENDER = 0;
    public static final Integer DEFAULT_GROUP_ID = 0;
    public static final Long DEFAULT_MSG_ID = 0L;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final Long DEFAULT_SEQ = 0L;
    /**
     * 发送者id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer sender;
    /**
     * 群聊id
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer group_id;
    /**
     * 消息id
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long msg_id;
    /**
     * 消息时间戳
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long timestamp;
    /**
     * 序列号
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public final Long seq;
    /**
     * 消息体
     */
    @ProtoField(tag = 6)
    public final MsgBody msg_body;

    /**
     * The Integer and Long parameters are boxed types, so a plain int literal such as 5 cannot be
     * passed where a Long is expected; it must be written as 5L.
     */
    public MsgInfo(Integer sender, Integer group_id, Long msg_id, Long timestamp, Long seq, MsgBody msg_body) {
        this.sender = sender;
        this.group_id = group_id;
        this.msg_id = msg_id;
        this.timestamp = timestamp;
        this.seq = seq;
        this.msg_body = msg_body;
    }

    private MsgInfo(MsgInfo.Builder builder) {
        this(builder.sender, builder.group_id, builder.msg_id, builder.timestamp, builder.seq, builder.msg_body);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<MsgInfo> {

        public Integer sender;
        public Integer group_id;
        public Long msg_id;
        public Long timestamp;
        public Long seq;
        public MsgBody msg_body;

        public Builder() {

        }

        /**
         * The copy keeps a reference to the source's msg_body rather than a new body, and a null
         * message leaves every field null.
         */
        public Builder(MsgInfo message) {
            super(message);
            if (message != null) {
                this.sender = message.sender;
                this.group_id = message.group_id;
                this.msg_id = message.msg_id;
                this.timestamp = message.timestamp;
                this.seq = message.seq;
                this.msg_body = message.msg_body;
            }
        }

        public Builder sender(Integer sender) {
            this.sender = sender;
            return this;
        }

        public Builder group_id(Integer group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder msg_id(Long msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        public Builder msg_body(MsgBody msg_body) {
            this.msg_body = msg_body;
            return this;
        }

        public MsgInfo build() {
            return new MsgInfo(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof MsgInfo))
            return false;

        MsgInfo other = (MsgInfo) obj;
        // Fields compare in tag order and stop at the first mismatch. msg_body compares through
        // MsgBody.equals, so two envelopes are equal only if their whole bodies match.
        return equals(this.sender, other.sender)
                && equals(this.group_id, other.group_id)
                && equals(this.msg_id, other.msg_id)
                && equals(this.timestamp, other.timestamp)
                && equals(this.seq, other.seq)
                && equals(this.msg_body, other.msg_body);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Null fields add 0, and Long values hash as the XOR of their two 32-bit halves, so seq 5
        // contributes 5. With sender 1, group_id 2 and everything else null, the result is 39*37^4
        // = 73092279. A result of 0 cannot be told apart from an empty cache, so it is recomputed
        // on each call.
        if (i == 0) {
            i = (((((this.sender != null ? this.sender.hashCode() : 0)
                    * 37 + (this.group_id != null ? this.group_id.hashCode() : 0))
                    * 37 + (this.msg_id != null ? this.msg_id.hashCode() : 0))
                    * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0))
                    * 37 + (this.seq != null ? this.seq.hashCode() : 0))
                    * 37 + (this.msg_body != null ? this.msg_body.hashCode() : 0);
            this.hashCode = i;
        }
        return i;
    }

}
