/*
 * Immutable Wire protobuf message reporting that a session ended, with the session ID, an integer
 * reason code and a user ID under tags 1 to 3. Fields are filled through the Builder and the
 * private constructor, or through the public three-argument constructor. Unset fields stay null,
 * and all three take part in equals and in a cached hashCode in the same order.
 */
package com.fentario.proto.rchat_session_notify;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifySessionEnded extends Message {

    public static final Long DEFAULT_SESSIONID = 0L;
    /**
     * reason is a plain integer with 0 as its default; no enum in this class restricts its range.
     */
    public static final Integer DEFAULT_REASON = 0;
    public static final Integer DEFAULT_USERID = 0;

    /**
     * ID of the session.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public final Long sessionId;

    /**
     * Reason of session ended.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer reason;

    /**
     * ID of the user.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer userId;

    public static final class Builder extends Message.Builder<NotifySessionEnded> {

        public Long sessionId;

        public Integer reason;

        public Integer userId;

        public Builder() {
        }

        public Builder(NotifySessionEnded message) {
            super(message);
            // A null source message gives an empty builder; otherwise the three immutable boxed
            // values are copied by reference.
            if (message == null) return;
            this.sessionId = message.sessionId;
            this.reason = message.reason;
            this.userId = message.userId;
        }

        /**
         * ID of the session.
         */
        public Builder sessionId(Long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Reason of session ended.
         */
        public Builder reason(Integer reason) {
            this.reason = reason;
            return this;
        }

        /**
         * ID of the user.
         */
        public Builder userId(Integer userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public NotifySessionEnded build() {
            return new NotifySessionEnded(this);
        }
    }

    public NotifySessionEnded(Long sessionId, Integer reason, Integer userId) {
        this.sessionId = sessionId;
        this.reason = reason;
        this.userId = userId;
    }

    private NotifySessionEnded(Builder builder) {
        // Fields are passed by position, so the order must stay in step with the public
        // constructor.
        this(builder.sessionId, builder.reason, builder.userId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NotifySessionEnded)) return false;
        NotifySessionEnded o = (NotifySessionEnded) obj;
        // Uses Message's null-safe equals, so matching unset fields count as equal.
        return equals(sessionId, o.sessionId) 
                && equals(reason, o.reason) 
                && equals(userId, o.userId);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: sessionId 2, reason 1 and userId 3 give 2, then 2*37+1 = 75, then 75*37+3 =
            // 2778, which is cached. When all fields are null the result is 0 and is recomputed on
            // each call.
            result = sessionId != null ? sessionId.hashCode() : 0;
            result = result * 37 + (reason != null ? reason.hashCode() : 0);
            result = result * 37 + (userId != null ? userId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
