/*
 * Byte tags for stored contact fields, with a reverse lookup. parseByte scans values() in
 * declaration order and returns TAG_UN_KNOW for any byte not listed, such as 3. The PIN, birthday
 * and online status tags use bytes 24, 25 and 28, the same as the matching push tags.
 */
package fentario.mchatcore.model.contact;

public enum TMonetPeerDBTag {
    TAG_UN_KNOW((byte) 0x7F),

    TAG_DB_PROFILE_COVER((byte) 0x02),
    TAG_DB_LAST_CHAT_TIME((byte) 0x04),

    TAG_PIN((byte) 24),
    TAG_BIRTHDAY((byte) 25),
    TAG_ONLINE_STATUS((byte) 28),

    TAG_LAST_LOGIN_TIME((byte) 80),
    TAG_FRIEND_SHIP((byte) 81),
    TAG_TS((byte) 82),
    TAG_CAPS((byte) 83),
    TAG_MEMBERSHIP((byte) 84),
    TAG_JOIN_LOCAL_TIME((byte) 85),
    TAG_FRIEND_REQUEST_SETTING((byte) 86),
    TAG_IS_SEEN_AS_NEW_JOIN((byte) 87),
    TAG_IS_NEW_JOIN((byte) 88),
    TAG_OCCUPATION((byte) 89),
    TAG_INTERESTS((byte) 90);

    private byte mByteValue = 0;

    TMonetPeerDBTag(byte value) {
        this.mByteValue = value;
    }

    public byte getByteValue() {
        return mByteValue;
    }

    public static TMonetPeerDBTag parseByte(byte value) {
        TMonetPeerDBTag[] types = TMonetPeerDBTag.values();
        for (TMonetPeerDBTag type : types) {
            if (type.mByteValue == value) {
                return type;
            }
        }
        return TAG_UN_KNOW;
    }
}
