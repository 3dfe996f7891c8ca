/*
 * Each method forwards to FentarioObservable.notify with its event code and payload. The create
 * notifications first set mSendStatus on the story, so listeners already see EWaitingForSend,
 * ESendSuccess or ESendFailed when they read it. The delete, comment and like notifications pass
 * their objects through without changing them.
 */
package fentario.mchatcore.logic.story;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryNetNode;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable for story events. Each method posts its own code, from
 * ID_ON_STORY_UNREAD_UPDATED to ID_ON_STORY_REMOVE_LIKE_FAILURE, and listeners switch on that code.
 */
public class StoryControllerNotifier extends FentarioObservable {
    private static final String TAG = "Story_StoryControllerNotifier";
    /**
     * Created on first use by the synchronized getInstance.
     */
    private static StoryControllerNotifier _instance;
    public synchronized static StoryControllerNotifier getInstance() {
        if (_instance == null) {
            _instance = new StoryControllerNotifier();
        }
        return _instance;
    }

    
    /**
     * The payload is the unread count, passed as the single argument.
     */
    public void notifyStoryUnreadUpdate(int unreadCount) {
    	this.notify(this, EventType.ID_ON_STORY_UNREAD_UPDATED, unreadCount);
    }

    public void notifyStoryUnreadCommentUpdate(int unreadCount) {
        this.notify(this, EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED, unreadCount);
    }

    public void notifyStoryUnsentCounterUpdate() {
    	// Carries no payload, so listeners must read the unsent counter from elsewhere.
    	this.notify(this, EventType.ID_ON_STORY_UN_SEND_COUNTER_UPDATED);
    }

    public void notifyStoryCreateStart(StoryObject object) {
    	// The status is set before notifying, so a listener that reads the story already sees it
    	// waiting to send.
    	object.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
        this.notify(this, EventType.ID_ON_STORY_CREATE_START, object);
    }

    /**
     * The batch form posts ID_ON_STORY_CREATE_MULTI_START instead of ID_ON_STORY_CREATE_START, so
     * listeners handle the list separately from a single story.
     */
    public void notifyStoryCreateStart(ArrayList<StoryObject> objects) {
    	for (StoryObject object : objects) {
			object.mSendStatus = StoryNetNode.TSendStatus.EWaitingForSend;
		}
        this.notify(this, EventType.ID_ON_STORY_CREATE_MULTI_START, objects);
    }

    public void notifyStoryCreateSuccess(StoryObject object) {
    	// Marks the story sent before listeners react to the success event.
    	object.mSendStatus = StoryNetNode.TSendStatus.ESendSuccess;
        this.notify(this, EventType.ID_ON_STORY_CREATE_SUCCESS, object);
    }

    public void notifyStoryCreateFailure(StoryObject object) {
    	// Marks the story failed before listeners react to the failure event.
    	object.mSendStatus = StoryNetNode.TSendStatus.ESendFailed;
        this.notify(this, EventType.ID_ON_STORY_CREATE_FAILURE, object);
    }

    public void notifyStoryDeleteStart(StoryObject object) {
        this.notify(this, EventType.ID_ON_STORY_DELETE_START, object);
    }

    public void notifyStoryDeleteSuccess(StoryObject object) {
        this.notify(this, EventType.ID_ON_STORY_DELETE_SUCCESS, object);
    }

    public void notifyStoryDeleteFailure(StoryObject object) {
        this.notify(this, EventType.ID_ON_STORY_DELETE_FAILURE, object);
    }

    public void notifyStoryAddCommentStart(StoryCommentObject object) {
    	this.notify(this, EventType.ID_ON_STORY_ADD_COMMENT_START, object);
    }

    public void notifyStoryAddCommentSuccess(StoryCommentObject object) {
    	this.notify(this, EventType.ID_ON_STORY_ADD_COMMENT_SUCCESS, object);
    }

    /**
     * Unlike the other failure events, this one carries three arguments in order: the error code,
     * the comment, and an extra error object.
     */
    public void notifyStoryAddCommentFailure(int resError, StoryCommentObject object, Object errObject) {
        this.notify(this, EventType.ID_ON_STORY_ADD_COMMENT_FAILURE, resError, object, errObject);
    }

    public void notifyStoryRemoveCommentStart(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_COMMENT_START, object);
    }

    public void notifyStoryRemoveCommentSuccess(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_COMMENT_SUCCESS, object);
    }

    public void notifyStoryRemoveCommentFailure(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_COMMENT_FAILURE, object);
    }

    /**
     * The like events carry a StoryCommentObject, not a StoryObject, so listeners cast the payload
     * the same way as for comments.
     */
    public void notifyStoryAddLikeStart(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_ADD_LIKE_START, object);
    }

    public void notifyStoryAddLikeSuccess(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_ADD_LIKE_SUCCESS, object);
    }

    public void notifyStoryAddLikeFailure(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_ADD_LIKE_FAILURE, object);
    }

    public void notifyStoryRemoveLikeStart(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_LIKE_START, object);
    }

    public void notifyStoryRemoveLikeSuccess(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_LIKE_SUCCESS, object);
    }

    public void notifyStoryRemoveLikeFailure(StoryCommentObject object) {
        this.notify(this, EventType.ID_ON_STORY_REMOVE_LIKE_FAILURE, object);
    }
}
