/*
 * Turns story events from the app's observer into posted callbacks for a subclass activity. A
 * subclass calls registerStoryEvent to subscribe the anonymous observer to the story event ids.
 * Each notification is matched in onNotify and its payload cast to the expected type. The payload
 * is then wrapped in a KTask with the matching local MSG_ON_STORY_* code and posted with PostToUI,
 * and the shared task handler hands the code and payload to DealWithStoryCacheLogic.
 * unRegisterStoryEvent removes that same observer instance, and the log tag is the one piece of
 * state set at registration.
 */
package fentario.mchatcore.ui.activity;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.MoLog;

/**
 * Subclasses implement DealWithStoryCacheLogic and decide when to call registerStoryEvent and
 * unRegisterStoryEvent; nothing in this class registers the observer on its own.
 */
public abstract class StoryBaseActivity extends BaseActivity {
    /**
     * Log tag used by every trace line in onNotify; registerStoryEvent overwrites this default
     * with the caller's tag.
     */
    private String TAG = "StoryActivity";
    
    /**
     * Local message codes handed to DealWithStoryCacheLogic. The 22 values run without gaps from
     * 819 to 840, in the same order as the event ids listed in getEventArrayList, so a subclass
     * can switch on them. Adding an event means adding a constant here, an id in the list and a
     * case in onNotify.
     */
    protected final static int MSG_ON_STORY_UNREAD_UPDATED              = 819;
    protected final static int MSG_ON_STORY_UNREAD_COMMENT_UPDATED      = 820;
    protected final static int MSG_ON_STORY_UNSENT_COUNTER_UPDATED      = 821;
    protected final static int MSG_ON_STORY_CREATE_START                = 822;
    protected final static int MSG_ON_STORY_CREATE_MULTI_START          = 823;
    protected final static int MSG_ON_STORY_CREATE_SUCCESS              = 824;
    protected final static int MSG_ON_STORY_CREATE_FAILURE              = 825;
    protected final static int MSG_ON_STORY_DELETE_START                = 826;
    protected final static int MSG_ON_STORY_DELETE_SUCCESS              = 827;
    protected final static int MSG_ON_STORY_DELETE_FAILURE              = 828;
    protected final static int MSG_ON_STORY_ADD_COMMENT_START           = 829;
    protected final static int MSG_ON_STORY_ADD_COMMENT_SUCCESS         = 830;
    protected final static int MSG_ON_STORY_ADD_COMMENT_FAILURE         = 831;
    protected final static int MSG_ON_STORY_REMOVE_COMMENT_START        = 832;
    protected final static int MSG_ON_STORY_REMOVE_COMMENT_SUCCESS      = 833;
    protected final static int MSG_ON_STORY_REMOVE_COMMENT_FAILURE      = 834;
    protected final static int MSG_ON_STORY_ADD_LIKE_START              = 835;
    protected final static int MSG_ON_STORY_ADD_LIKE_SUCCESS            = 836;
    protected final static int MSG_ON_STORY_ADD_LIKE_FAILURE            = 837;
    protected final static int MSG_ON_STORY_REMOVE_LIKE_START           = 838;
    protected final static int MSG_ON_STORY_REMOVE_LIKE_SUCCESS         = 839;
    protected final static int MSG_ON_STORY_REMOVE_LIKE_FAILURE         = 840;

