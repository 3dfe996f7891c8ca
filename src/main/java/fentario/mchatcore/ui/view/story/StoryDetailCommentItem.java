/*
 * Builds one view for a story comment, shown as "name1: content" or, for a reply, "name1 @ name2:
 * content", with bold, coloured names and emotion spans. setData rebuilds the whole styled text
 * each time, giving a highlight background to the name chosen by a focus status, and stores the
 * two background spans and that status in a TextViewTag on the view. On touch-down the touch
 * listener finds which name's background span lies under the finger and re-renders with that name
 * highlighted. The click and long-click listeners then read the saved status, clear the highlight
 * and call the matching user, reply or long-press callback.
 */
package fentario.mchatcore.ui.view.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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
import fentario.mchatcore.ui.widget.MoLinkTextView;
import fentario.mchatcore.util.EmotionUtil;

public class StoryDetailCommentItem
{
	private static final String TAG = "Story_StoryDetailCommentItem";

   	StoryCommentObject mStoryCommentObject = null;
	
	StoryDetailCommentItemInterface mStoryDetailCommentItemInterface = null;
	
	View mConvertView = null;
	MoLinkTextView mTextView = null;
	Context mContext = null;
	
	/**
	 * EName1 marks the comment author's name as touched, EName2 the reply-to name, ENone neither.
	 */
	private enum TCurrentFocusStatus {EName1, EName2, ENone};
	
