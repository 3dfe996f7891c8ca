/*
 * Immutable Wire protobuf message announcing a new session: session, topic and user IDs, creation
 * time, duration in seconds, and latitude and longitude under tags 1 to 7. Values go from the
 * Builder setters through build() and the private constructor into the final fields, or straight
 * through the public seven-argument constructor. Fields left unset stay null rather than taking
 * their defaults. equals and hashCode cover all seven fields in the same order, so two
 * notifications are equal only when every field matches.
 */
package com.fentario.proto.rchat_session_notify;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifySessionCreated extends Message {

    /**
     * These defaults are never assigned by this class; a null field means unset, and callers
     * choose the matching default.
     */
    public static final Long DEFAULT_SESSIONID = 0L;
    public static final Integer DEFAULT_TOPICID = 0;
    public static final Integer DEFAULT_USERID = 0;
    public static final Long DEFAULT_CREATIONTIME = 0L;
    public static final Integer DEFAULT_DURATIONINSECONDS = 0;
    public static final Double DEFAULT_LATITUDE = 0D;
    public static final Double DEFAULT_LONGITUDE = 0D;

    /**
     * ID of the session.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public final Long sessionId;

    /**
     * ID of the topic.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer topicId;

    /**
     * ID of the user.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer userId;

    /**
     * Creation time of the session.
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public final Long creationTime;

    /**
     * Duration of the session. (seconds)
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public final Integer durationInSeconds;

    /**
     * Latitude of the session.
     */
    @ProtoField(tag = 6, type = Datatype.DOUBLE)
    public final Double latitude;

    /**
     * Longitude of the session.
     */
    @ProtoField(tag = 7, type = Datatype.DOUBLE)
    public final Double longitude;

    public static final class Builder extends Message.Builder<NotifySessionCreated> {

        public Long sessionId;

        public Integer topicId;

        public Integer userId;

        public Long creationTime;

        public Integer durationInSeconds;

        public Double latitude;

        public Double longitude;

        public Builder() {
        }

        public Builder(NotifySessionCreated message) {
            super(message);
            // A null source message gives an empty builder; otherwise each field reference is
            // copied, and the boxed Long, Integer and Double values are immutable.
            if (message == null) return;
            this.sessionId = message.sessionId;
            this.topicId = message.topicId;
            this.userId = message.userId;
            this.creationTime = message.creationTime;
            this.durationInSeconds = message.durationInSeconds;
            this.latitude = message.latitude;
            this.longitude = message.longitude;
        }

        /**
         * ID of the session.
         */
        public Builder sessionId(Long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * ID of the topic.
         */
        public Builder topicId(Integer topicId) {
            this.topicId = topicId;
            return this;
        }

        /**
         * ID of the user.
         */
        public Builder userId(Integer userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Creation time of the session.
         */
        public Builder creationTime(Long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        /**
         * Duration of the session. (seconds)
         */
        public Builder durationInSeconds(Integer durationInSeconds) {
            this.durationInSeconds = durationInSeconds;
            return this;
        }

        /**
         * Latitude of the session.
         */
        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Longitude of the session.
         */
        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        @Override
        public NotifySessionCreated build() {
            return new NotifySessionCreated(this);
        }
    }

    public NotifySessionCreated(Long sessionId, Integer topicId, Integer userId, Long creationTime, Integer durationInSeconds, Double latitude, Double longitude) {
        this.sessionId = sessionId;
        this.topicId = topicId;
        this.userId = userId;
        this.creationTime = creationTime;
        this.durationInSeconds = durationInSeconds;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private NotifySessionCreated(Builder builder) {
        // Arguments are passed by position in tag order, so the public constructor's parameter
        // list and this call must change together.
        this(builder.sessionId, builder.topicId, builder.userId, builder.creationTime, builder.durationInSeconds, builder.latitude, builder.longitude);
        // The base class receives the builder only after every field is assigned.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NotifySessionCreated)) return false;
        NotifySessionCreated o = (NotifySessionCreated) obj;
        // Double.equals compares bit patterns, so 0.0 and -0.0 latitudes differ while NaN matches
        // NaN.
        return equals(sessionId, o.sessionId) 
                && equals(topicId, o.topicId) 
                && equals(userId, o.userId) 
                && equals(creationTime, o.creationTime) 
                && equals(durationInSeconds, o.durationInSeconds) 
                && equals(latitude, o.latitude) 
                && equals(longitude, o.longitude);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: with only sessionId set to 1, Long.hashCode gives 1, and six
            // multiplications by 37 give 37^6 = 2565726409, which wraps in int arithmetic to
            // -1729240887. Overflow like this is expected in hashing. A -0.0 coordinate adds a
            // nonzero term where 0.0 adds 0, which matches equals.
            result = sessionId != null ? sessionId.hashCode() : 0;
            result = result * 37 + (topicId != null ? topicId.hashCode() : 0);
            result = result * 37 + (userId != null ? userId.hashCode() : 0);
            result = result * 37 + (creationTime != null ? creationTime.hashCode() : 0);
            result = result * 37 + (durationInSeconds != null ? durationInSeconds.hashCode() : 0);
            result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
            result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
            // Caching in the inherited field skips the next computation unless the result was 0.
            hashCode = result;
        }
        return result;
    }
}
