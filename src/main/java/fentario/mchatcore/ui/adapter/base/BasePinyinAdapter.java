/*
 * Turns a list of items into a sectioned, alphabetical list for a pinned-section list view.
 * setData wraps each item in an anonymous node that delegates its source key and comparison back
 * to this adapter and sorts the nodes with PinyinComparator; addRealData then puts a title node
 * before each run of equal pinyin keys. The resulting mPinYinNodeArray is the single list behind
 * getCount, getItem and getView. Title nodes render as pinned section headers, and item nodes are
 * drawn by getItemView, which subclasses fill through getSubView.
 */
package fentario.mchatcore.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.util.Util;

/**
 * Base adapter to support Pinyin search for display data.
 *
 * Override needed:
 * <ul>
 	 <li>getSubView</li>
 </ul>
 */
public abstract class BasePinyinAdapter<T> extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    protected ArrayList<BasePinyinAdapterNode<?>> mPinYinNodeArray = new ArrayList<>();
    protected Context mContext = null;
    /**
     * Called from notifyDataSetChanged before the view is told to refresh.
     */
    private OnNotifyDataSetChanged mOnNotifyDataSetChanged = null;

    public BasePinyinAdapter(Context context) {
        mContext = context;
    }

    /**
     * Register real data to adapter.
     *
     * <p>
     * Sort to real data & create title keys of pinyin.
     */
    public void setData(List<T> listRealData) {
        BasePinyinAdapterNode<T>[] arrayNode = new BasePinyinAdapterNode[listRealData.size()];
        for (int i = 0; i < listRealData.size(); i++) {
            T obj = listRealData.get(i);
            // The anonymous subclass lets getPinYinSourceKey and comparePinYinNode be overridden
            // on the adapter rather than on each node type.
            arrayNode[i] = new BasePinyinAdapterNode<T>(obj) {
                @Override
                public String getPinYinSourceKey(Object obj) {
                    return BasePinyinAdapter.this.getPinYinSourceKey(obj);
                }

                @Override
                public int comparePinYinNode(Object another) {
                    Object object = getContent();
                    return BasePinyinAdapter.this.comparePinYinNode(object, another);
                }
            };
        }
        PinyinComparator comparator = new PinyinComparator();
        // An empty list skips both steps; a single node needs no sort but is still passed to the
        // comparator's getPinYinNodePinYin.
        if (arrayNode.length >= 1) {
            if (arrayNode.length == 1) {
                comparator.getPinYinNodePinYin(arrayNode[0]);
            } else {
                Arrays.sort(arrayNode, comparator);
            }
        }
        addRealData(arrayNode);
    }

    /**
     * Expects nodes already sorted so that equal pinyin keys are adjacent, since each change of
     * key starts a new title node. Example: keys A, A, B give title A at 0, items at 1 and 2,
     * title B at 3 and an item at 4. Every item is linked to its title, and list positions match
     * indexes in mPinYinNodeArray.
     */
    protected void addRealData(BasePinyinAdapterNode<T>[] arrayNode) {
        mPinYinNodeArray.clear();
        BasePinyinAdapterTitleNode lastHeadNode = null;
        int nIndex = 0;
        for (BasePinyinAdapterNode<T> pinYinNode : arrayNode) {
            // Clear last head if not same to current.
            if (lastHeadNode != null && !lastHeadNode.getPinyinKey().equals(pinYinNode.getPinyinKey())) {
                lastHeadNode = null;
            }
            // Add head node if need.
            if (lastHeadNode == null) {
                lastHeadNode = new BasePinyinAdapterTitleNode(pinYinNode.getPinyinKey());
                lastHeadNode.setListPosition(nIndex++);
                mPinYinNodeArray.add(lastHeadNode);
            }
            // Add object node.
            pinYinNode.setListPosition(nIndex++);
            pinYinNode.setPinyinSelectItemNode(lastHeadNode);
            mPinYinNodeArray.add(pinYinNode);
        }
    }

    /**
     * Text the pinyin is derived from, per known model type; any other object yields an empty
     * string.
     */
    protected String getPinYinSourceKey(Object obj) {
        if (obj instanceof MoContact) {
            MoContact contact = (MoContact) obj;
            return contact.getName();
        } else if (obj instanceof ChatSessionBase) {
            ChatSessionBase session = (ChatSessionBase) obj;
            return session.getName();
        } else if (obj instanceof AddressBookContact) {
            AddressBookContact contact = (AddressBookContact) obj;
            return contact.getName();
        } else if (obj instanceof CountryInfo) {
            CountryInfo country = (CountryInfo) obj;
            return country.getCountryName();
        }
        return "";
    }

    /**
     * For two MoContact tag lines or two AddressBookContact raw phone numbers, null counts as an
     * empty string and the order is plain lexicographic with empty values first: left "a" and
     * right "b" give -("b".compareTo("a")) = -1. Pairs of ChatSessionBase, pairs of CountryInfo
     * and mixed types always compare as equal.
     */
    protected int comparePinYinNode(Object oLeft, Object oRight) {
        if (oLeft instanceof MoContact && oRight instanceof MoContact) {
            MoContact leftContact = (MoContact) oLeft;
            MoContact rightContact = (MoContact) oRight;
            String strLeftTag = leftContact.getTagLine();
            String strRightTag = rightContact.getTagLine();
            if (Util.isNullOrEmpty(strRightTag) && Util.isNullOrEmpty(strLeftTag)) {
                return 0;
            } else if (!Util.isNullOrEmpty(strRightTag)) {
                return 0 - strRightTag.compareTo(strLeftTag == null ? "" : strLeftTag);
            } else if (!Util.isNullOrEmpty(strLeftTag)) {
                return strLeftTag.compareTo(strRightTag == null ? "" : strRightTag);
            } else {
                return 0;
            }
        } else if (oLeft instanceof ChatSessionBase && oRight instanceof ChatSessionBase) {
            return 0;
        } else if (oLeft instanceof AddressBookContact && oRight instanceof AddressBookContact) {
            AddressBookContact leftContact = (AddressBookContact) oLeft;
            AddressBookContact rightContact = (AddressBookContact) oRight;
            String strLeft = leftContact.getRawPhoneNumber();
            String strRight = rightContact.getRawPhoneNumber();
            if (Util.isNullOrEmpty(strRight) && Util.isNullOrEmpty(strLeft)) {
                return 0;
            } else if (!Util.isNullOrEmpty(strRight)) {
                return 0 - strRight.compareTo(strLeft == null ? "" : strLeft);
            } else if (!Util.isNullOrEmpty(strLeft)) {
                return strLeft.compareTo(strRight == null ? "" : strRight);
            } else {
                return 0;
            }
        } else if (oLeft instanceof CountryInfo && oRight instanceof CountryInfo) {

        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching getIntValue of ITEM (0) and SECTION (1), so recycled views are
        // only handed back to rows of the same kind.
        return BasePinyinAdapterNode.TPinYinNodeType.values().length;
    }

    /**
     * Returns an integer with corresponding view type that will be used by adapter to decide which
     * view should be recycled.
     *
     * @param position which view type to return
     * @return integer that represents a view type
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().getIntValue();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section header rows stay pinned at the top while scrolling.
        return BasePinyinAdapterNode.TPinYinNodeType.parsePinYinNodeTypeInt(viewType)
                == BasePinyinAdapterNode.TPinYinNodeType.SECTION;
    }

    @Override
    public int getCount() {
        return mPinYinNodeArray.size();
    }

    @Override
    public BasePinyinAdapterNode<?> getItem(int position) {
        // Out-of-range positions give null instead of throwing; getItemData and getNodeData pass
        // that null on.
        if (position >= 0 && position < mPinYinNodeArray.size()) {
            return mPinYinNodeArray.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the wrapped item; for a title row the content is null.
     */
    public T getItemData(int position) {
        BasePinyinAdapterNode node = getItem(position);
        if (node == null) {
            return null;
        }
        return (T) node.getContent();
    }

    /**
     * Collects the title nodes in display order; each carries its own list position.
     */
    public ArrayList<BasePinyinAdapterTitleNode> getShowKeyArray() {
        ArrayList<BasePinyinAdapterTitleNode> list = new ArrayList<>();
        for (BasePinyinAdapterNode<?> node : mPinYinNodeArray) {
            if (node instanceof BasePinyinAdapterTitleNode) {
                list.add((BasePinyinAdapterTitleNode) node);
            }
        }
        return list;
    }

    /**
     * Item nodes only, in display order, cast back to T, which holds for nodes built by setData.
     */
    protected ArrayList<BasePinyinAdapterNode<T>> getRealArray() {
        ArrayList<BasePinyinAdapterNode<T>> list = new ArrayList<>();
        for (BasePinyinAdapterNode<?> node : mPinYinNodeArray) {
            if (node instanceof BasePinyinAdapterTitleNode) {
                continue;
            }
            list.add((BasePinyinAdapterNode<T>) node);
        }
        return list;
    }

    /**
     * Counts item rows, that is, all rows minus the title rows.
     */
    public int getRealDataCounter() {
        int result = 0;
        for (BasePinyinAdapterNode<?> node : mPinYinNodeArray) {
            if (node instanceof BasePinyinAdapterTitleNode) {
                continue;
            }
            result++;
        }
        return result;
    }

    protected T getNodeData(int position) {
        BasePinyinAdapterNode node = getItem(position);
        // Unlike getItemData, this checks the type explicitly and returns null for section rows.
        if ((node == null) || (node.getType() != BasePinyinAdapterNode.TPinYinNodeType.ITEM)) {
            return null;
        }
        return (T) node.getContent();
    }

    private static class SectionViewHolder {
        TextView mTextView;
    }

    private static class ItemViewHolder {
        View mContentView;
        LinearLayout mLinearLayout = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasePinyinAdapterNode node = getItem(position);
        if (node.getType() == BasePinyinAdapterNode.TPinYinNodeType.SECTION) {
            // A recycled view is reused only if its tag is a SectionViewHolder; a view from an
            // item row is rebuilt instead.
            SectionViewHolder holder =
                    (convertView != null && convertView.getTag() instanceof SectionViewHolder)
                            ? (SectionViewHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = new LinearLayout(mContext);
                ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout) convertView).setBackgroundResource(0);
                // Configs.IsRTL picks the right-to-left header layout.
                View section =
                        CoreApp.Inflate(mContext, Configs.IsRTL() ? R.layout.item_pinyin_head_rtl
                                : R.layout.item_pinyin_head);
                ((LinearLayout) convertView).addView(section);

                holder = new SectionViewHolder();
                holder.mTextView = (TextView) section.findViewById(R.id.textview);
                convertView.setTag(holder);
            }
            holder.mTextView.setText(node.getPinyinKey());
        } else {
            ItemViewHolder holder =
                    (convertView != null && convertView.getTag() instanceof ItemViewHolder)
                            ? (ItemViewHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = new LinearLayout(mContext);
                ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout) convertView).setBackgroundResource(0);

                holder = new ItemViewHolder();
                holder.mLinearLayout = (LinearLayout) convertView;
                convertView.setTag(holder);
            }

            // The current content view is passed in for reuse; only when getItemView returns a
            // different view is the wrapper's child swapped, so unchanged rows avoid re-adding
            // views.
            View itemView = getItemView(position, holder.mContentView, parent, node);
            if (itemView != holder.mContentView) {
                holder.mContentView = itemView;
                holder.mLinearLayout.removeAllViews();
                holder.mLinearLayout.addView(itemView);
            }
        }

        return convertView;
    }

    public interface OnNotifyDataSetChanged {
        void onNotifyDataSetChanged(BasePinyinAdapter<?> adapter);
    }

    public void setOnNotifyDataSetChanged(OnNotifyDataSetChanged listener) {
        mOnNotifyDataSetChanged = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The listener runs before the view refresh and receives this adapter with its new data.
        if (mOnNotifyDataSetChanged != null) {
            mOnNotifyDataSetChanged.onNotifyDataSetChanged(this);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Default item rendering hands the raw item to getSubView; BasePinyinSelectorAdapter overrides
     * this to wrap it with a check box.
     */
    protected View getItemView(final int position, View contentView, ViewGroup parent,
                               BasePinyinAdapterNode<T> objectNode) {
        return getSubView(position, contentView, parent, objectNode.getContent());
    }

    protected abstract View getSubView(int position, View itemView, ViewGroup parent, T objectData);
}
