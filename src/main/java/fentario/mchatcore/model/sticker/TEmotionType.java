/*
 * Emotion kinds with integer codes 0 and 1; parseIntValue searches the values and returns ESticker
 * for any other code, such as 7.
 */
package fentario.mchatcore.model.sticker;

public enum TEmotionType {
    ESticker(0), EEmoji(1);

    private int mIntValue = 0;

    TEmotionType(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
    public static TEmotionType parseIntValue(int intValue) {
        for (TEmotionType item : TEmotionType.values()) {
            if (item.mIntValue == intValue)
                return item;
        }
        return ESticker;
    }

}
