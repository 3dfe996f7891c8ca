package fentario.mchatcore.ui.view.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.widget.MoLinkTextView;
import fentario.mchatcore.util.EmotionUtil;

/**
 * One comment row under a story in a story list, "name1: content" or "name1 @ name2: content".
 * Tapping a name views that user, tapping elsewhere replies (anchored at the row), and a long
 * press offers deletion when the viewer owns the story or the comment.
 */
public class StoryLocalCommentItem
{
	private StoryObject mStoryObject = null;
	private StoryCommentObject mStoryCommentObject = null;
	private StoryLocalCommentItemInterface mStoryLocalCommentItemInterface = null;

	private Context mContext = null;
	private View mConvertView = null;
	private MoLinkTextView mTextView = null;

	/** Name pressed last, drawn with the focused background until the gesture ends. */
	private enum TCurrentFocusStatus {EName1, EName2, ENone};
	private TCurrentFocusStatus mFocusStatus = TCurrentFocusStatus.ENone;

	/** Character ranges of the two names in the shown text; name2 is empty without a reply. */
	private int mName1End = 0;
	private int mName2Start = 0;
	private int mName2End = 0;

	public StoryLocalCommentItem(Context context, StoryObject storyObject, StoryCommentObject storyCommentObject,
			StoryLocalCommentItemInterface storyLocalCommentItemInterface)
	{
		mContext = context;
		mStoryObject = storyObject;
		mStoryCommentObject = storyCommentObject;
		mStoryLocalCommentItemInterface = storyLocalCommentItemInterface;
	}

	@SuppressLint("ClickableViewAccessibility")
	public View getView()
	{
		// A new view is inflated on every call; nothing is reused.
		mConvertView = CoreApp.Inflate(mContext, R.layout.item_story_comment);
		mTextView = (MoLinkTextView) mConvertView.findViewById(R.id.comment_content);
		if (Configs.IsRTL())
		{
			mTextView.setGravity(Gravity.RIGHT);
		}
		setData(TCurrentFocusStatus.ENone);

		mTextView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					setData(findName((TextView) v, event));
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					setData(TCurrentFocusStatus.ENone);
				}
				// Returning false lets the click and long-click listeners still run.
				return false;
			}
		});

		mTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The status is read before setData resets it.
				TCurrentFocusStatus status = mFocusStatus;
				setData(TCurrentFocusStatus.ENone);
				if (mStoryLocalCommentItemInterface == null)
				{
					return;
				}
				if (status == TCurrentFocusStatus.EName1)
				{
					mStoryLocalCommentItemInterface.viewUser1(mStoryCommentObject);
				}
				else if (status == TCurrentFocusStatus.EName2)
				{
					mStoryLocalCommentItemInterface.viewUser2(mStoryCommentObject);
				}
				else
				{
					mStoryLocalCommentItemInterface.doReply(mStoryCommentObject, mConvertView);
				}
			}
		});

		mTextView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				setData(TCurrentFocusStatus.ENone);
				int myId = Configs.GetUserId();
				boolean canDelete = (mStoryObject != null && mStoryObject.mUserId == myId)
						|| mStoryCommentObject.mUserId == myId;
				if (canDelete && mStoryLocalCommentItemInterface != null)
				{
					mStoryLocalCommentItemInterface.doDelete(mStoryCommentObject);
				}
				// Consuming the long click stops onClick from also firing.
				return true;
			}
		});
		return mConvertView;
	}

	/**
	 * Which name, if any, lies under the touch point.
	 */
	private TCurrentFocusStatus findName(TextView textView, MotionEvent event)
	{
		Layout layout = textView.getLayout();
		if (layout == null)
		{
			return TCurrentFocusStatus.ENone;
		}
		// Touch coordinates are moved into text-layout coordinates before the offset lookup.
		int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
		int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		if (off < mName1End)
		{
			return TCurrentFocusStatus.EName1;
		}
		if (off >= mName2Start && off < mName2End)
		{
			return TCurrentFocusStatus.EName2;
		}
		return TCurrentFocusStatus.ENone;
	}

	private void setData(TCurrentFocusStatus focusStatus)
	{
		mFocusStatus = focusStatus;
		String name1 = "" + ContactsManager.getIns().getDisplayName(mStoryCommentObject.mUserId, mStoryCommentObject.mName);
		String name2 = "";
		String comment;
		// A reply target exists only when its id is positive.
		if (mStoryCommentObject.mReplyToUserId > 0)
		{
			name2 = "" + ContactsManager.getIns().getDisplayName(mStoryCommentObject.mReplyToUserId, mStoryCommentObject.mReplyToName);
			comment = name1 + " @ " + name2 + ": " + mStoryCommentObject.mContent;
			mName2Start = name1.length() + 3;
		}
		else
		{
			comment = name1 + ": " + mStoryCommentObject.mContent;
			mName2Start = 0;
		}
		mName1End = name1.length();
		mName2End = mName2Start + name2.length();

		mTextView.setText(comment);
		Spannable spannable = EmotionUtil.ReplaceEmotion(mTextView.resetSpanText(), (int) (mTextView.getTextSize()));
		if (spannable == null)
		{
			spannable = new SpannableStringBuilder(comment);
		}
		setNameSpans(spannable, 0, mName1End, focusStatus == TCurrentFocusStatus.EName1);
		if (mName2End > mName2Start)
		{
			setNameSpans(spannable, mName2Start, mName2End, focusStatus == TCurrentFocusStatus.EName2);
		}
		mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	private void setNameSpans(Spannable spannable, int start, int end, boolean isFocused)
	{
		int titleColor = CoreApp.getInst().getResources().getColor(R.color.text_story_comment_title_color);
		int backgroundColor = CoreApp.getInst().getResources().getColor(isFocused ? R.color.bg_focused : R.color.no_color);
		spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(titleColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public interface StoryLocalCommentItemInterface
	{
		/** anchor is the comment row, for placing the reply input. */
		void doReply(StoryCommentObject storyCommentObject, View anchor);
		void doDelete(StoryCommentObject storyCommentObject);
		void viewUser1(StoryCommentObject storyCommentObject);
		void viewUser2(StoryCommentObject storyCommentObject);
	}
}
