package fentario.mchatcore.model.sticker;

/**
 * The built-in emoji, in the order of the emoji resource arrays.
 */
public class EmojiSetObject extends EmotionSetBase<EmojiObject> {
    private static final long serialVersionUID = 5176030264913388105L;

    public EmojiSetObject() {
        super(TEmotionSetType.EEmoji);
    }
}
