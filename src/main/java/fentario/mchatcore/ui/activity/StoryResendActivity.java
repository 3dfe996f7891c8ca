/*
 * Shows the stories that are stored as unsent in a pull-to-refresh list, and lets the user resend
 * one story or all of them, delete a story, or copy its text. The adapter loads its stories once
 * at creation. After that, story events registered with the base class put newly failed stories at
 * the top and refresh the Resend all bar from the controller's unsent counter. Network and login
 * callbacks go through KTask.PostToUI to handlerTask, where they set or clear mIsOffline; both
 * resend paths check that flag and the live connection. Starting any resend, or deleting the last
 * story, finishes the activity.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryObjectUINode;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.StoryResendListAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;
import fentario.mchatcore.ui.view.story.StoryResendListViewFooter;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class StoryResendActivity extends StoryBaseActivity implements AdapterView.OnItemClickListener,ITaskHandler, View.OnClickListener, AbsListView.OnScrollListener
{
	private static final String TAG = "Story_StoryResendActivity";

	/**
	 * Task ids that are passed to KTask, ConfirmDialog and ContextMenuDialog and are switched on
	 * in handlerTask; they only need to differ from one another inside that switch.
	 */
	private static final int MSG_ON_NETWORK_OFFLINE			= 2000;
	private static final int MSG_ON_LOGIN_SUCCESSFUL 		= 2001;
	private static final int MSG_REFRESHING_COMPLETED 		= 2002;
	private static final int MSG_DELETE_STORY 		= 2003;
	private static final int MSG_CONFORM_DELETE_STORY 		= 2004;
	private static final int MSG_COPY_STORY					= 2005;

	private PullToRefreshListView mActivitiesListView = null;
	private StoryResendListAdapter mStoryResendListAdapter = null;
	/**
	 * Set by MSG_ON_NETWORK_OFFLINE and cleared by MSG_ON_LOGIN_SUCCESSFUL. Both resend paths
	 * refuse to send while it is true, even if NetworkStateManager reports a connection.
	 */
	private boolean mIsOffline = false;
	private ImageView mShrinkUpImageView = null;
	
	/**
	 * Bar that wraps the Resend all button; refreshResendButtonStatusShow shows it only while the
	 * controller's unsent counter is above zero.
	 */
	private View                    mResendAllLayout = null;
	private Button                  mResendAllButton = null;
	
	@Override
    protected void onCreateCustom(Bundle _savedInstanceState)
	{
		setContentView(R.layout.pg_social_story_resend);
		mResendAllLayout = findViewById(R.id.resend_all_button_layout);
		mResendAllButton = (Button) findViewById(R.id.resend_all_button);
		
		// Starts hidden; onScroll shows it only while it overlaps an expanded story text.
		mShrinkUpImageView = (ImageView)findViewById(R.id.shrink_up_imageview);
		mShrinkUpImageView.setVisibility(View.INVISIBLE);
		mShrinkUpImageView.setOnClickListener(this);
		
		mActivitiesListView = (PullToRefreshListView)findViewById(R.id.pg_social_activities_pull_refresh_list);
		
		mActivitiesListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
		mActivitiesListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
		mActivitiesListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

		mActivitiesListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
		mActivitiesListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
		mActivitiesListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

		mActivitiesListView.setEmptyView(Util.generateEmptyView(this, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories")));

		ListView actualListView = mActivitiesListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		actualListView.setOnItemLongClickListener(mOnItemLongClickListener);		
		registerForContextMenu(actualListView);

		mActivitiesListView.setOnScrollListener(this);
		
		// footer item
		StoryResendListViewFooter finalStickerItem = new StoryResendListViewFooter(this);
		// The footer is added before setAdapter, which older Android list views require. It also
		// means a tapped position at or beyond the adapter count is the footer, which onItemClick
		// ignores.
		actualListView.addFooterView(finalStickerItem);
		actualListView.setFooterDividersEnabled(false);

		// The listener field is non-null here because field initializers run during construction,
		// before onCreateCustom.
		mStoryResendListAdapter = new StoryResendListAdapter(this, mOnStoryResendListAdapterListener);

		// load activities
		ArrayList<StoryObject> activities = mStoryResendListAdapter.loadActivities();
		mStoryResendListAdapter.addAll(activities);

		actualListView.setAdapter(mStoryResendListAdapter);

		// If there is no network, mark as offline
		if(NetworkStateManager.isConnected() == false)
			onNetworkOffline();

		// Register the event
		registerStoryEvent(TAG);
		mResendAllButton.setOnClickListener(this);
		refreshResendButtonStatusShow();
	}

	/**
	 * Reads the counter from StoryController on every call. For example, a count of 3 shows the
	 * bar and a count of 0 removes it (GONE). The label is fixed and does not include the count.
	 */
	private void refreshResendButtonStatusShow(){
		int count = StoryController.getInstance().getUnSendStoryCounter();
		mResendAllButton.setText(TSLProxy.trans("Resend all"));
		if(count > 0){
			mResendAllLayout.setVisibility(View.VISIBLE);
		}else {
			mResendAllLayout.setVisibility(View.GONE);
		}
	}

	@Override
    protected View getCustomTitle()
    {
	    return null;
    }

	@Override
	protected void onDestroy()
	{
		// Empties the adapter before the story events are unregistered.
		mStoryResendListAdapter.clear();

		// UnRegister the event
		unRegisterStoryEvent();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ListView actualListView = mActivitiesListView.getRefreshableView();

		// minus head count
		position = position - actualListView.getHeaderViewsCount();
		if(position >= mStoryResendListAdapter.getCount()){
			return;
		}

		// Adapter items are StoryObjectUINode wrappers; the story itself is in mStoryObject.
		final StoryObjectUINode storyItem = (StoryObjectUINode)mStoryResendListAdapter.getItem(position);
		final StoryObject story = storyItem.mStoryObject;
		if(story != null){
			// A story without an activity id is ignored here, so only stories that have one open
			// the detail screen.
			if(!story.isHasActivityId()){
				return;
			}
			Intent storyDesIntent = new Intent(this, StoryDetailActivity.class);
			storyDesIntent.putExtra("STORY_DETAIL_ACTIVITY_STORY_KEY", story);
			startActivityForResult(storyDesIntent, 1);
		}
		
	}
	
	@Override
    protected boolean onDisconnect(int _reason)
    {
		// network failure flag
		if((_reason & 8) == 8)
			onNetworkOffline();

		// Always delegates to the base class, whatever the flag.
		return super.onDisconnect(_reason);
    }

	/**
	 * Posted as a task so the flag is changed inside handlerTask, not in this callback.
	 */
	private void onNetworkOffline()
	{
		new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
	}
	
	@Override
    protected void onLoginSuccess(boolean _isGuestLogin)
    {
		new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
	    super.onLoginSuccess(_isGuestLogin);
    }

	/**
	 * Central dispatcher for every task id posted by this activity and by the dialogs it opens.
	 */
	@Override
	public void handlerTask(int _taskID, int _reason, int _resultCode,
			Object _data) {
		switch (_taskID)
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
		case MSG_DELETE_STORY:
			// Opens the same delete confirmation as the adapter's doDelete, carrying the story as
			// the dialog data.
			new ConfirmDialog(this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, _data)
			.Show(this, "", TSLProxy.trans("Delete this story?"),
					TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"),
					"");
			break;
		// Deletes through the controller and then from the adapter. If nothing is left (for
		// example, the only remaining story was deleted), the screen closes.
		case MSG_CONFORM_DELETE_STORY:
			final StoryObject story = (StoryObject)_data;
			StoryController.getInstance().doDeleteStory(story);
			mStoryResendListAdapter.delete(story);
			mStoryResendListAdapter.notifyDataSetChanged();
			if(mStoryResendListAdapter.getCount() <= 0){
				this.finish();
			}
			break;
			
		case MSG_COPY_STORY:
			final StoryObject story1 = (StoryObject)_data;
			// The long-click menu offers Copy only when this text is non-empty.
			CoreApp.GetClipboard().setText(story1.mStoryContentObject.mText);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the story events registered under TAG in onCreateCustom.
	 */
	@Override
	protected void DealWithStoryCacheLogic(int _story_cmd, Object _data)
	{
		switch(_story_cmd)
		{
		case MSG_ON_STORY_UNSENT_COUNTER_UPDATED:
			refreshResendButtonStatusShow();
			break;
		case MSG_ON_STORY_CREATE_FAILURE:
			StoryObject story = (StoryObject)_data;
			// Inserted at index 0 so the newest failure appears first.
			mStoryResendListAdapter.add(0, story);
			mStoryResendListAdapter.notifyDataSetChanged();
			break;
		case MSG_ON_STORY_ADD_COMMENT_FAILURE:
			MoLog.d(TAG, "ID_ON_STORY_ADD_COMMENT_FAILURE");
			// Data is an array of status code, comment and owner. Only a RESPONSE_CODE_ADD_COMMENT_FAILED status for this
			// screen is logged; nothing else happens.
			Object[] values = (Object[])_data;
			int statusCode = (Integer)values[0];
			StoryCommentObject storyComment = (StoryCommentObject)values[1];
			Object owner = values[2];
			if(statusCode == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED && owner == this)
				{
					MoLog.d(TAG, "the story has been delete and do comment failure");
				}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Set by onScroll to the expanded text that sits under the shrink-up button, and null
	 * otherwise; onClick collapses it.
	 */
	StoryContentShowTextView mCurrentStoryContentShowTextView = null;
	/***************************** Listener Object ***************************/

	private StoryResendListAdapter.OnStoryResendListAdapterListener mOnStoryResendListAdapterListener = new StoryResendListAdapter.OnStoryResendListAdapterListener()
	{
		// Returns the inner ListView, not the pull-to-refresh wrapper.
		public ListView getListView()
		{
			return mActivitiesListView.getRefreshableView();
		}

		@Override
		public void doDelete(int _position, StoryObject _story) {
			// The position is ignored; the story object alone identifies what is deleted after
			// confirmation.
			new ConfirmDialog(StoryResendActivity.this, MSG_CONFORM_DELETE_STORY, 0, 0, 0, _story)
			.Show(StoryResendActivity.this, "", TSLProxy.trans("Delete this story?"),
					TSLProxy.trans("Delete"), TSLProxy.trans("Cancel"),
					"");
		}

		@Override
		public void doResend(int _position, StoryObject _story) {
			// Same check as the Resend all button: no live connection, or an offline flag set by a
			// disconnect, shows an alert and sends nothing.
			if(!NetworkStateManager.isConnected() || mIsOffline)
			{
				CoreApp.ShowAlert(StoryResendActivity.this,
						TSLProxy.trans("No Internet Connection"),
						TSLProxy.trans("Please check your Internet connection."),
						null, null);
				return;
			}else {
				StoryController.getInstance().doResendStory(_story);
				// The activity closes right after handing the story to the controller, without
				// waiting for a result.
				StoryResendActivity.this.finish();
			}
		}

	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		// Returning true consumes the long press, so the list view does not go on to open the
		// context menu registered in onCreateCustom.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long _id)
		{
			// minus head count
			final StoryObjectUINode storyItem = (StoryObjectUINode)mStoryResendListAdapter.getItem(position - mActivitiesListView.getRefreshableView().getHeaderViewsCount());
			final StoryObject story = storyItem.mStoryObject;

			if (story==null)
				return true;

			// Label list and id list are filled in step, so index i of each describes the same
			// menu entry; Copy is the only entry added.
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<Integer> intList = new ArrayList<Integer>();
			
			if (!Util.isNullOrEmpty(story.mStoryContentObject.mText)){
				list.add(TSLProxy.trans("Copy"));
				intList.add(MSG_COPY_STORY);
			}

			// Show the menu only if there is an option
			if (list.size()>0) {
				ContextMenuDialog menuDlg = new ContextMenuDialog(StoryResendActivity.this, story);
				String[] item = new String[list.size()];
				int[] intArray = new int[intList.size()];
				for (int i=0; i<intList.size(); i++) {
					intArray[i] = intList.get(i);
				}

				// Labels and ids are passed as index-aligned arrays, and the story is the dialog's
				// data for MSG_COPY_STORY.
				menuDlg.Show(StoryResendActivity.this, TSLProxy.trans("Select an action"), list.toArray(item), intArray, true);
			}

			return true;
		}
	};

	@Override
	protected String getMainTitle(){
		return TSLProxy.trans("Draft Box");
	}

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if(id == R.id.shrink_up_imageview){
    		if(mCurrentStoryContentShowTextView != null){
    			mCurrentStoryContentShowTextView.collapse();
    		}
    	}else if(id == R.id.resend_all_button){
    		if(!NetworkStateManager.isConnected() || mIsOffline)
			{
				CoreApp.ShowAlert(StoryResendActivity.this,
						TSLProxy.trans("No Internet Connection"),
						TSLProxy.trans("Please check your Internet connection."),
						null, null);
				return;
			}else {
				// getAllStory sends every story in the adapter as one batch, and the screen then
				// closes.
				StoryController.getInstance().doResendStory(mStoryResendListAdapter.getAllStory());
				StoryResendActivity.this.finish();
			}
    	}
    }

	/**
	 * Recomputed on every scroll event. The button is hidden and the current text cleared, then
	 * the visible rows are scanned for an opened story text whose on-screen rect strictly contains
	 * the button vertically. For example, button 100–140 inside text 50–400 matches. The first
	 * match wins.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Rect topRect = new Rect();
		mShrinkUpImageView.setVisibility(View.INVISIBLE);
		mCurrentStoryContentShowTextView = null;
		if(mShrinkUpImageView.getGlobalVisibleRect(topRect)){
			for(int i=0;i<mActivitiesListView.getRefreshableView().getChildCount();i++){
				View item = mActivitiesListView.getRefreshableView().getChildAt(i);
				if(item != null){
					StoryContentShowTextView storyTextView = (StoryContentShowTextView)item.findViewById(R.id.activities_content);
					if(storyTextView != null){
						Rect bottomRect = new Rect();
						if(storyTextView.getGlobalVisibleRect(bottomRect)){
							if(storyTextView.isOpened()){
								if(topRect.top > bottomRect.top && topRect.bottom < bottomRect.bottom){
									mShrinkUpImageView.setVisibility(View.VISIBLE);
									mCurrentStoryContentShowTextView = storyTextView;
									break;
								}
							}
						}
					}

				}else{
					// A null child is only logged; the scan continues with the next row.
					MoLog.d(TAG, String.format("Child View [%s]=%s", i,"null"));
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
}
