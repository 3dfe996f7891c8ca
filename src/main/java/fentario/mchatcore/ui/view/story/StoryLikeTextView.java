/*
 * Shows a story's likes as one line of styled text: a like icon, then up to 30 comma-separated
 * liker names, then a "View all" link once that cap is reached. The add, addAll, remove and clear
 * methods change mStoryCommentObjectArray and call refreshContent(true). That rebuilds a list of
 * DataNode segments, joins their text, applies spans, and stores on each name or "View all" node
 * the ForegroundColorSpan that marks it. On ACTION_DOWN the touch listener finds the span under
 * the finger and marks the matching node focused. The click and long-click handlers then act on
 * that node, tell the listener, and clear the focus.
 */
package fentario.mchatcore.ui.view.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;

public class StoryLikeTextView extends LinearLayout {

    private final static String TAG = "Story_StoryLikeTextView";

    /**
     * Kinds of text segment; only EName and EViewAll get a marking span, so only they can take
     * focus.
     */
    public enum TDataNodeType {
        ELikeIcon,
        EName,
        EIntervalCode,
        EViewAll,
    }
    public enum TDataNodeFocusStatus {
        EFocus,
        ENotFocus,
    }

    /**
     * One run of the displayed text; the runs sit in display order, so each run starts at the
     * summed text length of the runs before it.
     */
    private class DataNode
    {
        public TDataNodeType mDataNodeType = TDataNodeType.ELikeIcon;
        public TDataNodeFocusStatus mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
        public String mContentText = "";
        public Object mData = null;
        /**
         * Compared by reference in onTouch to map a touched span back to its node; a new span is
         * made on every refresh, and it stays null for the icon and separators.
         */
        public ForegroundColorSpan mSignForegroundColorSpan = null;

        public DataNode(TDataNodeType vDataNodeType, String vContentText, Object vData) {
            mDataNodeType = vDataNodeType;
            mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
            mContentText = vContentText;
            mData = vData;
            mSignForegroundColorSpan = null;
        }
    }

    private TextView mContentTextView = null;
    /**
     * Segments in display order; cleared and rebuilt only when refreshContent gets true, while
     * focus changes reuse the same nodes.
     */
    private ArrayList<DataNode> mDataNodeArray = new ArrayList<>();

    private OnStoryLikeTextViewListener mOnStoryLikeTextViewListener = null;
    /**
     * Source data; only the first 30 entries are shown.
     */
    private ArrayList<StoryCommentObject> mStoryCommentObjectArray = new ArrayList<>();

    public StoryLikeTextView(Context context) {
        super(context);
        initUI(context);
    }

    public StoryLikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /**
     * Inflates the layout into this LinearLayout, right-aligns the text in right-to-left setups,
     * and routes all input on the inner TextView to the listeners below.
     */
    private void initUI(Context context) {
        View v = CoreApp.Inflate(context, R.layout.story_like_textview);
        this.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mContentTextView = findViewById(R.id.content_textview);
        if(Configs.IsRTL()) {
            mContentTextView.setGravity(Gravity.RIGHT);
        }
        mContentTextView.setOnTouchListener(mOnTouchListener);
        mContentTextView.setOnClickListener(mOnClickListener);
        mContentTextView.setOnLongClickListener(mOnLongClickListener);
    }