	public StoryDetailCommentItem(Context context,StoryCommentObject  storyCommentObject, StoryDetailCommentItemInterface storyDetailCommentItemInterface)
	{
		mContext = context;
		mStoryCommentObject = storyCommentObject;
		mStoryDetailCommentItemInterface = storyDetailCommentItemInterface;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public View getView()
	{
		// Inflates a new view on every call; nothing is reused between calls.
		mConvertView = CoreApp.Inflate(mContext, R.layout.item_story_comment);
		mTextView = (MoLinkTextView)mConvertView.findViewById(R.id.comment_content);
		if (Configs.IsRTL())
		{
			mTextView.setGravity(Gravity.RIGHT);
		}

        // First render with no highlight; it also sets the tag that all three listeners read, so
        // it must run before any touch arrives.
        setData(TCurrentFocusStatus.ENone);

		mTextView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				TextView textView = (TextView) v;
				TextViewTag textViewTag = (TextViewTag)textView.getTag();

		        int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns the touch point into text-layout coordinates by removing padding and
                // adding scroll, so getOffsetForHorizontal returns the character under the finger.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();
                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                Spannable spannable = (Spannable) textView.getText();
                // The first span found is compared by identity with the spans saved in the tag,
                // which works because setData stores the exact instances it applied.
                BackgroundColorSpan[] spans = spannable.getSpans(off,off,BackgroundColorSpan.class);
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                	// Re-rendering with a name focused also saves that status in the new tag,
                	// which is what the click that follows reads.
                	if(( spans.length > 0 && spans[0] == textViewTag.mBackgroundColorSpan1 ))
                	{                	
                		setData(TCurrentFocusStatus.EName1);
                	}else if((spans.length > 0 && spans[0] == textViewTag.mBackgroundColorSpan2))
                	{
                		setData(TCurrentFocusStatus.EName2);                		
                	}else
                	{
                		setData(TCurrentFocusStatus.ENone);
                		// A touch-down outside both names reports focusItem(true).
                		mStoryDetailCommentItemInterface.focusItem(true);
                	}
                }else if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE)
                {

                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                	   // Every cancel clears the highlight; only a cancel outside both names also
                	   // reports focusItem(false).
                	   if((spans.length > 0 && spans[0] == textViewTag.mBackgroundColorSpan1))
                	   {
                		    setData(TCurrentFocusStatus.ENone);
                	   }
                	   else if((spans.length > 0 && spans[0] == textViewTag.mBackgroundColorSpan2))
                       {
                    	    setData(TCurrentFocusStatus.ENone);
                       }
                	   else
                	   {
                		   setData(TCurrentFocusStatus.ENone);
                		   mStoryDetailCommentItemInterface.focusItem(false);
                	   }
                }
				// Returning false lets the TextView go on to its own click and long-click
				// detection.
				return false;
			}
		});
				
		mTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				TextView t = (TextView)view;
				// Read before setData below, which replaces the tag with one holding ENone;
				// reading it afterwards would lose the touched name.
				TextViewTag textViewTag = (TextViewTag)t.getTag();
				setData(TCurrentFocusStatus.ENone);
				if (mStoryDetailCommentItemInterface != null)
				{					
					mStoryDetailCommentItemInterface.focusItem(false);
				}
				if ( textViewTag.mTCurrentFocusStatus == TCurrentFocusStatus.EName1)
				{
					if (mStoryDetailCommentItemInterface != null)
					{
						mStoryDetailCommentItemInterface.viewUser1(mStoryCommentObject);
					}
				}else if(textViewTag.mTCurrentFocusStatus == TCurrentFocusStatus.EName2)
				{
					if (mStoryDetailCommentItemInterface != null)
					{
						mStoryDetailCommentItemInterface.viewUser2(mStoryCommentObject);
					}					
				}else{
					if (mStoryDetailCommentItemInterface != null)
					{
						mStoryDetailCommentItemInterface.doReply(mStoryCommentObject);
					}					
				}
			}
		});
		// Mirrors onClick except that a press outside the names calls OnLongClickListener;
		// returning true consumes the event so no click follows the long press.
		mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                TextView t = (TextView)arg0;
                TextViewTag textViewTag = (TextViewTag)t.getTag();
                setData(TCurrentFocusStatus.ENone);
                if (mStoryDetailCommentItemInterface != null)
                {                   
                    mStoryDetailCommentItemInterface.focusItem(false);
                }
                if ( textViewTag.mTCurrentFocusStatus == TCurrentFocusStatus.EName1)
                {
                    if (mStoryDetailCommentItemInterface != null)
                    {
                        mStoryDetailCommentItemInterface.viewUser1(mStoryCommentObject);
                    }
                }else if(textViewTag.mTCurrentFocusStatus == TCurrentFocusStatus.EName2)
                {
                    if (mStoryDetailCommentItemInterface != null)
                    {
                        mStoryDetailCommentItemInterface.viewUser2(mStoryCommentObject);
                    }                   
                }else{
                    if (mStoryDetailCommentItemInterface != null)
                    {
                    	mStoryDetailCommentItemInterface.OnLongClickListener();
                    }                   
                }
                return true;
            }
        }) ;
		return mConvertView;
	}
	
	private void setData(TCurrentFocusStatus tcurrentFocusStatus)
	{
		// Concatenating with "" always yields a String; a null display name becomes the text
		// "null".
		String name1 = "" + ContactsManager.getIns().getDisplayName(mStoryCommentObject.mUserId,mStoryCommentObject.mName);
		String name2 = "";
		String comment = "";
		
		boolean haveReplyTo = false;
		// Only an id above zero counts as a reply target; zero or a negative id renders the plain
		// form.
		if( mStoryCommentObject.mReplyToUserId > 0)
		{
			haveReplyTo = true;		
			name2 = "" + ContactsManager.getIns().getDisplayName(mStoryCommentObject.mReplyToUserId, mStoryCommentObject.mReplyToName) ;
		}
		if(haveReplyTo)
		{
		    comment = name1 + " @ " + name2 + ": " +  mStoryCommentObject.mContent;
		}else{
		    comment = name1 + ": " +  mStoryCommentObject.mContent;
		}

		// The plain text goes in first so the emotion pass works from the view's current text; if
		// it returns null, a plain builder without emotion spans is used.
		mTextView.setText(comment);
		Spannable spannable = EmotionUtil.ReplaceEmotion(mTextView.resetSpanText(), (int)(mTextView.getTextSize()));
		if ( spannable == null)
		{
			spannable = new SpannableStringBuilder(comment);
		}
		// Two separate instances are needed because setting the same span object twice on one
		// Spannable moves it instead of copying it.
		ForegroundColorSpan titleSpan1 = new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_story_comment_title_color));
		ForegroundColorSpan titleSpan2 = new ForegroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.text_story_comment_title_color));

		BackgroundColorSpan backgroundColorSpan1 = null;
		
		// An unfocused name still gets a background span, in the no-colour colour, so the touch
		// listener always has span instances to recognise each name by.
		if( tcurrentFocusStatus == TCurrentFocusStatus.EName1)
		{
			backgroundColorSpan1 = new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.bg_focused));
		}else{
			backgroundColorSpan1 = new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.no_color));
		}
		

		// Covers name1's characters, offsets 0 up to name1.length().
		spannable.setSpan(backgroundColorSpan1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(titleSpan1, 0 , name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(0),0, "".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(1) ,0, "".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 if (!haveReplyTo) {
		    	   spannable.setSpan(new ForegroundColorSpan(0),name1.length()+2, name1.length()+2+"".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    	   spannable.setSpan(new AbsoluteSizeSpan(1) ,name1.length()+2, name1.length()+2+"".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    }else
	       {
		    	   spannable.setSpan(new ForegroundColorSpan(0),name1.length()+name2.length()+3, name1.length()+name2.length()+3+"".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    	   spannable.setSpan(new ForegroundColorSpan(0),name1.length()+1, name1.length()+1+"".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    	   spannable.setSpan(new AbsoluteSizeSpan(1) ,name1.length()+name2.length()+3, name1.length()+name2.length()+3+"".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    	   spannable.setSpan(new AbsoluteSizeSpan(1) ,name1.length()+1, name1.length()+1+"".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	       }
		BackgroundColorSpan backgroundColorSpan2 = null;
		if( tcurrentFocusStatus == TCurrentFocusStatus.EName2)
		{
			backgroundColorSpan2 = new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.bg_focused));
		}else{
			backgroundColorSpan2 = new BackgroundColorSpan(CoreApp.getInst().getResources().getColor(R.color.no_color));
		}	
		if (haveReplyTo) {

		    // name2 starts after name1 and " @ ", e.g. for "Ann @ Bo: hi" name1 has length 3, so
		    // name2 spans offsets 6 to 8.
		    spannable.setSpan(backgroundColorSpan2, name1.length() + 3, name1.length() + 3
		            + name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    spannable.setSpan(new StyleSpan(Typeface.BOLD), name1.length() + 3, name1.length() + 3
		            + name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    spannable.setSpan(titleSpan2, name1.length() + 3, name1.length() + 3 + name2.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// SPANNABLE buffer type makes getText() return a Spannable, which the touch listener casts
		// to.
		mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
		// A new tag on every render, holding exactly the background spans just applied and the
		// status they show.
		mTextView.setTag(new TextViewTag(backgroundColorSpan1, backgroundColorSpan2, tcurrentFocusStatus));
	}
	
	/**
	 * Per-view record linking the current render's background spans to the focus status they were
	 * drawn with.
	 */
	private static class TextViewTag{
		BackgroundColorSpan mBackgroundColorSpan1 = null;
		BackgroundColorSpan mBackgroundColorSpan2 = null;
		TCurrentFocusStatus mTCurrentFocusStatus = TCurrentFocusStatus.ENone ;
		public TextViewTag(BackgroundColorSpan backgroundColorSpan1,BackgroundColorSpan backgroundColorSpan2, TCurrentFocusStatus tCurrentFocusStatus )
		{
			mBackgroundColorSpan1 = backgroundColorSpan1;
			mBackgroundColorSpan2 = backgroundColorSpan2;
			mTCurrentFocusStatus = tCurrentFocusStatus;
		}
	}
	
	/**
	 * Callbacks from a comment view; focusItem gets true on a touch-down outside the names and
	 * false on click, long click or cancel.
	 */
	public interface StoryDetailCommentItemInterface
	{
		void viewUser1(StoryCommentObject storyCommentObject);	
		void viewUser2(StoryCommentObject storyCommentObject);  
	    void doReply(StoryCommentObject storyCommentObject);
		void focusItem(boolean isEvent);
		void OnLongClickListener();
	}
}
