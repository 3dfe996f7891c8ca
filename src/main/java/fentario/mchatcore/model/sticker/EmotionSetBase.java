package fentario.mchatcore.model.sticker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an ordered list of emotions together with the set type fixed at construction, and passes
 * list operations straight through to an ArrayList.
 */
public abstract class EmotionSetBase<T extends EmotionBase> implements Serializable {
    private static final long serialVersionUID = -4870725483289072523L;
    private ArrayList<T> mEmotionArray;
    private TEmotionSetType mEmotionSetType;

    protected EmotionSetBase(TEmotionSetType type) {
        mEmotionArray = new ArrayList<T>();
        mEmotionSetType = TEmotionSetType.ESticker;
        mEmotionSetType = type;
    }

    /**
     * Returns the live list, so changes the caller makes show up in the set.
     */
    public ArrayList<T> getDataList() {
        return mEmotionArray;
    }

    public int size() {
        return mEmotionArray.size();
    }

    public void add(T emotionBase) {
        mEmotionArray.add(emotionBase);
    }

    public T get(int index) {
        return mEmotionArray.get(index);
    }

    public T remove(int index) {
        return mEmotionArray.remove(index);
    }

    /**
     * Matching uses the element's equals, so for EmojiObject the first emoji with the same Unicode
     * string is removed.
     */
    public boolean remove(T emotionBase) {
        return mEmotionArray.remove(emotionBase);
    }

    public boolean addAll(ArrayList<T> emotionList) {
        return mEmotionArray.addAll(emotionList);
    }

    public void clear() {
        mEmotionArray.clear();
    }

    /**
     * Throws IndexOutOfBoundsException when index is below 0 or above size().
     */
    public void add(int index, T emotionBase) {
        mEmotionArray.add(index, emotionBase);
    }

    public boolean contains(T emotionBase) {
        return mEmotionArray.contains(emotionBase);
    }

    //**********************************************Private Method**************************************************//
    private TEmotionSetType getSetType() {
        return mEmotionSetType;
    }
}
