/*
 * Adds multi-selection to BasePinyinAdapter: each item row is wrapped in a layout with a check
 * box, and the selection methods keep each node's checked flag and mListSelected in step.
 * Selection is capped by mMaxNum; when a new check would exceed it, selectTooMuch is called with
 * the cap and the row stays unchecked. Title rows have null content, so the position-based methods
 * leave them alone. Selection changes end in notifyDataSetChanged so the check boxes redraw.
 */
package fentario.mchatcore.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public abstract class BasePinyinSelectorAdapter<T> extends BasePinyinAdapter<T> {
    /**
     * Checked item nodes in the order they were checked; getSelectedItems returns their contents
     * in this order.
     */
    private ArrayList<BasePinyinAdapterNode<T>> mListSelected = new ArrayList<>();
    /**
     * Effectively unlimited until setOnSelectTooMuch or setSelectAll(boolean, int) sets a cap.
     */
    private int mMaxNum = Integer.MAX_VALUE;
    private OnSelectTooMuch mOnSelectTooMuch = null;

    public BasePinyinSelectorAdapter(Context context) {
        super(context);
    }

    public void setOnSelectTooMuch(int nMaxNum, OnSelectTooMuch listen) {
        mMaxNum = nMaxNum;
        mOnSelectTooMuch = listen;
    }

     private static class ViewHolder {
         LinearLayout mContainerLayout;
         CheckBox mCheckBox = null;
         View mChildView = null;
     }


     @Override
    protected View getItemView(int position, View convertView, ViewGroup parent,
            BasePinyinAdapterNode<T> node) {
        // Reuses the parent layout only when its tag is this ViewHolder; the RTL flag picks the
        // mirrored layout when inflating.
        ViewHolder holder =
                (convertView != null && convertView.getTag() instanceof ViewHolder)
                        ? (ViewHolder) convertView.getTag() : null;
        if (holder == null) {
            if (Configs.IsRTL()) {
                convertView = CoreApp.Inflate(mContext, R.layout.item_selector_item_parent_rtl);
            }  else {
                convertView = CoreApp.Inflate(mContext, R.layout.item_selector_item_parent);
            }
            holder = new ViewHolder();
            holder.mContainerLayout = (LinearLayout) convertView.findViewById(R.id.container_layout);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.li_seletor_check);
            convertView.setTag(holder);

        }
        // The box is set from the node's flag on every bind, because a recycled view may still
        // show another row's state.
        holder.mCheckBox.setChecked(node.isChecked());

        // Same reuse rule as the base class: the child is swapped into the container only when
        // getSubView returns a new view.
        View itemView = getSubView(position, holder.mChildView, parent, node.getContent());
        if (itemView != holder.mChildView) {
            holder.mChildView = itemView;
            holder.mContainerLayout.removeAllViews();
            holder.mContainerLayout.addView(holder.mChildView);
        }

        return convertView;
    }

    /**
     * Toggles the row and returns true only when it became checked. Example: with mMaxNum 3 and 3
     * rows selected, clicking an unchecked row calls selectTooMuch(3), leaves it unchecked and
     * returns false.
     */
    public boolean OnItemClick(int position) {
        BasePinyinAdapterNode node = getItem(position);
        Object object = node.getContent();
        boolean bCheckResult = false;
        if (object != null) {
            if (node.isChecked()) {
                node.setChecked(false);
                mListSelected.remove(node);
            } else {
                if (mListSelected.size() < mMaxNum) {
                    node.setChecked(true);
                    mListSelected.add(node);
                    bCheckResult = true;
                } else if(mOnSelectTooMuch != null) {
                    mOnSelectTooMuch.selectTooMuch(mMaxNum);
                }
            }

            this.notifyDataSetChanged();
        }
        return bCheckResult;
    }
    /**
     * Sets the row to the requested state instead of toggling; returns false only when checking is
     * blocked by the cap, and true otherwise, including for title rows and for requests that
     * change nothing.
     */
    public boolean OnItemSelect(int position, boolean isSelector) {
        BasePinyinAdapterNode node = getItem(position);
        Object object = node.getContent();
        if (object != null) {

            if (isSelector) {
                if(!node.isChecked()){
                    if (mListSelected.size() < mMaxNum) {
                        node.setChecked(true);
                        mListSelected.add(node);
                    } else {
                        if(mOnSelectTooMuch != null) {
                            mOnSelectTooMuch.selectTooMuch(mMaxNum);
                        }
                        return false;
                    }
                }
            } else {
                if (node.isChecked()) {
                    node.setChecked(false);
                    mListSelected.remove(node);
                }
            }

            this.notifyDataSetChanged();
        }
        return true;
    }
    /**
     * Finds the row whose content is the same object (==, not equals); returns false if no row
     * matches, if it is a title row, or if the cap blocks checking.
     */
    public boolean onItemDataSelect(T selectData, boolean isSelector) {
        int position=-1;
        for(int i=0; i<mPinYinNodeArray.size(); i++)
        {
            if(mPinYinNodeArray.get(i). getContent() == selectData)
            {
                position = i;
                break;
            }
        }
        if( position<0){
            return false;
        }
        BasePinyinAdapterNode node = getItem(position);
        Object object = node.getContent();
        if (object != null) {

            if (isSelector) {
                if(!node.isChecked()){
                    if (mListSelected.size() < mMaxNum) {
                        node.setChecked(true);
                        mListSelected.add(node);
                    } else {
                        if(mOnSelectTooMuch != null) {
                            mOnSelectTooMuch.selectTooMuch(mMaxNum);
                        }
                        return false;
                    }
                }
            } else {
                if (node.isChecked()) {
                    node.setChecked(false);
                    mListSelected.remove(node);
                }
            }

            this.notifyDataSetChanged();
            return true;
        }
        return false;

    }

    /**
     * Checks every item row not yet checked, without consulting mMaxNum; clearing unchecks all
     * item rows and empties mListSelected.
     */
    public void setSelectAll(boolean isSelectAll) {
        ArrayList<BasePinyinAdapterNode<T>> list = getRealArray();
        if (isSelectAll) {
            for (BasePinyinAdapterNode node : list) {
                if(!node.isChecked()){
                    node.setChecked(true);
                    mListSelected.add(node);
                }
            }
        } else {
            for (BasePinyinAdapterNode node : list) {
                if(node.isChecked()){
                    node.setChecked(false);
                }
            }
            mListSelected.clear();
        }

        this.notifyDataSetChanged();
    }
    /**
     * Also stores maxNum as the new cap for later selections. Checking stops once the selected
     * count reaches it, e.g. max 5 with 2 already selected checks at most 3 more rows, in display
     * order.
     */
    public void setSelectAll(boolean isSelectAll, int maxNum) {
        mMaxNum = maxNum;
        ArrayList<BasePinyinAdapterNode<T>> list = getRealArray();
        if (isSelectAll) {
            for (BasePinyinAdapterNode node : list) {
                if (mListSelected.size() >= mMaxNum) {
                    break;
                }
                if(!node.isChecked()){
                    node.setChecked(true);
                    mListSelected.add(node);
                }
            }
        } else {
            for (BasePinyinAdapterNode node : list) {
                if(node.isChecked()){
                    node.setChecked(false);
                }
            }
            mListSelected.clear();
        }

        this.notifyDataSetChanged();
    }

    public boolean isCheckAll() {
        ArrayList<BasePinyinAdapterNode<T>> list = getRealArray();
        // Compares counts only; an empty list never counts as all checked.
        return list.size()>0 && mListSelected.size() == list.size();
    }

    public ArrayList<T> getSelectedItems() {
        ArrayList<T> resultArray = new ArrayList<>();
        for(BasePinyinAdapterNode<T> node : mListSelected) {
            resultArray.add(node.getContent());
        }
        return resultArray;
    }
}
