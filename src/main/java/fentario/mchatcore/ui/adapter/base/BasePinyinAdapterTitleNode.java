/*
 * Section header row: it has no content, the SECTION type, the group's key as its text and itself
 * as its header link, and it always compares as equal with an empty source key.
 */
package fentario.mchatcore.ui.adapter.base;

public class BasePinyinAdapterTitleNode extends BasePinyinAdapterNode<String> {
    public BasePinyinAdapterTitleNode(String strKey) {
        super(null);
        mType = TPinYinNodeType.SECTION;
        mPinyinKey = strKey;
        setPinyinSelectItemNode(this);
    }

    @Override
    public int comparePinYinNode(Object anotherObject) {
        return 0;
    }

    @Override
    public String getPinYinSourceKey(Object object) {
        return "";
    }
}
