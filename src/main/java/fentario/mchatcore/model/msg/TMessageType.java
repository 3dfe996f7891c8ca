/*
 * Gives each message kind a fixed integer code, from -1 for READ_REPORT up to 13, and maps a code
 * back to its constant; the codes are passed explicitly to the constructor, so reordering the
 * constants does not change them.
 */
package fentario.mchatcore.model.msg;

public enum TMessageType {
    READ_REPORT(-1),
    TEXT_MESSAGE(0),
    IMAGE_MESSAGE(1),
    STICKER_OLD_MSG(2),
    LOCATION_MSG(3),
    VOICE_MSG(4),
    YOUTUBE_MSG(5),

    SYSTEM_MSG(6),
    DEJA_SMILEY_MSG(7),

    VIDEO_MSG(8),
    GAME_WEB_MSG(9),
    NAME_CARD_MSG(10),
    STICKER_NEW_MSG(11),
    STICKER_SHARE_MSG(12),
    VIEW_MSG(13);
    
    private int mIntValue = 0;
    private TMessageType(int value){
        mIntValue = value;
    }
    
    public int getIntValue(){
        return mIntValue;
    }
    
    // unknown values fall back to TEXT_MESSAGE
    public static TMessageType parseInt(int value) {
            // Linear scan over the 15 constants; the codes are unique, so for example 8 always
            // returns VIDEO_MSG.
            for (TMessageType type : TMessageType.values()) {
                if (type.mIntValue == value)
                    return type;
            }
            return TEXT_MESSAGE;
    }
}
