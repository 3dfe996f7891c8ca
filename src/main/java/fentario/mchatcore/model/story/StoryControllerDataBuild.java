/*
 * Collects partial updates to a story controller's state and applies only the fields that were
 * explicitly set onto an existing StoryControllerData. Each setter writes into a private
 * StoryControllerData and ORs its own bit into mBuildOption; megerTo then tests each bit and
 * copies that field onto the caller's object only when it differs, reporting whether anything
 * changed. Instances come from either constructor or a database cursor row, and clear() marks
 * every field as set to an empty or zero value.
 */
package fentario.mchatcore.model.story;

import android.database.Cursor;

import fentario.mchatcore.util.Util;

public class StoryControllerDataBuild {
    /**
     * One bit per field, each a distinct power of two so they combine and test independently; for
     * example, setting read-it and the unread count gives 1 | 4 = 5.
     */
    private static final long OPT_SET_CURRENT_COMMENTS_GET_NEW_IT = 8L;
    private static final long OPT_SET_CURRENT_COMMENTS_UNREAD_COUNT = 4L;
    private static final long OPT_SET_CURRENT_STORY_GET_NEW_IT = 2L;
    private static final long OPT_SET_CURRENT_STORY_READ_IT = 1L;
    private static final long OPT_SET_IS_HAS_CACHED_STORY_SUCCESS = 16L;
    /**
     * Records which setters have been called; megerTo skips any field whose bit is absent.
     */
    private long mBuildOption = 0;
    private StoryControllerData mTarget = new StoryControllerData();

    public StoryControllerDataBuild()
    {
    }

    /**
     * Copies all five values but leaves mBuildOption at zero, so megerTo changes nothing until a
     * setter is called afterwards.
     */
    public StoryControllerDataBuild(StoryControllerData data)
    {
        mTarget.setCurrentStoryReadIt(data.getCurrentStoryReadIt());
        mTarget.setCurrentStoryGetNewIt(data.getCurrentStoryGetNewIt());
        mTarget.setCurrentCommentsUnreadCount(data.getCurrentCommentsUnreadCount());
        mTarget.setCurrentCommentsGetNewIt(data.getCurrentCommentsGetNewIt());
        mTarget.setIsCachedLocalStory(data.getIsCachedLocalStory());
    }

    public void setCurrentStoryReadIt(String currentStoryReadIt)
    {
        mTarget.setCurrentStoryReadIt(currentStoryReadIt);
        // Setting the bit is what makes megerTo consider the value, even when it is empty.
        mBuildOption |= OPT_SET_CURRENT_STORY_READ_IT;
    }

    public void setCurrentStoryGetNewIt(String currentStoryGetNewIt)
    {
        mTarget.setCurrentStoryGetNewIt(currentStoryGetNewIt);
        mBuildOption |= OPT_SET_CURRENT_STORY_GET_NEW_IT;
    }

    public void setCurrentCommentsUnreadCount(int unreadCount)
    {
        mTarget.setCurrentCommentsUnreadCount(unreadCount);
        mBuildOption |= OPT_SET_CURRENT_COMMENTS_UNREAD_COUNT;
    }

    public void setCurrentCommentsGetNewIt(String getNewIt)
    {
        mTarget.setCurrentCommentsGetNewIt(getNewIt);
        mBuildOption |= OPT_SET_CURRENT_COMMENTS_GET_NEW_IT;
    }

    public void setIsCachedLocalStory(boolean isCached)
    {
        mTarget.setIsCachedLocalStory(isCached);
        mBuildOption |= OPT_SET_IS_HAS_CACHED_STORY_SUCCESS;
    }

