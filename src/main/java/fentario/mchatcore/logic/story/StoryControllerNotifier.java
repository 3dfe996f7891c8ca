package fentario.mchatcore.logic.story;

import java.util.ArrayList;

import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryNetNode;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for story events. Each method posts its own code from 73 to 94, and
 * listeners switch on that code.
 */
public class StoryControllerNotifier extends FentarioObservable {
    private static final String TAG = "Story_StoryControllerNotifier";
    private static StoryControllerNotifier _instance;
    public synchronized static StoryControllerNotifier getInstance() {
        if (_instance == null) {
            _instance = new StoryControllerNotifier();
        }
        return _instance;
    }

    
    public void notifyStoryUnreadUpdate(int unreadCount) {
    	this.notify(this, 73, unreadCount);
    }

    public void notifyStoryUnreadCommentUpdate(int unreadCount) {
        this.notify(this, 74, unreadCount);
    }

    public void notifyStoryUnsentCounterUpdate() {
    	this.notify(this, 75);
    }

    /**
     * The send status is set on the object before notifying, so listeners read the waiting state
     * from the object they receive.
     */
    public void notifyStoryCreateStart(StoryObject object) {
    	object.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        this.notify(this, 76, object);
    }

    /**
     * The batch form posts code 77 instead of 76, so listeners handle the list separately from a
     * single story.
     */
    public void notifyStoryCreateStart(ArrayList<StoryObject> objects) {
    	for (StoryObject object : objects) {
			object.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
		}
        this.notify(this, 77, objects);
    }

    /**
     * Only create notifications change the object's send status. Delete, comment and like
     * notifications pass it on unchanged.
     */
    public void notifyStoryCreateSuccess(StoryObject object) {
    	object.mSendStatus = StoryNetNode.TSendStatus.ESendSuccess;
        this.notify(this, 78, object);
    }

    public void notifyStoryCreateFailure(StoryObject object) {
    	object.mSendStatus = StoryNetNode.TSendStatus.ESendFailed;
        this.notify(this, 79, object);
    }

    public void notifyStoryDeleteStart(StoryObject object) {
        this.notify(this, 80, object);
    }

    public void notifyStoryDeleteSuccess(StoryObject object) {
        this.notify(this, 81, object);
    }

    public void notifyStoryDeleteFailure(StoryObject object) {
        this.notify(this, 82, object);
    }

    public void notifyStoryAddCommentStart(StoryCommentObject object) {
    	this.notify(this, 83, object);
    }

    public void notifyStoryAddCommentSuccess(StoryCommentObject object) {
    	this.notify(this, 84, object);
    }

    /**
     * Listeners receive the result code first, then the comment, then the error object, in that
     * order.
     */
    public void notifyStoryAddCommentFailure(int resError, StoryCommentObject object, Object errObject) {
        this.notify(this, 85, resError, object, errObject);
    }

    public void notifyStoryRemoveCommentStart(StoryCommentObject object) {
        this.notify(this, 86, object);
    }

    public void notifyStoryRemoveCommentSuccess(StoryCommentObject object) {
        this.notify(this, 87, object);
    }

    public void notifyStoryRemoveCommentFailure(StoryCommentObject object) {
        this.notify(this, 88, object);
    }

    public void notifyStoryAddLikeStart(StoryCommentObject object) {
        this.notify(this, 89, object);
    }

    public void notifyStoryAddLikeSuccess(StoryCommentObject object) {
        this.notify(this, 90, object);
    }

    public void notifyStoryAddLikeFailure(StoryCommentObject object) {
        this.notify(this, 91, object);
    }

    public void notifyStoryRemoveLikeStart(StoryCommentObject object) {
        this.notify(this, 92, object);
    }

    public void notifyStoryRemoveLikeSuccess(StoryCommentObject object) {
        this.notify(this, 93, object);
    }

    public void notifyStoryRemoveLikeFailure(StoryCommentObject object) {
        this.notify(this, 94, object);
    }
}
