/*
 * Maps each field kept for a public group to the one-byte tag that marks it inside a stored TLV
 * record, and maps a tag byte back to its constant.
 */
package fentario.mchatcore.model.publicgroup;

public enum TPublicGroupDBTag {
    TAG_DB_UNKNOW((byte) 0x7F)
    , TAG_DB_PIN((byte) 0x01)
    , TAG_DB_NAME((byte) 0x02)
    , TAG_DB_DESC((byte) 0x03)
    , TAG_DB_ICON((byte) 0x04)
    , TAG_DB_MAX_MEMBER_NUM((byte) 0x05)
    , TAG_DB_CURRENT_MEMBER_NUM((byte) 0x06)
    , TAG_DB_CREATE_TIME((byte) 0x07)
    , TAG_DB_SEQ((byte) 0x08)
    , TAG_DB_MY_ROLE_IN_THIS_GROUP((byte) 0x09)
    , TAG_DB_GROUP_OWNER_ID((byte) 0x0A)
    , TAG_DB_GROUP_TOPIC_ID((byte) 0x0B)
    , TAG_DB_MEMBER_FLAG((byte) 0x0C)
    , TAG_DB_MULTI_MSG_TIP((byte) 0x0D)
    , TAG_DB_GALLERY_DATA((byte) 0x0E)//Public Group Gallery
    ;
    private byte mByteValue = (byte) 0x7F;

    TPublicGroupDBTag(byte tag) {
        this.mByteValue = tag;
    }

    public byte getByteValue() {
        return mByteValue;
    }

    /**
     * Searches all constants in order; a byte with no match, such as 0x20, yields TAG_DB_UNKNOW,
     * whose own value is 0x7F.
     */
    public static TPublicGroupDBTag parseByte(byte b) {
        for (TPublicGroupDBTag tag : TPublicGroupDBTag.values()) {
            if (tag.getByteValue() == b) {
                return tag;
            }
        }
        return TAG_DB_UNKNOW;
    }
}