    //return true for change called, else return false
    public boolean megerTo(StoryControllerData data)
    {
        // isChanged becomes true if at least one field of data is overwritten. For string fields,
        // data's null or empty value is kept when the pending value is also null or empty, so null
        // and "" count as the same. Otherwise String.equals decides: if data holds "7" and the
        // pending value is "" after clear(), they differ, so data becomes "" and true is returned.
        boolean isChanged = false;
        if( (mBuildOption & OPT_SET_CURRENT_STORY_READ_IT) == OPT_SET_CURRENT_STORY_READ_IT )
        {
            //if not got any current story, then current value is null
            //in this case, if target is empty, ignore it
            if (Util.isNullOrEmpty(data.getCurrentStoryReadIt())) {
                if (Util.isNullOrEmpty(mTarget.getCurrentStoryReadIt())) {
                    //do nothing
                }
                else {
                    data.setCurrentStoryReadIt(mTarget.getCurrentStoryReadIt());
                    isChanged = true;
                }
            }
            else {
                // Reached only when data's value is non-empty, so equals never runs on a null
                // receiver; a null pending value compares unequal and is copied over.
                if (!data.getCurrentStoryReadIt().equals(mTarget.getCurrentStoryReadIt())) {
                    data.setCurrentStoryReadIt(mTarget.getCurrentStoryReadIt());
                    isChanged = true;
                }
            }
        }

        if ( (mBuildOption & OPT_SET_CURRENT_STORY_GET_NEW_IT) == OPT_SET_CURRENT_STORY_GET_NEW_IT)
        {
            //if not got any current story, then current value is null
            //in this case, if target is empty, ignore it
            if (Util.isNullOrEmpty(data.getCurrentStoryGetNewIt())) {
                if (Util.isNullOrEmpty(mTarget.getCurrentStoryGetNewIt())) {
                    //do nothing
                }
                else {
                    data.setCurrentStoryGetNewIt(mTarget.getCurrentStoryGetNewIt());
                    isChanged = true;
                }
            }
            else {
                if (!data.getCurrentStoryGetNewIt().equals(mTarget.getCurrentStoryGetNewIt()))
                {
                    data.setCurrentStoryGetNewIt(mTarget.getCurrentStoryGetNewIt());
                    isChanged = true;
                }
            }
        }

        if( (mBuildOption & OPT_SET_CURRENT_COMMENTS_UNREAD_COUNT) == OPT_SET_CURRENT_COMMENTS_UNREAD_COUNT)
        {
            // Plain int comparison; zero is an ordinary value here, unlike the empty-string
            // handling above.
            if (data.getCurrentCommentsUnreadCount() != mTarget.getCurrentCommentsUnreadCount()) {
                data.setCurrentCommentsUnreadCount(mTarget.getCurrentCommentsUnreadCount());
                isChanged = true;
            }
        }

        if( (mBuildOption & OPT_SET_CURRENT_COMMENTS_GET_NEW_IT) == OPT_SET_CURRENT_COMMENTS_GET_NEW_IT)
        {
            //if not got any current comments, then current value is null
            //in this case, if target is empty, ignore it
            if (Util.isNullOrEmpty(data.getCurrentCommentsGetNewIt())) {
                if (Util.isNullOrEmpty(mTarget.getCurrentCommentsGetNewIt())) {
                    //do nothing
                }
                else {
                    data.setCurrentCommentsGetNewIt(mTarget.getCurrentCommentsGetNewIt());
                    isChanged = true;
                }
            }
            else {
                if (!data.getCurrentCommentsGetNewIt().equals(mTarget.getCurrentCommentsGetNewIt()))
                {
                    data.setCurrentCommentsGetNewIt(mTarget.getCurrentCommentsGetNewIt());
                    isChanged = true;
                }
            }
        }

        if( (mBuildOption & OPT_SET_IS_HAS_CACHED_STORY_SUCCESS) == OPT_SET_IS_HAS_CACHED_STORY_SUCCESS)
        {
            if (data.getIsCachedLocalStory() != mTarget.getIsCachedLocalStory()) {
                data.setIsCachedLocalStory(mTarget.getIsCachedLocalStory());
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Calls every setter, so all five bits are set and a later megerTo overwrites each differing
     * field; the cursor must already be positioned on a row.
     */
    public static StoryControllerDataBuild cursor2StoryControllerDataBuild(Cursor c)
    {
        StoryControllerDataBuild data = new StoryControllerDataBuild();

        data.setCurrentStoryReadIt(c.getString(c.getColumnIndex("story_readed_it")));
        data.setCurrentStoryGetNewIt(c.getString(c.getColumnIndex("story_get_new_it")));
        data.setCurrentCommentsUnreadCount(c.getInt(c.getColumnIndex("comments_unread_counter")));
        data.setCurrentCommentsGetNewIt(c.getString(c.getColumnIndex("comments_get_new_it")));
        // Only a stored 1 counts as cached; 0 or any other integer gives false.
        data.setIsCachedLocalStory(c.getInt(c.getColumnIndex("has_cached_local_story"))==1 ? true : false);

        return data;
    }

    /**
     * All bits end up set, so merging the result resets data, except string fields that are
     * already null or empty in data. Returns this for chaining.
     */
    public StoryControllerDataBuild clear()
    {
        this.setCurrentStoryReadIt("");
        this.setCurrentStoryGetNewIt("");
        this.setCurrentCommentsUnreadCount(0);
        this.setCurrentCommentsGetNewIt("");
        this.setIsCachedLocalStory(false);
        return this;
    }
}