    /**
     * Bridge from KTask back to the subclass. It is declared before mFentarioObserver, and field
     * initializers run in source order, so it is already set when the observer is created. It is
     * neither final nor private, which is why onNotify checks it for null before each post.
     */
    ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handlerTask(int when, int what, int total, Object object) {
        	// Only when is forwarded, as msgCode; what and total are ignored, so the subclass sees
        	// the story message code and payload only through when and object.
        	DealWithStoryCacheLogic(when, object);
        }
    };

    /**
     * Receives one of the MSG_ON_STORY_* codes with its payload: an Integer for the two unread
     * updates, a StoryObject for single create and delete events, an ArrayList<Long> for multi
     * create, a StoryCommentObject for comment and like events, and a three-element Object[] for
     * add-comment failure.
     */
    protected abstract void DealWithStoryCacheLogic(int msgCode, Object msgObj);
    
    /**
     * Sets the tag before registering, so the first traced notification already uses the caller's
     * tag. This method adds no guard against registering the same observer twice; that is left to
     * AutoEventRegistration.
     */
    protected void registerStoryEvent(String varTAG) 
    {
    	TAG = varTAG;
   	    AutoEventRegistration.registerEvent(mFentarioObserver);
    }
    
    /**
     * Passes the same observer instance that registerStoryEvent gave to registerEvent, so it is
     * that subscription which is removed.
     */
    protected void unRegisterStoryEvent() { AutoEventRegistration.unregisterEvent(mFentarioObserver); }
    
    /**
     * Created once per activity instance as a field initializer, so register and unregister always
     * act on the same object.
     */
    private FentarioObserver mFentarioObserver = new FentarioObserver() {
        // Story event ids 73..94, forwarded one to one as MSG_ON_STORY_* 819..840
        @Override
        public ArrayList<Integer> getEventArrayList() {
            // A fresh list is built on every call. Its entries must match the case labels in
            // onNotify, because an id listed here without a case falls into the default branch and
            // is dropped.
            ArrayList<Integer> list = new ArrayList<Integer>();
            list.add(EventType.ID_ON_STORY_UNREAD_UPDATED);
            list.add(EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED);
            list.add(EventType.ID_ON_STORY_UN_SEND_COUNTER_UPDATED);
            list.add(EventType.ID_ON_STORY_CREATE_START);
            list.add(EventType.ID_ON_STORY_CREATE_MULTI_START);
            list.add(EventType.ID_ON_STORY_CREATE_SUCCESS);
            list.add(EventType.ID_ON_STORY_CREATE_FAILURE);
            list.add(EventType.ID_ON_STORY_DELETE_START);
            list.add(EventType.ID_ON_STORY_DELETE_SUCCESS);
            list.add(EventType.ID_ON_STORY_DELETE_FAILURE);
            list.add(EventType.ID_ON_STORY_ADD_COMMENT_START);
            list.add(EventType.ID_ON_STORY_ADD_COMMENT_SUCCESS);
            list.add(EventType.ID_ON_STORY_ADD_COMMENT_FAILURE);
            list.add(EventType.ID_ON_STORY_REMOVE_COMMENT_START);
            list.add(EventType.ID_ON_STORY_REMOVE_COMMENT_SUCCESS);
            list.add(EventType.ID_ON_STORY_REMOVE_COMMENT_FAILURE);
            list.add(EventType.ID_ON_STORY_ADD_LIKE_START);
            list.add(EventType.ID_ON_STORY_ADD_LIKE_SUCCESS);
            list.add(EventType.ID_ON_STORY_ADD_LIKE_FAILURE);
            list.add(EventType.ID_ON_STORY_REMOVE_LIKE_START);
            list.add(EventType.ID_ON_STORY_REMOVE_LIKE_SUCCESS);
            list.add(EventType.ID_ON_STORY_REMOVE_LIKE_FAILURE);
            return list;
        }

        // Each case checks the payload shape by casting entries of objects. A wrong type throws
        // ClassCastException, and a too-short objects array throws ArrayIndexOutOfBoundsException.
        // Both are thrown in the caller of onNotify before anything is posted.
        @Override
        public void onNotify(Object sender, int event, Object... objects) {
            // arg1 and arg2 are used only by the add-comment failure case; every other case posts
            // arg alone.
            Object arg = null;
            Object arg1 = null;
            Object arg2 = null;
            switch ( event ) {
                case EventType.ID_ON_STORY_UNREAD_UPDATED:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_UNREAD_UPDATED: {");
                    // Unboxes and then reboxes the entry. A null entry throws NullPointerException
                    // here and a non-Integer throws ClassCastException, so only an Integer reaches
                    // the handler.
                    arg = (int) ((Integer) objects[0]);
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_UNREAD_UPDATED).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED: {");
                    arg = (int) ((Integer) objects[0]);
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_UNREAD_COMMENT_UPDATED).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_UN_SEND_COUNTER_UPDATED:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_UN_SEND_COUNTER_UPDATED: {");
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_UNSENT_COUNTER_UPDATED).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_CREATE_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_CREATE_START: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_CREATE_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_CREATE_MULTI_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_CREATE_MULTI_START: {");
                    // The cast checks only that the entry is an ArrayList. The Long element type
                    // is not checked at runtime, so a wrong element type shows up only when the
                    // subclass reads the list.
                    arg = (ArrayList<Long>) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_CREATE_MULTI_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_CREATE_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_CREATE_SUCCESS: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_CREATE_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_CREATE_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_CREATE_FAILURE: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_CREATE_FAILURE).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_DELETE_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_DELETE_START: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_DELETE_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_DELETE_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_DELETE_SUCCESS: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_DELETE_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_DELETE_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_DELETE_FAILURE: {");
                    arg = (StoryObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_DELETE_FAILURE).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_COMMENT_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_COMMENT_START: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_COMMENT_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_COMMENT_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_COMMENT_SUCCESS: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_COMMENT_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_COMMENT_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_COMMENT_FAILURE: {");
                    // Three payload parts are packed in fixed order into one Object[]: the Integer
                    // at index 0, the StoryCommentObject at 1 and the unchecked third entry at 2.
                    // The subclass must unpack by those indexes, and objects needs at least three
                    // entries or the indexing throws.
                    arg = (int) ((Integer) objects[0]);
                    arg1 = (StoryCommentObject) objects[1];
                    arg2 = objects[2];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_COMMENT_FAILURE).PostToUI(new Object[]{arg, arg1, arg2});
                    break;

                case EventType.ID_ON_STORY_REMOVE_COMMENT_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_COMMENT_START: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_COMMENT_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_REMOVE_COMMENT_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_COMMENT_SUCCESS: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_COMMENT_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_REMOVE_COMMENT_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_COMMENT_FAILURE: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_COMMENT_FAILURE).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_LIKE_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_LIKE_START: {");
                    // Like events carry a StoryCommentObject here, not a StoryObject, so a
                    // subclass handling the like codes must cast the payload to that type.
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_LIKE_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_LIKE_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_LIKE_SUCCESS: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_LIKE_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_ADD_LIKE_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_ADD_LIKE_FAILURE: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_ADD_LIKE_FAILURE).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_REMOVE_LIKE_START:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_LIKE_START: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_LIKE_START).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_REMOVE_LIKE_SUCCESS:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_LIKE_SUCCESS: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_LIKE_SUCCESS).PostToUI(arg);
                    break;

                case EventType.ID_ON_STORY_REMOVE_LIKE_FAILURE:
                    MoLog.d(TAG, "case EventType.ID_ON_STORY_REMOVE_LIKE_FAILURE: {");
                    arg = (StoryCommentObject) objects[0];
                    if( mITaskHandler != null ) new KTask(mITaskHandler, MSG_ON_STORY_REMOVE_LIKE_FAILURE).PostToUI(arg);
                    break;

                // Any other event id reaching this observer is ignored without logging and without
                // posting a task.
                default:
                   break; 
            } 
        }
    };
}
