/*
 * Byte tags for the TLV tail of a pushed contact record, read by
 * MonetPeerBuild.doParseBytesReader. parseByte returns the first constant in declaration order
 * whose byte matches. Byte 15 is shared by three constants and always yields TAG_EMAIL, while
 * unlisted bytes such as 3 yield TAG_UN_KNOW.
 */
package fentario.mchatcore.model.contact;

public enum TMonetPeerPushTag {
    TAG_UN_KNOW((byte) 0x7F),
    TAG_LATITUDE((byte) 0),
    TAG_LONGITUDE((byte) 1),
    TAG_DISTANCE((byte) 2),

    TAG_PHONE_NUMBER((byte) 11),
    TAG_RAW_PHONE_NUMBER((byte) 12),
    TAG_CAPS((byte) 13),
    TAG_TIMESTAMP((byte) 14),
    TAG_EMAIL((byte) 15),
    TAG_PHOTO_COUNTER((byte) 15),
    TAG_FULL_AVATAR((byte) 15),
    TAG_PROFILE_COVER((byte) 23),
    TAG_PIN((byte) 24),
    TAG_BIRTHDAY((byte) 25),
    TAG_UNIVERSITY_ID((byte) 26),
    TAG_MARRIAGE_STATUS_ID((byte) 27),
    TAG_ONLINE_STATUS((byte) 28),
    TAG_CITY_ID((byte) 29),
    TAG_FRIEND_REQUEST_SETTING((byte) 30),
    TAG_MEMBERSHIP((byte) 31),
    TAG_OCCUPATION((byte) 32),
    TAG_INTERESTS((byte) 33)
    ;

    private byte mByteValue = 0;

    TMonetPeerPushTag(byte value) {
        this.mByteValue = value;
    }

    private byte getByteValue() {
        return mByteValue;
    }


    public static TMonetPeerPushTag parseByte(byte value) {
        TMonetPeerPushTag[] types = TMonetPeerPushTag.values();
        for (TMonetPeerPushTag type : types) {
            if (type.getByteValue() == value) {
                return type;
            }
        }
        return TAG_UN_KNOW;
    }

}
