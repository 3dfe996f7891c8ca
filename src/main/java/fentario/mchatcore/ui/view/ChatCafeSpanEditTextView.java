package fentario.mchatcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Field showing the chosen chat cafe interests as labels, with the search keyword typed after
 * them. A null interest is ignored.
 */
public class ChatCafeSpanEditTextView extends ItemSpanEditText {

    public ChatCafeSpanEditTextView(Context context) {
        super(context);
    }

    public ChatCafeSpanEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCafeSpanEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addSpan(Interest interest) {
        addSpan(interest, false);
    }

    /**
     * @param highlight draws the label inverted (white with a green outline), for interests shown
     *                  on a coloured background
     */
    public void addSpan(Interest interest, boolean highlight) {
        if (interest == null) {
            return;
        }
        addItemSpan(interest.mInterestId, interest.mInterestName, highlight);
    }

    public ArrayList<Integer> getInterestIdArray() {
        return getItemIdArray();
    }

    /**
     * One interest of the configured list; mIsSelect marks it as chosen in the tag lists.
     */
    public static class Interest {
        public int mInterestId;
        public String mInterestName;
        public boolean mIsSelect = false;

        public Interest(int interestId, String interestName) {
            mInterestId = interestId;
            mInterestName = interestName;
        }
    }
}
