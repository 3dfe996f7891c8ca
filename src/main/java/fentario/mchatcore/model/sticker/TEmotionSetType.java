/*
 * Kinds of emotion set with integer codes; parseIntValue finds a code by linear search and returns
 * ESticker for any unknown code, such as 5.
 */
package fentario.mchatcore.model.sticker;

public enum TEmotionSetType {
    ESticker(0), EEmoji(1),ERecent(2);

    private int mIntValue = 0;

    TEmotionSetType(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static TEmotionSetType parseIntValue(int intValue) {
        for (TEmotionSetType item : TEmotionSetType.values()) {
            if (item.mIntValue == intValue)
                return item;
        }
        return ESticker;
    }

}
