/*
 * Holds story sync state: three string markers, an unread comment count and a cached-story flag.
 * It turns them into a ContentValues row. Getters are public, but the setters are package-private,
 * so only code in this package changes the values.
 */
package fentario.mchatcore.model.story;

import android.content.ContentValues;

import java.io.IOException;

public class StoryControllerData {
	private String mCurrentStoryReadIt = "";
	private String mCurrentStoryGetNewIt = "";
	private int mCurrentCommentsUnreadCount = 0;
	private String mCurrenCommentsGetNewIt = "";
	private boolean mIsHasCachedStorySuccess = false;
	
	
	public String getCurrentStoryReadIt() {
		return mCurrentStoryReadIt;
	}
	
	public String getCurrentStoryGetNewIt() {
		return mCurrentStoryGetNewIt;
	}
	
	public int getCurrentCommentsUnreadCount() {
		return mCurrentCommentsUnreadCount;
	}
	
	public String getCurrentCommentsGetNewIt() {
		return mCurrenCommentsGetNewIt;
	}
	
	public boolean getIsCachedLocalStory() {
		return mIsHasCachedStorySuccess;
	}
	
	void setCurrentStoryReadIt(String currentStoryReadIt) {
		mCurrentStoryReadIt = currentStoryReadIt;
	}
	
	void setCurrentStoryGetNewIt(String currentStoryGetNewIt) {
		mCurrentStoryGetNewIt = currentStoryGetNewIt;
	}
	
	void setCurrentCommentsUnreadCount(int currentCommentsUnreadCount) {
		mCurrentCommentsUnreadCount = currentCommentsUnreadCount;
	}
	
	void setCurrentCommentsGetNewIt(String currentCommentsGetNewIt) {
		mCurrenCommentsGetNewIt = currentCommentsGetNewIt;
	}
	
	void setIsCachedLocalStory(boolean isCachedLocalStory) {
		mIsHasCachedStorySuccess  = isCachedLocalStory;
	}
	
	public ContentValues toContentValues() throws IOException {
        ContentValues values = new ContentValues();
        values.put("story_readed_it", mCurrentStoryReadIt);
        values.put("story_get_new_it", mCurrentStoryGetNewIt);
        values.put("comments_unread_counter", mCurrentCommentsUnreadCount);
        values.put("comments_get_new_it", mCurrenCommentsGetNewIt);
        // The flag is stored as an int, true as 1 and false as 0, since the row keeps no boolean
        // here.
        values.put("has_cached_local_story", mIsHasCachedStorySuccess? 1 : 0);
        return values;
    }
}
