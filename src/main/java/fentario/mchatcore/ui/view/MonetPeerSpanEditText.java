package fentario.mchatcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Field showing the picked contacts as name labels keyed by monet id, with the search keyword
 * typed after them.
 */
public class MonetPeerSpanEditText extends ItemSpanEditText {

    public MonetPeerSpanEditText(Context context) {
        super(context);
    }

    public MonetPeerSpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonetPeerSpanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addSpan(int monetId, String name) {
        addItemSpan(monetId, name, false);
    }

    public ArrayList<Integer> getMonetIdArray() {
        return getItemIdArray();
    }
}
