/*
 * Shows friends' comments and likes on the user's stories in a pull-to-refresh list. Pages are
 * loaded through StoryFriendsCommentsListAdapter, and tapping a row opens that story's detail
 * page. Network, login and dialog events are posted as KTask messages to handlerTask, which owns
 * the mIsOffline flag and stops the refresh spinner. Pull gestures send a request only while the
 * device is connected and the page is not flagged offline; otherwise the same message path closes
 * the spinner. A long press offers deletion, and leaving with the back key marks every comment as
 * read before the page finishes.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StoryFriendsCommentsListAdapter;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StoryFriendsCommentsActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener, ITaskHandler
{
    private final static String TAG = "Story_StoryFriendsCommentsActivity";
    
    public final static String IS_SHOW_UNREAD_COMMENTS             = "IS_SHOW_UNREAD_COMMENTS";
    
    private PullToRefreshListView            mActivitiesListView           = null;

    private StoryFriendsCommentsListAdapter  mStoryFriendsCommentsAdapter  = null;

    /**
     * Holds the id returned by the first ERefreshData request in onCreateCustom.
     * refreshDataCallback compares against it, so only that first response dismisses the loading
     * bar. It stays 0 when the page opens offline, because no first request is sent then.
     */
    private int mFirstRequestDataId = 0;
    
    View mEmptyListView = null;
    
    /**
     * Set by MSG_ON_NETWORK_OFFLINE and cleared by MSG_ON_LOGIN_SUCCESSFUL, both in handlerTask.
     * While it is set, pull gestures send no request even if NetworkStateManager reports a
     * connection.
     */
    private boolean mIsOffline;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState)
    {
        setContentView(R.layout.pg_social_story_mine_related_comments);
        
        final boolean showUnreadComments = this.getIntent().getBooleanExtra(IS_SHOW_UNREAD_COMMENTS, false);

        mActivitiesListView = (PullToRefreshListView) findViewById(R.id.pg_social_activities_pull_refresh_list);
        
        mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_search, "");
        Util.resetEmptyViewPicture(mEmptyListView, 0);
        
        mActivitiesListView.setEmptyView(mEmptyListView);

        mActivitiesListView.getRefreshableView().setIsRTL(Configs.IsRTL());

        mActivitiesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView){
                // Both checks must pass. Connectivity alone is not enough once a disconnect has
                // flagged this page offline and no login success has cleared it.
                if (NetworkStateManager.isConnected() && mIsOffline != true) {
                	mStoryFriendsCommentsAdapter.getComments(StoryFriendsCommentsListAdapter.TStoryMineRelatedCommentsGetWay.ERefreshData);
                }else {
                	CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                	// The spinner started by the pull gesture still has to be stopped, so
                	// MSG_REFRESHING_COMPLETED is queued for handlerTask with the same arguments
                	// that notifyRequestCompleted uses.
                	new KTask(StoryFriendsCommentsActivity.this,MSG_REFRESHING_COMPLETED).PostToUI(null,100);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView){
            	if (NetworkStateManager.isConnected() && mIsOffline != true) {
                	mStoryFriendsCommentsAdapter.getComments(StoryFriendsCommentsListAdapter.TStoryMineRelatedCommentsGetWay.EGetMoreData);
                }else {
                	CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
                	new KTask(StoryFriendsCommentsActivity.this,MSG_REFRESHING_COMPLETED).PostToUI(null,100);
                }
            }
        });

        ListView listView = mActivitiesListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        this.registerForContextMenu(listView);

        mStoryFriendsCommentsAdapter = new StoryFriendsCommentsListAdapter(this, mOnStoryFriendsCommentsAdapterListener, showUnreadComments);
        
        listView.setAdapter(mStoryFriendsCommentsAdapter);

        // When the page starts offline it shows the no-internet empty view and sends no request.
        // The loading bar is never shown, and mFirstRequestDataId stays 0.
        if (!NetworkStateManager.isConnected()) {
            onNetworkOffline();
            Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
            CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
        }else {
        	showLoadingBar("");
            mFirstRequestDataId = mStoryFriendsCommentsAdapter.getComments(StoryFriendsCommentsListAdapter.TStoryMineRelatedCommentsGetWay.ERefreshData);
        }
        
        this.registerStoryEvent(TAG);
    }

    @Override
    protected void onDestroy()
    {
    	this.unRegisterStoryEvent();
    	mStoryFriendsCommentsAdapter.clear();
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    private StoryFriendsCommentsListAdapter.OnStoryFriendsCommentsAdapterListener mOnStoryFriendsCommentsAdapterListener = new StoryFriendsCommentsListAdapter.OnStoryFriendsCommentsAdapterListener()
    {
        @Override
        public void refreshDataCallback(int reqId, boolean hasData)
        {
            // Later refresh requests carry other ids, so they leave the loading bar alone and rely
            // on the pull spinner.
            if (mFirstRequestDataId == reqId)
            {
                dismissLoadingBar();
            }
        }

        @Override
        public void notifyRequestCompleted(boolean hasData)
        {
            // The empty view's picture and text are chosen by hasData, and then the spinner is
            // stopped through MSG_REFRESHING_COMPLETED.
            if (mActivitiesListView != null)
            {
            	if(hasData){
            		Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No comments or likes"));
            	}else{
            		Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_error, TSLProxy.trans("No Internet Connection"));
            	}
            	new KTask(StoryFriendsCommentsActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null,100);
            }
        }

        @Override
        public ListView getListView()
        {
            return mActivitiesListView.getRefreshableView();
        }
    };
    
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            int headerViewsCount = mActivitiesListView.getRefreshableView().getHeaderViewsCount();
            // Adapter rows are offset by the list's header views: with one header, a press at
            // position 3 reads adapter item 2.
            StoryCommentObject comment = (StoryCommentObject) mStoryFriendsCommentsAdapter.getItem(position - headerViewsCount);

            // The dialog gets the pressed comment and a single Delete action tied to
            // MSG_DELETE_COMMENTS. The handlerTask branch for that message casts obj back to
            // StoryCommentObject.
            new ContextMenuDialog(StoryFriendsCommentsActivity.this, comment).Show(StoryFriendsCommentsActivity.this, TSLProxy.trans("Select an action"), new String[] { TSLProxy.trans("Delete") }, new int[] {MSG_DELETE_COMMENTS} , true);
            return true;
        }
    };
    

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int headerViewsCount = mActivitiesListView.getRefreshableView().getHeaderViewsCount();
        StoryCommentObject story = (StoryCommentObject) mStoryFriendsCommentsAdapter.getItem(position - headerViewsCount);
        // Rows without a story object are ignored. If the story is flagged deleted, a note is
        // shown instead of opening the detail page.
        if (story != null && story.mStoryObject != null) {
        	if (story.mStoryObject.mIsDelete) {
        		CoreApp.ShowShortNote(TSLProxy.trans("This story has been deleted."));
			}else {
				Intent launchIntent = new Intent(StoryFriendsCommentsActivity.this, StoryDetailActivity.class);
	            launchIntent.putExtra("STORY_DETAIL_ACTIVITY_STORY_KEY", story.mStoryObject);
	            // Request code 1 is the value onActivityResult checks before it reads the returned
	            // story.
	            startActivityForResult(launchIntent, 1);
			}
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Any result other than RESULT_OK leaves the list unchanged, including a cancelled detail
    	// page.
    	if (resultCode != RESULT_OK) {
			return;
		}
    	if (requestCode == 1) {
    		// The detail page returns the possibly updated story under this key. The adapter swaps
    		// it into its rows, and the list is redrawn. StoryLikesActivity uses the same key in
    		// its setResult.
    		StoryObject resultStory = (StoryObject) intent.getExtras().getSerializable("STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY");
    		mStoryFriendsCommentsAdapter.replaceStoryObject(resultStory);
    		mStoryFriendsCommentsAdapter.notifyDataSetChanged();
		}
    }
    
    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Friends' Comments");
    }

    @Override
    protected boolean onDisconnect(int disType)
    {
        // bit 8 marks the network going offline
        if ((disType & 8) == 8)
        {
            onNetworkOffline();
        }
        return super.onDisconnect(disType);
    }

    private void onNetworkOffline()
    {
        // mIsOffline is written only inside handlerTask; this method and onLoginSuccess just queue
        // the messages that set and clear it.
        new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }

    @Override
    protected void onLoginSuccess(boolean firstLogin)
    {
        new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(firstLogin);
    }

    private final static int MSG_ON_NETWORK_OFFLINE         = 2000;
    private final static int MSG_ON_LOGIN_SUCCESSFUL        = 2001;
    private final static int MSG_REFRESHING_COMPLETED       = 2002;
    private final static int MSG_DELETE_COMMENTS            = 2003;
    
    @Override
    public void handlerTask(int msgID, int arg1, int arg2, Object obj)
    {
        switch (msgID)
        {
        case MSG_ON_NETWORK_OFFLINE:
        {
            mIsOffline = true;
            break;
        }
        case MSG_ON_LOGIN_SUCCESSFUL:
        {
            mIsOffline = false;
            break;
        }
        case MSG_REFRESHING_COMPLETED:
        {
            mActivitiesListView.onRefreshComplete();
            break;
        }
        case MSG_DELETE_COMMENTS:
        {
        	StoryCommentObject comment = (StoryCommentObject)obj;
        	// Comments and likes are deleted through different StoryController calls. A comment is
        	// passed whole; a like is passed as its activity id and user id. A row of any other
        	// type stays in place. The removed row leaves the adapter right after the request is
        	// made, without waiting for its outcome.
        	if (comment.mType == StoryCommentObject.TCommentType.EComment) {
        		StoryController.getInstance().doDeleteComment(comment);
        		mStoryFriendsCommentsAdapter.remove(comment); 
			    mStoryFriendsCommentsAdapter.notifyDataSetChanged();
			}else if (comment.mType == StoryCommentObject.TCommentType.ELike) {
				StoryController.getInstance().doDeleteLike(comment.mActivityId, comment.mUserId);
			    mStoryFriendsCommentsAdapter.remove(comment); 
			    mStoryFriendsCommentsAdapter.notifyDataSetChanged();
			}
        	break;
        }
        }
    }
    
    @Override
    protected void DealWithStoryCacheLogic(int eventID, Object note) {
        // MSG_ON_STORY_ADD_COMMENT_FAILURE: adding a comment failed; RESPONSE_CODE_ADD_COMMENT_FAILED: the story no longer exists
        if (eventID == MSG_ON_STORY_ADD_COMMENT_FAILURE) {
        	// The note is expected to be an array holding the error code, the local comment and
        	// the object that sent the request. A different layout throws a ClassCastException on
        	// these casts. A log line is written only for the story-gone code when this activity
        	// sent the request.
        	Object[] tempObjects = (Object[])note;
            int errorId = (Integer) tempObjects[0];
            StoryCommentObject localCommentObject = (StoryCommentObject) tempObjects[1];
            Object obj = tempObjects[2];
        	MoLog.d(TAG, "ID_ON_STORY_ADD_COMMENT_FAILURE");
        	if(errorId == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED && obj == this){
        		MoLog.d(TAG, "the story has been delete and do comment failure");       
        	}
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finishPage marks the comments read and finishes the page, and the key event still
            // goes on to super.onKeyDown.
            finishPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishPage(){
        // tag all comments readed when view leaving.
        mStoryFriendsCommentsAdapter.tagCommentsReaded();
        finish();
    }
    @Override
    protected View getCustomTitle() {
        return null;
    }

}
