/*
 * Holds one row of a pinyin list: the wrapped item, whether it is an item or a section header, its
 * pinyin and the header letter derived from it, its index in the adapter list, a link to its
 * header node, and a checked flag used by selector adapters. setPinyin fixes the header key and
 * tags the pinyin with the language it was computed for, so isHasPinyin reports it only for that
 * same language.
 */
package fentario.mchatcore.ui.adapter.base;

import fentario.mchatcore.util.Util;

/**
 * Base Pinyin Adapter Node class.
 *
 * <p>
 * Override Needed:
 * <ul>
 	<li>comparePinYinNode</li>
 	<li>getPinYinSourceKey</li>
 </ul>
 */
public abstract class BasePinyinAdapterNode<T> {
    protected T mObjectData;
    protected TPinYinNodeType mType = TPinYinNodeType.ITEM;
    protected String mPinyinKey = "";
    private boolean mIsHasPinyin = false;
    private String mPinyinLanguage = "";
    private String mPinyin = "";
    private int mListPosition = -1;
    /**
     * For item nodes, the title node heading their group; title nodes point to themselves.
     */
    private BasePinyinAdapterNode<?> mPinyinSelectItemNode = null;
    private boolean isChecked;

    public BasePinyinAdapterNode(T object, boolean isCheck) {
        mObjectData = object;
        isChecked = isCheck;
    }
    public BasePinyinAdapterNode(T object) {
        this(object, false);
    }

    public enum TPinYinNodeType {
        ITEM(0), SECTION(1);

        private TPinYinNodeType(int nIntValue) {
            mIntValue = nIntValue;
        }

        public int getIntValue() {
            return mIntValue;
        }

        private int mIntValue = 0;

        /**
         * Maps a view-type int back to the enum; any unknown value falls back to ITEM, so it is
         * never pinned.
         */
        public static TPinYinNodeType parsePinYinNodeTypeInt(int nIntValue) {
            for (TPinYinNodeType type : TPinYinNodeType.values()) {
                if (nIntValue == type.getIntValue()) {
                    return type;
                }
            }
            return ITEM;
        }
    }

    public T getContent() {
        return mObjectData;
    }

    public void setChecked(boolean isSelect) {
        isChecked = isSelect;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Override needed
     */
    public abstract int comparePinYinNode(Object anotherObject);

    /**
     * Method to get pinyin source key.
     */
    public abstract String getPinYinSourceKey(Object object);

    /**
     * Set pinyin regard to this object node data.
     */
    public void setPinyin(String strPinyin, String localeLanguage) {
        // The key is the first character upper-cased, e.g. "zhang" gives "Z"; empty pinyin gives
        // "#".
        mPinyin = strPinyin;
        mIsHasPinyin = true;
        mPinyinLanguage = localeLanguage;
        mPinyinKey = "#";
        if (!Util.isNullOrEmpty(mPinyin)) {
            mPinyinKey = mPinyin.substring(0, 1).toUpperCase();
        }
    }

    public boolean isHasPinyin(String strCurrentLang) {
        // True only after setPinyin ran with the same language string as the one asked for; a null
        // stored language never matches.
        return mIsHasPinyin && mPinyinLanguage != null && mPinyinLanguage.equals(strCurrentLang);
    }

    /**
     * Get this node data related pinyin word.
     */
    public String getPinyin() {
        return mPinyin;
    }

    public String getPinyinKey() {
        return mPinyinKey;
    }

    @Override
    public String toString() {
        // Shows the source key text, such as a contact name, as resolved by the subclass.
        return getPinYinSourceKey(mObjectData);
    }

    public void setListPosition(int nListPosition) {
        mListPosition = nListPosition;
    }

    public int getListPosition() {
        return mListPosition;
    }

    public TPinYinNodeType getType() {
        return mType;
    }

    public void setPinyinSelectItemNode(BasePinyinAdapterNode<?> selectItemNode) {
        mPinyinSelectItemNode = selectItemNode;
    }

    private BasePinyinAdapterNode<?> getPinyinSelectItemNode() {
        return mPinyinSelectItemNode;
    }


}
