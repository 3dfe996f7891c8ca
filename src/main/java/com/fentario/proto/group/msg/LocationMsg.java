/*
 * Carries a shared location as an immutable Wire message of three strings: longitude, latitude and
 * a free-form address. Values are kept exactly as given, and the coordinates are never parsed.
 * They flow either straight through the public constructor or via the Builder's setters and build
 * into the private constructor, which then registers the builder with the base class.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 地理位置消息
 */
public final class LocationMsg extends Message {

    /**
     * These are listed in reverse of tag order. The constructor never applies them, so an unset
     * field stays null.
     */
    public static final String DEFAULT_ADDRESS = "";
    public static final String DEFAULT_LATITUDE = "";
    public static final String DEFAULT_LONGITUDE = "";
    /**
     * Longitude takes tag 1 and latitude takes tag 2, the reverse of the usual latitude-longitude
     * reading order, and the constructor follows the same order.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String longitude;
    /**
     * 纬度
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String latitude;
    /**
     * 地址信息
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String address;

    public LocationMsg(String longitude, String latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    private LocationMsg(LocationMsg.Builder builder) {
        this(builder.longitude, builder.latitude, builder.address);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<LocationMsg> {

        public String longitude;
        public String latitude;
        public String address;

        public Builder() {

        }

        public Builder(LocationMsg message) {
            super(message);
            if (message != null) {
                this.longitude = message.longitude;
                this.latitude = message.latitude;
                this.address = message.address;
            }
        }

        public Builder longitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public LocationMsg build() {
            return new LocationMsg(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof LocationMsg))
            return false;

        LocationMsg other = (LocationMsg) obj;
        // Coordinates compare as text, so longitude "1.0" and "1.00" make two locations unequal.
        return equals(this.longitude, other.longitude)
                && equals(this.latitude, other.latitude)
                && equals(this.address, other.address);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Every null field contributes 0. When all three fields are null or empty strings the
        // result is 0, which looks like an empty cache, so it is recomputed on every call.
        if (i == 0) {
            i = ((this.longitude != null ? this.longitude.hashCode() : 0)
                    * 37 + (this.latitude != null ? this.latitude.hashCode() : 0))
                    * 37 + (this.address != null ? this.address.hashCode() : 0);
            this.hashCode = i;
        }
        return i;
    }

}
