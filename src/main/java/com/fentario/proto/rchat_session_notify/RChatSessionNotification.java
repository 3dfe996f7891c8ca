/*
 * Wire protobuf envelope that carries one session event as a nested message, either a
 * NotifySessionCreated under tag 1 or a NotifySessionEnded under tag 2. The kind of event is shown
 * only by which field is non-null. Nothing in this class requires exactly one to be set, so both
 * or neither can be present. Building, equality and hashing work through the nested messages.
 */
package com.fentario.proto.rchat_session_notify;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RChatSessionNotification extends Message {


    /**
     * Session is created.
     */
    @ProtoField(tag = 1)
    public final NotifySessionCreated notifySessionCreated;

    /**
     * Session is ended.
     */
    @ProtoField(tag = 2)
    public final NotifySessionEnded notifySessionEnded;

    public static final class Builder extends Message.Builder<RChatSessionNotification> {

        public NotifySessionCreated notifySessionCreated;

        public NotifySessionEnded notifySessionEnded;

        public Builder() {
        }

        public Builder(RChatSessionNotification message) {
            super(message);
            // A null source message gives an empty builder; otherwise both nested message
            // references are copied, and their fields are final.
            if (message == null) return;
            this.notifySessionCreated = message.notifySessionCreated;
            this.notifySessionEnded = message.notifySessionEnded;
        }

        /**
         * Session is created.
         */
        public Builder notifySessionCreated(NotifySessionCreated notifySessionCreated) {
            this.notifySessionCreated = notifySessionCreated;
            return this;
        }

        /**
         * Session is ended.
         */
        public Builder notifySessionEnded(NotifySessionEnded notifySessionEnded) {
            this.notifySessionEnded = notifySessionEnded;
            return this;
        }

        @Override
        public RChatSessionNotification build() {
            return new RChatSessionNotification(this);
        }
    }

    public RChatSessionNotification(NotifySessionCreated notifySessionCreated, NotifySessionEnded notifySessionEnded) {
        this.notifySessionCreated = notifySessionCreated;
        this.notifySessionEnded = notifySessionEnded;
    }

    private RChatSessionNotification(Builder builder) {
        // The nested messages are passed by position, so the order must match the public
        // constructor.
        this(builder.notifySessionCreated, builder.notifySessionEnded);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RChatSessionNotification)) return false;
        RChatSessionNotification o = (RChatSessionNotification) obj;
        // Nested messages are compared with their own equals, so two envelopes match when their
        // contents match, not only when they hold the same objects.
        return equals(notifySessionCreated, o.notifySessionCreated) 
                && equals(notifySessionEnded, o.notifySessionEnded);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each nested message caches its own hash, so this stays cheap. Example: with only an
            // ended notification whose hash is 2778, the result is 0*37+2778 = 2778.
            result = notifySessionCreated != null ? notifySessionCreated.hashCode() : 0;
            result = result * 37 + (notifySessionEnded != null ? notifySessionEnded.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
