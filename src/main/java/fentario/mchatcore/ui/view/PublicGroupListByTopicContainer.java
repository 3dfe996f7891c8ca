/*
 * Shows a paged, pull-to-refresh list of public groups for one topic, in latest or hottest order.
 * A pull down, or the single startInitRequest call, loads the first page; a pull up asks for the
 * next page. requestData sends the request through PublicGroupManager with a weak task back to
 * this view. The answer arrives in handlerTask, which may pass the page through the owner's
 * callback, replaces or appends the adapter rows and advances the page offset. The mIsRequesting,
 * mIsFirst, mHasMore and mCurrentIndex fields carry state between the request and its answer.
 * setTopic must be called before any request, or requestData sends nothing.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentario.proto.group.info.OrderType;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.model.publicgroup.TRoleInGroup;
import fentario.mchatcore.model.publicgroup.TTopicOrder;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.PublicGroupInfoActivity;
import fentario.mchatcore.ui.activity.PublicGroupJoinActivity;
import fentario.mchatcore.ui.adapter.PublicGroupMainAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupListByTopicContainer extends LinearLayout implements AdapterView.OnItemClickListener, ITaskHandler {
	private static final String TAG = "PublicGroupListByTopicContainer";
	// widgets
	private BaseActivity mContext = null;

	private PullToRefreshListView mPullToRefreshListView = null;
	private PublicGroupMainAdapter mPublicGroupMainAdapter = null;
	/**
	 * Offset of the next page to request. It is reset to 0 for a first-page load and raised by
	 * PAGE_SIZE after every successful answer, however many groups came back: after the first page
	 * it is 20, so the next pull up asks from 20.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set when a request is sent and cleared by the success or failure message. While it is set,
	 * requestData ignores new pulls, so this view keeps at most one list request in flight.
	 */
	private boolean mIsRequesting = false;
	/**
	 * Read only for pull-up loads. When false, a pull up ends the refresh indicator without
	 * contacting the server.
	 */
	private boolean mHasMore = true;
	/**
	 * Tells whether the request in flight started at the first page. handlerTask reads it to
	 * choose between replacing and appending the adapter rows.
	 */
	private boolean mIsFirst = true;
	/**
	 * Makes startInitRequest act only once, even when that one call found no connection.
	 */
	private boolean mInitRequested = false;

	private MoPublicGroupTopic mTopic = null;
	/**
	 * ELATEST maps to server order CreateTime; every other value maps to GroupMessage.
	 */
	private TTopicOrder mOrder = TTopicOrder.ELATEST;

	private View mEmptyListView = null;

	private Button mLatestButton = null;
	private Button mHottestButton = null;

	private IContainerCallBack mCallBack = null;

	/**
	 * Joins started from a list row always take the verifying branch of doJoinGroup, which opens
	 * the join screen.
	 */
	private PublicGroupMainAdapter.IAdapterCallbackFun mAdapterCallbackFun = new PublicGroupMainAdapter.IAdapterCallbackFun() {

		@Override
		public void doJoinGroup(MoPublicGroup publicgroup) {
			PublicGroupListByTopicContainer.this.doJoinGroup(publicgroup, true);
		}

	};

	private final static int MSG_ON_NETWORK_OFFLINE = 2000;
	private final static int MSG_ON_LOGIN_SUCCESSFUL = 2001;
	/**
	 * Posted with a 100 ms delay to end the pull indicator when no request is sent, and handled in
	 * handlerTask.
	 */
	private final static int MSG_ON_REFRESH_COMPLETE = 2002;

	/**
	 * Lets the owner rework each server page before it is displayed. The returned list is what
	 * gets added, so a null or empty return adds nothing for that page.
	 */
	public static interface IContainerCallBack {
		ArrayList<MoPublicGroup> mergeToTheLocalData(ArrayList<MoPublicGroup> publicGroupArray);
	}

	@SuppressLint("NewApi")
	public PublicGroupListByTopicContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public PublicGroupListByTopicContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public PublicGroupListByTopicContainer(Context context) {
		super(context);
		initUI(context);
	}

	public void setOrder(TTopicOrder order) {
		mOrder = order;
	}

	public void setTopic(MoPublicGroupTopic topic) {
		mTopic = topic;
	}

	public void setCallBack(IContainerCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * When the context is not a BaseActivity, nothing is inflated and every view field stays null.
	 */
	private void initUI(Context context) {
		if ((context instanceof BaseActivity) == false) {
			return;
		}
		mContext = (BaseActivity) context;
		// -1 is MATCH_PARENT, so the inflated layout fills this container in both directions.
		addView(CoreApp.Inflate(context, R.layout.public_group_list_by_topic_container),
				new LinearLayout.LayoutParams(-1, -1));

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
		mPullToRefreshListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
		mPullToRefreshListView.getHeadLoadingLayout()
				.setRefreshingLabel(TSLProxy.trans("Loading..."));
		mPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
		mPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
		mPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy
				.trans("Loading..."));

		mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
				if (!NetworkStateManager.isConnected()) {
					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
					Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
					Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));

					// Ends the pull indicator 100 ms later through handlerTask, which also puts
					// back the default search picture and "No Public groups" text in place of the
					// no-connection hint.
					new KTask(PublicGroupListByTopicContainer.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null,
							100);
					return;
				}
				// A pull down always reloads from the first page and replaces the rows when the
				// answer arrives.
				mIsFirst = true;
				requestData(mIsFirst);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
				if (!NetworkStateManager.isConnected()) {
					CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
					Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
					Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));

					new KTask(PublicGroupListByTopicContainer.this, MSG_ON_REFRESH_COMPLETE).PostToUI(null,
							100);
					return;
				}
				// A pull up appends to the current rows, starting at mCurrentIndex.
				mIsFirst = false;
				requestData(mIsFirst);
			}
		});

		ListView listView = mPullToRefreshListView.getRefreshableView();

		mPublicGroupMainAdapter = new PublicGroupMainAdapter(mContext, mAdapterCallbackFun);
		listView.setAdapter(mPublicGroupMainAdapter);
		listView.setOnItemClickListener(this);

		// Default empty view. The no-connection and loading states later swap its picture and text
		// in place.
		mEmptyListView = Util.generateEmptyView(mContext, R.drawable.ic_sticker_search,
				TSLProxy.trans("No Public groups"));

		mPullToRefreshListView.setEmptyView(mEmptyListView);
	}

	/**
	 * Loads the first page once. The empty view's text and picture are cleared while loading, so
	 * "No Public groups" does not show behind the loading bar before the answer arrives.
	 */
	public void startInitRequest() {

		if (!mInitRequested) {
			if (!NetworkStateManager.isConnected()) {
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
				Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
				Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
			} else {
				mIsFirst = true;
				requestData(mIsFirst);

				Util.resetEmptyViewHintText(mEmptyListView, "");
				Util.resetEmptyViewPicture(mEmptyListView, 0);

				mContext.showLoadingBar("");
			}

			// Set even when offline, so later calls do nothing and a pull down is then the only
			// way to load.
			mInitRequested = true;
		}
	}

	/**
	 * Sends one page request, unless a request is already pending or no topic is set. A first-page
	 * request restarts from offset 0. A later-page request is sent only while mHasMore holds;
	 * otherwise the refresh indicator is simply ended.
	 */
	private void requestData(boolean isFirst) {
		OrderType requestOrder = (mOrder == TTopicOrder.ELATEST)
				? OrderType.CreateTime
				: OrderType.GroupMessage;

		if (!mIsRequesting && mTopic != null) {
			if (isFirst) {
				// Resetting here means the offset grows from 0 again after the answer: 0, then 20,
				// then 40.
				mCurrentIndex = 0;
				PublicGroupManager.getInst()
						.handlerOnPublicGroupGetMainListTopicFromServerAsync(new KWeakTask(this),
								mCurrentIndex, PAGE_SIZE, requestOrder, mTopic.getTopicType(), true);
				mIsRequesting = true;
			} else {
				if (mHasMore) {
					PublicGroupManager.getInst()
							.handlerOnPublicGroupGetMainListTopicFromServerAsync(new KWeakTask(this),
									mCurrentIndex, PAGE_SIZE, requestOrder, mTopic.getTopicType(), true);
					mIsRequesting = true;
				} else {
					// No more pages, so the pull-up indicator is ended after 100 ms without a
					// server call.
					new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100);
				}
			}
		}

	}

	/**
	 * With verification, the group is handed to the join screen. Without it, the group is joined
	 * directly after a connection check, and a loading bar stays up until an answer arrives.
	 */
	private void doJoinGroup(MoPublicGroup mPublicGroup, boolean isNeedVerify) {
		if (isNeedVerify) {
			Intent intent = new Intent(mContext, PublicGroupJoinActivity.class);
			intent.putExtra("PUBLIC_GROUP_ID_KEY", mPublicGroup);
			mContext.startActivity(intent);
		} else {
			if (!NetworkStateManager.isConnected()) {
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
				return;
			}

			PublicGroupManager.getInst().handlerOnPublicGroupJoinWithoutVerifyAsync(new KWeakTask(this),
					mPublicGroup.getGroupId(), true);
			mContext.showLoadingBar(TSLProxy.trans("Processing..."));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so they are subtracted to get the adapter index.
		// A null item, for example from a position outside the data, is ignored.
		Object object = mPublicGroupMainAdapter.getItem(
				position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());

		if (object == null) {
			return;
		}

		MoPublicGroup info = (MoPublicGroup) object;

		// Logs the open with flags: is_m is 1 only for a normal member and is_o is 1 only for the
		// owner, so a group the user is not in logs 0 for both.
		StatisticsFactory
				.getLoginStatIns().addLogObject(
						new LogObject(IStatisticsConstant.ID_PUBLIC_GROUP_TOPIC_GROUP_INFO)
								.putParam("group_id", info.getGroupId())
								.putParam("is_m",
										info.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_NORMAL_MEMBER
												? 1 : 0)
								.putParam("is_o",
										info.getMyRoleInThisGroup() == TRoleInGroup.E_ROLE_OWNER ? 1 : 0));

		Intent intent = new Intent(mContext, PublicGroupInfoActivity.class);
		intent.putExtra("PUBLIC_GROUP_OBJECT_KEY", info);
		mContext.startActivity(intent);
	}

	/**
	 * Number of groups asked for per request, and the step by which mCurrentIndex grows after each
	 * successful answer.
	 */
	private final static int PAGE_SIZE = 20;

	@Override
	public void handlerTask(int msgWhat, int from, int code, Object param) {
		switch (msgWhat) {
		case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_SUCCESS:
		case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_SUCCESS: {

			mContext.dismissLoadingBar();
			mIsRequesting = false;

			// The answer arrives as an array: a has-more flag, an error code and the list of
			// groups, in that order.
			Object[] temp = (Object[]) param;
			int hasMore = (Integer) temp[0];
			int errorCode = (Integer) temp[1];
			@SuppressWarnings("unchecked")
			ArrayList<MoPublicGroup> dataList = (ArrayList<MoPublicGroup>) temp[2];

			ArrayList<MoPublicGroup> array = new ArrayList<MoPublicGroup>();
			if (dataList != null && dataList.size() > 0) {
				// With a callback, only the callback's result is shown. Without one, the server
				// list is added as it came.
				if (mCallBack != null) {
					ArrayList<MoPublicGroup> tempGroupArray = mCallBack.mergeToTheLocalData(dataList);

					if (tempGroupArray != null && tempGroupArray.size() > 0) {
						array.addAll(tempGroupArray);
					}
				} else {
					array.addAll(dataList);
				}
			}

			// mHasMore becomes true only when the flag's value is 0. Any other value stops further
			// pull-up requests.
			mHasMore = (hasMore == 0);

			// A first-page answer replaces the rows; a later page is appended below them.
			if (mIsFirst) {
				mPublicGroupMainAdapter.clear();
			}
			mPublicGroupMainAdapter.addAll(array);
			mPublicGroupMainAdapter.notifyDataSetChanged();
			Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));
			Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);

			mPullToRefreshListView.onRefreshComplete();

			mCurrentIndex += PAGE_SIZE;
		}
			break;
		case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_HOTTEST_FAILED:
		case PublicGroupManager.MSG_PUBLIC_GROUP_GET_MAIN_LIST_LATEST_FAILED: {

			mContext.dismissLoadingBar();
			mIsRequesting = false;

			// A failure leaves the current rows and offset unchanged, so the same page is asked
			// for again on the next pull.
			Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
			Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));

			mPullToRefreshListView.onRefreshComplete();

		}
			break;

		case MSG_ON_REFRESH_COMPLETE:
			mPullToRefreshListView.onRefreshComplete();
			Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Public groups"));
			Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
			break;
		default:
			break;
		}
	}

	/**
	 * Safe to call before initUI has built the adapter, unlike clear, which uses the adapter
	 * without a check.
	 */
	public void notifyDataSetChanged() {
		if (mPublicGroupMainAdapter != null) {
			mPublicGroupMainAdapter.notifyDataSetChanged();
		}
	}

	public void clear() {
		mPublicGroupMainAdapter.clear();

	}
}
