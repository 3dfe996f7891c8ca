/*
 * Shows the public groups of one topic, passed in the intent, in two list containers, one ordered
 * by latest and one by hottest. A tab bar with empty tab contents only decides which container is
 * visible and starts that container's initial request. Both containers call back into
 * mergeToTheLocalData, which keeps one map of groups keyed by group id, so a group listed in both
 * is the same object, updated in place. A fade overlay is hidden on tap and on every resume.
 */
package fentario.mchatcore.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupBuild;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.model.publicgroup.TTopicOrder;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.view.PublicGroupListByTopicContainer;
import fentario.mchatcore.util.TSLProxy;

@SuppressWarnings("deprecation")
public class PublicGroupListByTopicActivity extends BaseActivity implements
		ITaskHandler, PublicGroupListByTopicContainer.IContainerCallBack {
	private static final String TAG = "PublicGroupListByTopicActivity";
	/** params **/
	public static final String TOPIC_OBJECT = "TOPIC_OBJECT";
	/**
	 * Groups seen by either container, keyed by group id and filled only by mergeToTheLocalData.
	 */
	private SparseArray<MoPublicGroup> mLocalGroups = new SparseArray<MoPublicGroup>();
	/** views **/
	private View mFadeLayout;
	private PublicGroupListByTopicContainer mLatestContainer;
	private PublicGroupListByTopicContainer mHottestContainer;
	private TabHost mTabHost;
	/** params **/
	private MoPublicGroupTopic mTopic = null;
	/**
	 * Starts at latest, matching the first tab added, and is replaced from the tab id on each tab
	 * change.
	 */
	private TTopicOrder mOrder = TTopicOrder.ELATEST;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		if (getIntent().hasExtra(TOPIC_OBJECT)) {
			mTopic = (MoPublicGroupTopic) getIntent().getSerializableExtra(
					TOPIC_OBJECT);
		}
		// Without a topic the activity is finished.
		if (mTopic == null) {
			finish();
		}
		setContentView(R.layout.pg_public_group_list_by_topic);
		{
			/** latest **/
			mLatestContainer = (PublicGroupListByTopicContainer) findViewById(R.id.latest_container);
			mLatestContainer.setOrder(TTopicOrder.ELATEST);
			mLatestContainer.setTopic(mTopic);
			/** hottest **/
			mHottestContainer = (PublicGroupListByTopicContainer) findViewById(R.id.hottest_container);
			mHottestContainer.setOrder(TTopicOrder.EHOTTEST);
			mHottestContainer.setTopic(mTopic);
		}
		/** fade **/
		mFadeLayout = findViewById(R.id.fade_layout);
		mFadeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeExpand();
			}
		});
		/** refresh **/
		refreshContainerView();
		initTab();
	}

	private void closeExpand() {
		if (mFadeLayout != null) {
			mFadeLayout.setVisibility(View.GONE);
		}
	}

	/** init tab **/
	private void initTab() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		// Removing existing tabs leaves the two added below as the only ones.
		mTabHost.clearAllTabs();

		/** latest tab **/
		TabHost.TabSpec tab_latest = mTabHost.newTabSpec("" + TTopicOrder.ELATEST);
		tab_latest.setIndicator(createTabIndicator(TTopicOrder.ELATEST));
		tab_latest.setContent(new EmptyTab());
		mTabHost.addTab(tab_latest);

		/** hottest tab **/
		TabHost.TabSpec tab_hottest = mTabHost.newTabSpec("" + TTopicOrder.EHOTTEST);
		tab_hottest.setIndicator(createTabIndicator(TTopicOrder.EHOTTEST));
		tab_hottest.setContent(new EmptyTab());
		mTabHost.addTab(tab_hottest);

		/** background and tab switching **/
		mTabHost.setBackgroundColor(Color.WHITE);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The tab id is one of the tags built in initTab from these same constants, so it
				// parses back to an order.
				mOrder = TTopicOrder.valueOf(tabId);
				// Every tab switch calls startInitRequest again on the newly shown container.
				refreshContainerView();
			}
		});
	}

	private View createTabIndicator(TTopicOrder order) {
		View v_tab_hot_product = CoreApp.Inflate(this,
				R.layout.tab_public_group);
		TextView text = (TextView) v_tab_hot_product.findViewById(R.id.title);
		// Any other order leaves the layout's own title text.
		switch (order) {
		case ELATEST:
			text.setText(TSLProxy.trans("New"));
			break;
		case EHOTTEST:
			text.setText(TSLProxy.trans("Hot"));
			break;
		}
		return v_tab_hot_product;
	}

	private void refreshContainerView() {
		// Only the selected container is visible; the other is set to GONE without being cleared.
		switch (mOrder) {
		case ELATEST:
			mLatestContainer.setVisibility(View.VISIBLE);
			mLatestContainer.startInitRequest();
			mHottestContainer.setVisibility(View.GONE);
			break;
		case EHOTTEST:
			mHottestContainer.setVisibility(View.VISIBLE);
			mHottestContainer.startInitRequest();
			mLatestContainer.setVisibility(View.GONE);
			break;
		}

	}

	/** empty tab content; the containers show the pages **/
	private class EmptyTab implements TabHost.TabContentFactory {
		private View mContent;

		@Override
		public View createTabContent(String tag) {
			// Each tab has its own factory, which lazily creates one hidden placeholder, so the
			// TabHost content area stays empty while the containers show the lists.
			if (mContent == null) {
				mContent = new View(PublicGroupListByTopicActivity.this);
				mContent.setVisibility(View.GONE);
			}
			return mContent;
		}
	}

	@Override
	protected String getMainTitle() {
		return mTopic.getName(Configs.IsRTL());
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	public void handlerTask(int task_type, int task_id, int result_code,
			Object obj) {
	}

	/** group list container callback **/
	@Override
	public ArrayList<MoPublicGroup> mergeToTheLocalData(
			ArrayList<MoPublicGroup> mopublicGroupList) {
		ArrayList<MoPublicGroup> container_list = new ArrayList<MoPublicGroup>();
		// Null or empty input gives an empty list, not null.
		if (mopublicGroupList != null && mopublicGroupList.size() > 0) {
			for (MoPublicGroup l_group : mopublicGroupList) {
				// For example, if a group with id 7 is already stored, the incoming copy's data is
				// merged into the stored object, and that stored object is returned, so both
				// containers keep referring to one instance.
				MoPublicGroup g_group = mLocalGroups.get(l_group.getGroupId());
				if (g_group != null) {
					// Update the local data
					new MoPublicGroupBuild(l_group).megerTo(g_group);
					container_list.add(g_group);
				} else {
					// Insert into the local data
					mLocalGroups.put(l_group.getGroupId(), l_group);
					container_list.add(l_group);
				}
			}
		}
		return container_list;
	}

	/** life cycle **/
	@Override
	protected void onResume() {
		// The overlay is hidden before the base class resumes.
		closeExpand();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both lists are redrawn on each start, so merged changes to shared group objects appear
		// in the hidden list as well.
		if (mLatestContainer != null) {
			mLatestContainer.notifyDataSetChanged();
		}
		if (mHottestContainer != null) {
			mHottestContainer.notifyDataSetChanged();
		}
	}

	enum TEmptyState {
		EINIT, EOFFLINE, ENULLDATA
	}

	@Override
	protected void onDestroy() {
		// Both containers are cleared, not only the visible one.
		mLatestContainer.clear();
		mHottestContainer.clear();
		super.onDestroy();
	}
}
