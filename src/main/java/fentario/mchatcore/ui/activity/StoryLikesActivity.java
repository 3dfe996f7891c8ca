/*
 * Lists the likes on one story passed in by intent, using pull-to-refresh and
 * StoryLikesListAdapter, and opens a liker's user page on tap. Network and login events become
 * KTask messages, so only handlerTask writes mIsOffline, stops the refresh spinner and updates the
 * like count in the title. Deleting a like goes through a confirm dialog before StoryController is
 * called. Leaving with the back key returns the story to the caller under
 * STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY.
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
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StoryLikesListAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StoryLikesActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener, ITaskHandler {
	private final static String TAG = "Story_StoryLikesActivity"; 
		
	public final static String KEY_STORY_OBJECT = "KEY_STORY_OBJECT";
	public final static String KEY_TOTAL_LIKES_DEFAULT_COUNTER = "KEY_TOTAL_LIKES_DEFAULT_COUNTER";
	public final static int MSG_STORY_DETAIL_ACTIVITY_STORY_REQUEST_CODE = 9985;
	public final static String STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY = "STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY";
	
	/**
	 * Holds the like count shown in the title. It starts from the intent extra (default 0) and is
	 * replaced whenever the adapter reports a new total.
	 */
	private int mTotalLikesCounter = 0;
	StoryLikesListAdapter mStoryLikesListAdapter = null;
	PullToRefreshListView mPullToRefreshListView = null;
	boolean mIsOffline = false;
	StoryObject mStoryObject = null;
	View mEmptyListView = null; 
	
	/**
	 * Holds the id of the first getLikes request; only the response carrying this id dismisses the
	 * loading bar.
	 */
	int mFirstReqId = 0;
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_social_story_likes);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pg_social_activities_pull_refresh_list);
		mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_search, "");
		mPullToRefreshListView.setEmptyView(mEmptyListView);
		
		mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
				if (NetworkStateManager.isConnected() && mIsOffline != true) {
					mStoryLikesListAdapter.getLikes(StoryLikesListAdapter.TGetWay.ERefreshGet);
				}else {
					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
					new KTask(StoryLikesActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
				if (NetworkStateManager.isConnected() && mIsOffline != true) {
					mStoryLikesListAdapter.getLikes(StoryLikesListAdapter.TGetWay.EGetMore);
				}else {
					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
					new KTask(StoryLikesActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
				}
			}
		});

		ListView listView = mPullToRefreshListView.getRefreshableView();
		// Adds 10 dp of horizontal padding, converted to pixels by screen density: a density of
		// 2.0 gives 20 px on each side. The existing top and bottom padding is kept.
		// SCROLLBARS_OUTSIDE_OVERLAY draws the scrollbar at the view's edge, over that padding.
		listView.setPadding((int)(10.0f*Configs.GetScreenDensity()), listView.getPaddingTop(), (int)(10.0f*Configs.GetScreenDensity()), listView.getPaddingBottom());
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(mOnItemLongClickListener);
		registerForContextMenu(listView);

        Intent intent = getIntent();
        
		mStoryObject = (StoryObject)intent.getSerializableExtra(KEY_STORY_OBJECT);
		mTotalLikesCounter = intent.getIntExtra(KEY_TOTAL_LIKES_DEFAULT_COUNTER, 0);
		
		// Without a story there is nothing to load. The page finishes and returns before the
		// adapter is created and before story events are registered.
		if(mStoryObject == null){
			CoreApp.ShowShortNote("can not get the story object ,should finish this page ");
			finish();
			return;
		}
		
		mStoryLikesListAdapter = new StoryLikesListAdapter(this, mStoryObject, mOnStoryLikesListAdapterListener);
		mPullToRefreshListView.setAdapter(mStoryLikesListAdapter);
		
		if (!NetworkStateManager.isConnected()) {
			onNetworkOffline();
			Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
			CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
		}else {
			// mIsOffline can be true here only if an MSG_ON_NETWORK_OFFLINE has already been
			// handled. In that case no request is sent, the spinner is closed, and the return
			// skips registerStoryEvent.
			if (mIsOffline) {
				Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
				new KTask(this, MSG_REFRESHING_COMPLETED).PostToUI(null, 100);
				return;
			}
			
			showLoadingBar("");
			mFirstReqId = mStoryLikesListAdapter.getLikes(StoryLikesListAdapter.TGetWay.ERefreshGet);
		}
		
		this.registerStoryEvent(TAG);
	}
	
	@Override
	protected void onDestroy() {
		this.unRegisterStoryEvent();
		
		super.onDestroy();
	}
	
	@Override
	protected boolean onDisconnect(int disType) {
		// bit 8 marks the network going offline
		if ((disType & 8) == 8) {
			onNetworkOffline();
		}
		return super.onDisconnect(disType);
	}
	
	private void onNetworkOffline()	{
		new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
	}
	
	@Override
	protected void onLoginSuccess(boolean firstLogin) {
		new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
		super.onLoginSuccess(firstLogin);
	}
	
	@Override
	protected String getMainTitle() {
		// The translated pattern receives the counter: 12 likes gives "Like(12)".
		return String.format(TSLProxy.trans("Like(%s)"), mTotalLikesCounter); 
	}
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					
			return true;
		}
	};

	private static final int MSG_REFRESHING_COMPLETED 	 = 8192;
	private static final int MSG_ON_NETWORK_OFFLINE 	 = 8193;
	private static final int MSG_ON_LOGIN_SUCCESSFUL 	 = 8194;
	private static final int MSG_DELETE_COMMENT 	     = 8195;
	private static final int MSG_UPDATE_TOTAL_LIKE_COUNTER = 8196;
	private static final int MSG_CONFORM_DELETE_STORY_LIKE = 8197;
	
	@Override
	public void handlerTask(int msgID, int arg1, int arg2, Object obj) {
		switch (msgID) {
		case MSG_REFRESHING_COMPLETED: {
			mPullToRefreshListView.onRefreshComplete();
			break;
		}
		case MSG_ON_NETWORK_OFFLINE: {
			mIsOffline = true;
			break;
		}
		case MSG_ON_LOGIN_SUCCESSFUL: {
			mIsOffline = false;
			break;
		}
		case MSG_DELETE_COMMENT:
		{
			// The confirm dialog carries MSG_CONFORM_DELETE_STORY_LIKE and the same obj. The
			// branch for that message casts obj to StoryCommentObject and hands it to
			// doDeleteCommet.
			ConfirmDialog menuDialog = new ConfirmDialog(StoryLikesActivity.this, MSG_CONFORM_DELETE_STORY_LIKE, 0, 0, 0, obj);
            menuDialog.Show(this,"",TSLProxy.trans("Delete this like?"),TSLProxy.trans("Delete"),TSLProxy.trans("Cancel"),"");
			
			break;
		}
		case MSG_UPDATE_TOTAL_LIKE_COUNTER:{
			// The total arrives boxed as the task's obj from updateTotalCounter. UpdateActionBar
			// runs after the field changes so the title can show the new count.
			mTotalLikesCounter = (Integer) obj;
			UpdateActionBar();
			break;
		}
		case MSG_CONFORM_DELETE_STORY_LIKE:{
			doDeleteCommet((StoryCommentObject) obj);
			break;
		}
		}
	}
	
	@Override
    protected void DealWithStoryCacheLogic(int eventID, Object note) {
        // MSG_ON_STORY_ADD_COMMENT_FAILURE: adding a comment failed; RESPONSE_CODE_ADD_COMMENT_FAILED: the story no longer exists
        if (eventID == MSG_ON_STORY_ADD_COMMENT_FAILURE) {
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
	
	private void doDeleteCommet(StoryCommentObject comment){
		// The like is deleted by its activity id and user id. It is then dropped from the adapter
		// at once, without waiting for the outcome of the request.
		StoryController.getInstance().doDeleteLike(comment.mActivityId, comment.mUserId);
		mStoryLikesListAdapter.remove(comment, true);
	}
	
	StoryLikesListAdapter.OnStoryLikesListAdapterListener mOnStoryLikesListAdapterListener = new StoryLikesListAdapter.OnStoryLikesListAdapterListener() {

		@Override
		public void notifyRequestCompleted(boolean hasData) {
			if(mPullToRefreshListView != null){
				// The empty view's picture and text are chosen by hasData. The spinner is then
				// stopped through the message queue, as on the comments page.
				if(hasData){
					Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_stories, TSLProxy.trans("No likes data"));
				}else{
					Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_error, TSLProxy.trans("No Internet Connection"));
				}
				new KTask(StoryLikesActivity.this, MSG_REFRESHING_COMPLETED).PostToUI(null,100);
			}
		}

		@Override
		public ListView getListView() {
			return mPullToRefreshListView.getRefreshableView();
		}

		@Override
		public void updateTotalCounter(int totalCounter) {
			// The adapter reports new totals here. The count is posted as a KTask message, so the
			// field and the title change only inside handlerTask.
			new KTask(StoryLikesActivity.this, MSG_UPDATE_TOTAL_LIKE_COUNTER).PostToUI(totalCounter);
		}

		@Override
		public void refreshDataCallback(int reqId, boolean hasData) {
            if (mFirstReqId == reqId)
            {
                dismissLoadingBar();
            }
		}
		
	}; 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerViewsCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		// Subtracting the header views gives the adapter index: with one header, position 1 reads
		// item 0. Null rows are ignored.
		StoryCommentObject like = (StoryCommentObject) mStoryLikesListAdapter.getItem(position - headerViewsCount);
		
		if(like != null){
			Intent intent = new Intent(this, StoryOtherUserActivity.class);
			intent.putExtra("STORY_OTHER_USER_ID_KEY", like.mUserId);
			// The name shown on the user page comes from ContactsManager, which is given both the
			// user id and the like's own name.
			intent.putExtra("STORY_OTHER_USER_NAME_KEY", ContactsManager.getIns().getDisplayName(like.mUserId, like.mName));
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before finish so the caller receives it. In this class, only the
			// back-key path sets RESULT_OK.
			setResult();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setResult(){
		Intent result = new Intent();
		// Sends back the same story object taken from the intent, under the key that
		// StoryFriendsCommentsActivity reads in onActivityResult.
		result.putExtra(STORY_DETAIL_ACTIVITY_STORY_RESULT_STR_KEY , mStoryObject);
		this.setResult(RESULT_OK, result);
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