    /**
     * Turns the touch point into a character offset: take off the total padding, add the scroll,
     * find the line for y, then the offset in that line for x. Spans covering that offset give the
     * touched segment.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final TextView widget = (TextView) v;
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ForegroundColorSpan[] link = ((Spannable) widget.getText()).getSpans(off, off, ForegroundColorSpan.class);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the first span found is compared; a span that matches no node, such as the
                // one over the icon's hidden word, leaves every node unfocused.
                if (link.length > 0) {
                    for (DataNode data_node : mDataNodeArray) {
                        if(data_node.mSignForegroundColorSpan == link[0]) {
                            data_node.mDataNodeFocusStatus = TDataNodeFocusStatus.EFocus;
                        } else {
                            data_node.mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
                        }
                    }
                    // Redraw without rebuilding nodes so that only the background highlight
                    // changes.
                    refreshContent(false);
                } else {
                    for (DataNode data_node : mDataNodeArray) {
                        data_node.mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
                    }
                    refreshContent(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                for (DataNode data_node : mDataNodeArray) {
                    data_node.mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
                }
                refreshContent(false);
            }
            // Not consuming the event lets the TextView go on to its own click and long-click
            // handling, which calls the listeners below.
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickContent();
        }
    };
    /**
     * A long press does the same as a tap; returning true consumes it so no tap follows.
     */
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onClickContent();
            return true;
        }
    };

    /**
     * onClick receives the liker's comment object, viewAllLike is called for the "View all" link,
     * and focusItem(false) is sent after every tap or long press.
     */
    public interface OnStoryLikeTextViewListener {
        void onClick(StoryCommentObject vStoryCommentObject);

        void focusItem(boolean vItemFocus);

        void viewAllLike();
    }

    public void setListener(OnStoryLikeTextViewListener vOnStoryLikeTextViewListener) {
        mOnStoryLikeTextViewListener = vOnStoryLikeTextViewListener;
    }

    public void clear() {
        mStoryCommentObjectArray.clear();
        refreshContent(true);
    }

    public void addAll(ArrayList<StoryCommentObject> vStoryCommentObjectArray) {
        mStoryCommentObjectArray.addAll(vStoryCommentObjectArray);
        refreshContent(true);
    }

    /**
     * ArrayList.add throws if vPosition is below 0 or above the current size.
     */
    public void add(int vPosition, StoryCommentObject vStoryCommentObject) {
        mStoryCommentObjectArray.add(vPosition, vStoryCommentObject);
        refreshContent(true);
    }

    /**
     * Removes only the first entry whose mUserId matches by ==. The break after removal is needed,
     * because going on with the for-each after changing the list would throw
     * ConcurrentModificationException. The text is rebuilt even when nothing matched.
     */
    public void remove(StoryCommentObject vStoryCommentObject) {
        for (StoryCommentObject being_object : mStoryCommentObjectArray) {
            if(being_object.mUserId == vStoryCommentObject.mUserId) {
                mStoryCommentObjectArray.remove(being_object);
                break;
            }
        }
        refreshContent(true);
    }

    /**
     * Acts only on the first focused node; icon and separator nodes never take focus, so only the
     * two cases below can run.
     */
    private void onClickContent() {

        for (DataNode data_node : mDataNodeArray) {
            if(data_node.mDataNodeFocusStatus == TDataNodeFocusStatus.EFocus) {
                switch(data_node.mDataNodeType)
                {
                    case EName: {
                        if (mOnStoryLikeTextViewListener != null) {
                            if(data_node.mData != null && data_node.mData instanceof StoryCommentObject) {
                                mOnStoryLikeTextViewListener.onClick((StoryCommentObject) data_node.mData);
                            }
                        }
                        break;
                    }
                    case EViewAll:
                        if (mOnStoryLikeTextViewListener != null) {
                            mOnStoryLikeTextViewListener.viewAllLike();
                        }
                        break;
                }
                break;
            }
        }

        // Focus is always cleared and the highlight removed, whether or not a node was focused.
        for (DataNode data_node : mDataNodeArray) {
            data_node.mDataNodeFocusStatus = TDataNodeFocusStatus.ENotFocus;
        }
        refreshContent(false);

        if(mOnStoryLikeTextViewListener != null) {
            mOnStoryLikeTextViewListener.focusItem(false);
        }
    }

    /**
     * With vRefreshNodes true the segments are rebuilt from mStoryCommentObjectArray; with false
     * the existing nodes and their focus states are restyled. For example, two likers A and B give
     * [icon, A, ", ", B], and 31 likers give the icon, 30 names, 29 separators, one more separator
     * and "View all".
     */
    private void refreshContent(boolean vRefreshNodes)
    {
        if(vRefreshNodes) {
            mDataNodeArray.clear();

            if(mStoryCommentObjectArray.size() > 0) {
                // The icon node's text is "like icon " plus the translated word; the ELikeIcon
                // case below relies on this layout when it computes its ranges.
                DataNode data_node = new DataNode(TDataNodeType.ELikeIcon, String.format("like icon %s", TSLProxy.trans("Stories")), null);
                mDataNodeArray.add(data_node);
            }

            int max_like_size = 30;
            int show_size = 0;
            if (max_like_size < mStoryCommentObjectArray.size()) {
                show_size = max_like_size;
            } else {
                show_size = mStoryCommentObjectArray.size();
            }
            for (int i = 0; i < show_size; i++) {
                StoryCommentObject being_object = mStoryCommentObjectArray.get(i);
                // The shown name comes from ContactsManager, given the liker's user id and stored
                // name.
                String being_name = ContactsManager.getIns().getDisplayName(being_object.mUserId, being_object.mName);

                DataNode data_node1 = new DataNode(TDataNodeType.EName, being_name, being_object);
                mDataNodeArray.add(data_node1);

                // Separators go only between names, so no comma follows the last shown name.
                if(i < show_size - 1) {
                    DataNode data_node2 = new DataNode(TDataNodeType.EIntervalCode, ", ", null);
                    mDataNodeArray.add(data_node2);
                }
            }

            // Uses >=, so exactly 30 likers also get the "View all" link, though all of them are
            // already shown.
            if(show_size >= max_like_size) {
                DataNode data_node2 = new DataNode(TDataNodeType.EIntervalCode, ", ", null);
                mDataNodeArray.add(data_node2);

                final String ensure_string = TSLProxy.trans("View all");
                DataNode data_node3 = new DataNode(TDataNodeType.EViewAll, ensure_string, null);
                mDataNodeArray.add(data_node3);
            }
        }

        String content_string = "";
        for (DataNode data_node : mDataNodeArray) {
            content_string += data_node.mContentText;
        }

        // EmotionUtil may return null, and then the plain joined text is used. The span offsets
        // below come from the lengths of each node's mContentText.
        Spannable spannable = EmotionUtil.ReplaceEmotion(content_string, (int)mContentTextView.getTextSize());
        if(spannable == null) {
            spannable = new SpannableStringBuilder(content_string);
        }

        // Start offset of the current node in the joined text; with a 17-character icon text, the
        // first name starts at 17.
        int current_count = 0;
        for (DataNode data_node : mDataNodeArray) {
            switch (data_node.mDataNodeType) {
                case EName: {
                    ForegroundColorSpan sign_foreground_color_span = new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_story_comment_title_color));
                    // Marks the name so onTouch can find this node; names are drawn bold in the
                    // comment title color.
                    spannable.setSpan(sign_foreground_color_span, current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The background is set on every refresh, either the focused color or
                    // no_color, so clearing focus and redrawing removes an earlier highlight.
                    if(data_node.mDataNodeFocusStatus == TDataNodeFocusStatus.EFocus) {
                        spannable.setSpan(new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.bg_focused)), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        spannable.setSpan(new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.no_color)), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    // Keeps the new span so the next touch can be matched to this node.
                    data_node.mSignForegroundColorSpan = sign_foreground_color_span;
                    break;
                }
                case EViewAll: {
                    ForegroundColorSpan sign_foreground_color_span = new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_story_comment_title_color));
                    spannable.setSpan(sign_foreground_color_span, current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if(data_node.mDataNodeFocusStatus == TDataNodeFocusStatus.EFocus) {
                        spannable.setSpan(new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.bg_focused)), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        spannable.setSpan(new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.no_color)), current_count, current_count + data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    data_node.mSignForegroundColorSpan = sign_foreground_color_span;
                    break;
                }
                // The ImageSpan covers the text length minus 1 minus the word length. With a
                // 7-character word, the text "like icon Stories" has length 17, so the image
                // covers offsets 0 to 9 and the space at 9 stays as a gap.
                case ELikeIcon: {
                    // The "like icon" text is drawn as the icon image; the trailing translated word is hidden
                    spannable.setSpan(new ImageSpan(CoreApp.getInst(), R.drawable.ic_likelist), current_count, current_count+data_node.mContentText.length()- 1 - TSLProxy.trans("Stories").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The icon node stays unmatchable for touches, even though a
                    // ForegroundColorSpan is set on its hidden word.
                    data_node.mSignForegroundColorSpan = null;
                    // Shrinks the trailing translated word to size 1 and gives it the no_color
                    // color; with the example above that is offsets 10 to 17.
                    spannable.setSpan(new AbsoluteSizeSpan(1), current_count + data_node.mContentText.length() - TSLProxy.trans("Stories").length(), current_count+data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan sign_foreground_color_span = new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.no_color));
                    spannable.setSpan(sign_foreground_color_span, current_count + data_node.mContentText.length() - TSLProxy.trans("Stories").length(), current_count+data_node.mContentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;}
            }

            // Moves to the next node's start; this must run for every node type, or every later
            // span would be placed wrongly.
            current_count += data_node.mContentText.length();
        }

        // BufferType.SPANNABLE keeps the text as a Spannable, which onTouch needs when it casts
        // getText() and reads its spans.
        mContentTextView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
