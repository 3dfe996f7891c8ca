/*
 * Shows a list of strings in a PopupWindow anchored below a view and reports which row was tapped.
 * Items are appended to a list that the inner adapter reads by position, so a row's position in
 * that list is the number handed to the listener. A tap goes from the ListView to onItemClick,
 * which notifies the optional listener and then closes the window. The constructor builds the
 * window once; showAsDropDown and dismiss may then be called repeatedly on the same instance.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.R;

/**
 * Acts as the ListView's click listener itself, so item taps reach onItemClick before being
 * forwarded as a bare position.
 */
public class PopupMenu implements AdapterView.OnItemClickListener {

    /**
     * Backing data for PopAdapter; duplicates are kept and each entry gets its own row.
     */
    private ArrayList<String> mItemList = new ArrayList<>();
    private ListView mListView;
    private PopupWindow mPopupWindow;
    private OnItemClickListener mListener;
    private LayoutInflater mInflater;

    @SuppressLint("InflateParams")
    public PopupMenu(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view becomes the PopupWindow's content rather
        // than part of an existing hierarchy.
        View view = mInflater.inflate(R.layout.popup_menu, null);
        mListView = view.findViewById(R.id.list_view);
        mListView.setAdapter(new PopAdapter());
        mListView.setOnItemClickListener(this);
        // Width comes from a fixed dimension resource while height wraps the rows, so a longer
        // list makes a taller popup.
        mPopupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popup_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 is ARGB 0x00000000, so the window itself draws nothing and only the inflated
        // layout is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional, but the popup closes after every tap either way.
        if (mListener != null) {
            mListener.onItemClick(position);
        }
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Appends in array order after any existing items, so positions continue from the current
     * size.
     */
    public void addItems(String[] items) {
        for (String s : items)
            mItemList.add(s);
    }

    public void addItem(String item) {
        mItemList.add(item);
    }

    public void showAsDropDown(View view) {
        // Offsets the popup 10 px right and 10 px down from the anchor's lower-left corner.
        mPopupWindow.showAsDropDown(view, 10, 10);
        // Focus and outside-touch are set after the window is showing, which is why update() is
        // called to apply them to it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

    public void dismiss() {
        this.mPopupWindow.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Item ids equal positions, so the id passed to onItemClick matches the index in mItemList.
     */
    private final class PopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows already carry a ViewHolder tag; only a fresh row is inflated and has
            // its TextView looked up.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menu_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.groupItem = convertView.findViewById(R.id.menu_item_text);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Runs for new and recycled rows alike, so a reused row never keeps the text of its
            // previous position.
            viewHolder.groupItem.setText(mItemList.get(position));
            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
        }
    }
}
