/*
 * Provides the comment bar for a story: a text box, an emoji toggle button, a send button and an
 * embedded EmojiInputPanelWidget. iniUI binds the bar to a story and to an optional comment being
 * replied to. It keeps any draft only when both targets are unchanged, and it sets the hint to
 * match. The emoji button switches between the soft keyboard and the emoji panel. The panel is
 * shown 200 ms after the keyboard is hidden, through a KTask posted back to handlerTask. Send
 * passes the trimmed text and the current targets to the OnSendComment callback.
 */
package fentario.mchatcore.ui.view.story;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StoryCommentInputWidget extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener
																	, View.OnLongClickListener, ITaskHandler {

	private static final String TAG = "CommentInputWidget";
	/**
	 * Message code for the delayed emoji-panel show. 8 << 10 is 8192.
	 */
	private static final int MSG_SHOW_EMOJI_TAB = 8 << 10;
	
	private LinearLayout mInputEditTextLinearLayout = null;
	private EditText mEditText = null;
	private ImageView mInputWayTransImageView = null;
	private EmojiInputPanelWidget mEmojiInputPanelWidget = null;

	private Context mContext = null;
	private Activity mActivity = null;
	private OnSendComment mOnSendComment = null;
	private StoryObject mStoryObject = null;
	/**
	 * Comment being replied to. Null means a top-level comment on mStoryObject.
	 */
	StoryCommentObject mReplyStoryCommentObject = null;

	/**
	 * Gets the text and targets when Send is tapped with non-blank text.
	 */
	public static interface OnSendComment {
		public void sendComment(String message, StoryObject storyObject, StoryCommentObject storyCommentObject);
	}

	public StoryCommentInputWidget(Context context) {
		super(context);
		initUI(context);
	}

	public StoryCommentInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	private void initUI(Context ctx) {
		mContext = ctx;
		// The views found below belong to this inflated layout, so the calls must come after
		// addView.
		View mInputPanelView = CoreApp.Inflate(mContext, R.layout.story_comment_input_widget);
		addView(mInputPanelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout mInputRelativeLayout = (RelativeLayout) findViewById(R.id.input_relativelayout);
		ImageView sendImageView = (ImageView) findViewById(R.id.inputBarSend);

		mInputEditTextLinearLayout = (LinearLayout) findViewById(R.id.inputBarInputLayout);
		mEditText = (EditText) findViewById(R.id.inputBarInputBox);
		mInputWayTransImageView = (ImageView) findViewById(R.id.inputBarSmeilyBtn);
		mEmojiInputPanelWidget = (EmojiInputPanelWidget) findViewById(R.id.emoji_input_panel_widget);
		
		if(Configs.IsRTL()){
			mEditText.setGravity(Gravity.RIGHT);
		}
		
		// Connects the emoji panel to this box so taps on emojis insert into it.
		mEmojiInputPanelWidget.setEditTextHandle(mEditText);
		
		mEditText.setHint(TSLProxy.trans("Your comment..."));
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnClickListener(this);
		mEditText.setOnLongClickListener(this);

		mInputWayTransImageView.setOnClickListener(this);

		sendImageView.setOnClickListener(this);
	}

	public void iniUI(Activity activity, OnSendComment onSendComment
			, StoryObject storyObject, StoryCommentObject storyCommentObject) {

		// A null story leaves the bar unchanged, including the activity and the callback.
		if(storyObject == null) {
			return;
		}

		boolean cleanText = false;
		// The draft is kept only when the story has the same activity id and the reply target
		// matches. Both must be null, or both set with the same user id. Going from a reply to
		// user 5 to a reply to user 7 on the same story clears the text. So does going from a
		// reply to a plain comment.
		if(mStoryObject == null || !(storyObject != null && storyObject.mActivityId.equals(mStoryObject.mActivityId) 
				&& ( ( mReplyStoryCommentObject == null && storyCommentObject == null )
						|| (mReplyStoryCommentObject != null && storyCommentObject != null && mReplyStoryCommentObject.mUserId == storyCommentObject.mUserId )))) {
			cleanText = true;
		}

		mActivity = activity;
		mOnSendComment = onSendComment;
		mStoryObject = storyObject;
		mReplyStoryCommentObject = storyCommentObject;

		if(cleanText) {
			mEditText.setText("");
		}

		if(mReplyStoryCommentObject != null) {
			String name = ContactsManager.getIns().getDisplayName(mReplyStoryCommentObject.mUserId, mReplyStoryCommentObject.mName);
			// The reply hint reads "@ " followed by the contact's display name.
			final String replyName = String.format("@ %s", name);
			mEditText.setHint(replyName);
		} else {
			mEditText.setHint(TSLProxy.trans("Your comment..."));
		}

	}

	/**
	 * Returns an empty string before any story is bound.
	 */
	public String getStoryActivityId() {
		if(mStoryObject == null) {
			return "";
		}
		return mStoryObject.mActivityId;
	}

	/**
	 * Returns true only when the panel was open and has just been closed.
	 */
	public boolean tryCloseEmojiPanel(){

		if(mEmojiInputPanelWidget.isShowing()){
			mEmojiInputPanelWidget.hide();
			mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
			return true;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v == mEditText){
			if (v.isEnabled()) {
				if(hasFocus){
					mInputEditTextLinearLayout.setBackgroundResource(R.drawable.bg_text_view_focus);
				}else{
					mInputEditTextLinearLayout.setBackgroundResource(R.drawable.bg_text_view_normal);
				}
			} else {
				mInputEditTextLinearLayout.setBackgroundResource(R.drawable.bg_text_view_disable);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(v.getId() == R.id.inputBarInputBox ){

			mEmojiInputPanelWidget.hide();
			mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
			setKeyboardVisible(true);
			
		}

		// Returning false leaves the long press unconsumed, so the EditText's own long-press
		// handling still runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == R.id.inputBarInputBox ){
			mEmojiInputPanelWidget.hide();
			mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
			setKeyboardVisible(true);
		}else if(id == R.id.inputBarSmeilyBtn){
			
			if(mEmojiInputPanelWidget.isShowing()){
				mEmojiInputPanelWidget.hide();
				mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
				setKeyboardVisible(true);
				// Switching from emoji back to the keyboard is what may trigger the one-time
				// privacy tip.
				tryShowCommentPrivacyTip();
			}else{
				mInputWayTransImageView.setImageResource(R.drawable.dj_ic_chat_keyboard);
				setKeyboardVisible(false);
				KTask task = new KTask(this, MSG_SHOW_EMOJI_TAB);
				// The 200 ms delay gives the keyboard time to close before the panel appears in
				// its place.
				task.PostToUI(null, 200L);
			}

		}else if(id == R.id.inputBarSend){
			// Text is trimmed, so input that is only whitespace is never sent. The box is not
			// cleared here.
			String inputText = mEditText.getText().toString().trim();
			if(!Util.isNullOrEmpty(inputText) && mOnSendComment != null) {
				mOnSendComment.sendComment(inputText, mStoryObject, mReplyStoryCommentObject);
			}
		}
	}
	
	public void tryShowCommentPrivacyTip() {
		// The flag is saved before the alert shows, so the tip appears at most once.
		boolean hasShowCommentPrivacyTip = SharedPreferencesFactory.getHasShowCommentPrivacyTip(CoreApp.getInst(),false);
		if(!hasShowCommentPrivacyTip) {
			SharedPreferencesFactory.setHasShowCommentPrivacyTip(CoreApp.getInst(), true);
			CoreApp.ShowAlert(mContext, null, TSLProxy.trans("Only your mutual friends can view your comments."), null, null);
		}
	}

	public void clearText() {
		// With a null story, iniUI returns at once, so this call changes nothing. Only the text
		// clearing on the next line takes effect.
		iniUI(mActivity, mOnSendComment, null, null);
		mEditText.setText("");
	}

	public void setKeyboardVisible(boolean open) {
		if (open) {
			Util.showSoftKeyboard(mActivity);
			
			mEmojiInputPanelWidget.hide();
			mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
		} else {
			// The keyboard is hidden two ways: by this view's window token and through the
			// activity.
			CoreApp.HideSIP(mEditText.getWindowToken());
			Util.hideSoftkeyboard(mActivity);
		}
	}

	public void hideEmojiPanel(){
		if(mEmojiInputPanelWidget.isShowing()){

			mEmojiInputPanelWidget.hide();
			mInputWayTransImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);

		}
	}

	public void setVisibilityWithKeyBoard(){
		setVisibility(View.VISIBLE);

		mEditText.requestFocus(); 
		setKeyboardVisible(true);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Hiding the bar also closes the emoji panel and the keyboard, so neither stays open over
		// a hidden bar.
		if(visibility == View.GONE || visibility==View.INVISIBLE) {
			hideEmojiPanel() ;
			setKeyboardVisible(false);
		}
		super.setVisibility(visibility);
	}

	@Override
	public void handlerTask(int iWhat, int iParam, int iExtParam, Object objParam) {
		// Runs on the UI thread after the 200 ms post from onClick and shows the emoji panel.
		if (iWhat == MSG_SHOW_EMOJI_TAB) {
			mEmojiInputPanelWidget.show();
		}
	}
}
