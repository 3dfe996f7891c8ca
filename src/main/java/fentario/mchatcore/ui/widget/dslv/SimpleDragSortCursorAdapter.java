package fentario.mchatcore.ui.widget.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * SimpleCursorAdapter whose rows can be reordered and removed without touching the cursor: a list
 * of cursor positions says which cursor row each list row shows. drop and remove change that list;
 * a new cursor starts again in cursor order.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

    /** Cursor position shown at each list position. */
    private ArrayList<Integer> mListMapping = new ArrayList<Integer>();

    public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        resetMappings(c);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        resetMappings(newCursor);
        return old;
    }

    private void resetMappings(Cursor cursor) {
        // swapCursor can run before this class's fields are set up.
        if (mListMapping == null) {
            mListMapping = new ArrayList<Integer>();
        }
        mListMapping.clear();
        int count = cursor == null ? 0 : cursor.getCount();
        for (int i = 0; i < count; i++) {
            mListMapping.add(i);
        }
    }

    /**
     * Moves the row at list position from to list position to; the rows between shift by one.
     */
    public void drop(int from, int to) {
        if (from == to || from < 0 || from >= mListMapping.size() || to < 0 || to >= mListMapping.size()) {
            return;
        }
        int cursorPosition = mListMapping.remove(from);
        mListMapping.add(to, cursorPosition);
        notifyDataSetChanged();
    }

    /**
     * Hides the row at this list position.
     */
    public void remove(int which) {
        if (which < 0 || which >= mListMapping.size()) {
            return;
        }
        mListMapping.remove(which);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListMapping.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(mListMapping.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(mListMapping.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(mListMapping.get(position), convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(mListMapping.get(position), convertView, parent);
    }
}
