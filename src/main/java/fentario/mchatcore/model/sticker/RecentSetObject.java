package fentario.mchatcore.model.sticker;

/**
 * RecentSetObject is the most Recently used set.
 */
public class RecentSetObject extends EmotionSetBase<EmotionBase> {
    private static final long serialVersionUID = -7613958088829433611L;

    /**
     * Most recently used emotions, sticker and emoji mixed.
     */
    public RecentSetObject() {
        super(TEmotionSetType.ERecent);
    }

    public RecentSetObject copy() {
        return null;
    }
}
