/*
 * Shows a paged, pull-to-refresh list of a public group's gallery media. startInitRequest and the
 * pull gestures call requestData, which asks PublicGroupGalleryManager for one page using a weak
 * task back to this view. Results arrive in handlerTask and are optionally merged through
 * IContainerCallBack before reaching the adapter. A cursor string returned with each page drives
 * the next pull-up. Each finished request posts a short-delayed completion message that sets the
 * empty-view hint and stops the refresh indicator. The busy flag allows only one request in
 * flight.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupGalleryManager;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupGalleryData;
import fentario.mchatcore.model.publicgroup.TGalleryGetMediaOrder;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.PublicGroupGalleriesAdapter;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PublicGroupGalleriesContainer extends LinearLayout implements AdapterView.OnItemClickListener, ITaskHandler {
	private static final String TAG = "PublicGroupGalleriesContainer";
	/**
	 * Posted about 200 ms after a request finishes, or after an offline pull, to end the refresh
	 * and pick the empty-view hint.
	 */
	private static final int MSG_REFRESHING_COMPLETED = 0x3421;
	/**
	 * Number of items asked for per page.
	 */
	private static final int PAGE_SIZE = 20;

	public interface IContainerCallBack {
		/**
		 * Receives a non-empty fetched page. The returned list is what gets shown; null or empty
		 * adds nothing and leaves the cursor unchanged.
		 */
		List<MoPublicGroupGalleryData> mergeToTheLocalData(List<MoPublicGroupGalleryData> newData);
	}

	private IContainerCallBack mCallBack;
	private BaseActivity mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mActualListView;
	private PublicGroupGalleriesAdapter mPublicGroupGalleriesAdapter;
	/**
	 * Paging cursor sent with pull-up requests. "0" is sent for a fresh first page, and the field
	 * takes the mark returned with each page that adds items.
	 */
	private String mCurSearchMark = "0";

	private MoPublicGroup mPublicGroup;
	private View mEmptyListView;
	/**
	 * True from sending a request until the manager reports back; requestData ignores calls while
	 * it is set.
	 */
	private boolean mIsRequesting = false;
	/**
	 * Whether the current request is a first page, which decides if arriving data replaces or
	 * extends the list.
	 */
	private boolean mIsFirst = true;
	/**
	 * Set after the first startInitRequest even when offline, so later calls only refresh the
	 * adapter and a pull-down is needed to retry.
	 */
	private boolean mInitRequested = false;
	private TGalleryGetMediaOrder mGetMediaOrder = TGalleryGetMediaOrder.ELATEST;

	public PublicGroupGalleriesContainer(Context context) {
		super(context);
		initUI(context);
	}

	public PublicGroupGalleriesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	@SuppressLint("NewApi")
	public PublicGroupGalleriesContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	@Override
	public void handlerTask(int nMsgType, int msg1, int msg2, Object obj) {
		switch (nMsgType) {
			// The payload is an Object array holding the media list at index 0 and the next search
			// mark at index 1.
			case PublicGroupGalleryManager.MSG_GET_MEDIAS_SUCCESSED: // media list received
				if (obj != null) {
					Object[] data = (Object[]) obj;
					updateAdapterData((List<MoPublicGroupGalleryData>) data[0], (String) data[1]);
				}
			// The success case has no break and falls through, so every finished request, with or
			// without data, runs the same finishing step.
			case PublicGroupGalleryManager.MSG_GET_MEDIAS_FAILED: // media request finished without data
				freshUIAfterGetMedias();
				break;
			case MSG_REFRESHING_COMPLETED:
				// The hint is chosen from the current network state: "no gallery" when connected,
				// "offline" otherwise.
				if (NetworkStateManager.isConnected()) {
					refreshEmptyView(TEmptyState.ENULLDATA);
				} else {
					refreshEmptyView(TEmptyState.EOFFLINE);
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
		}
	}

	public void startInitRequest() {
		if (!mInitRequested) {
			if (checkNetwork()) {
				mContext.showLoadingBar("");
				requestData(true);
			} else {
				refreshEmptyView(TEmptyState.EOFFLINE);
			}
			mInitRequested = true;
		} else {
			mPublicGroupGalleriesAdapter.notifyDataSetChanged();
		}
	}

	public void setPublicGroup(MoPublicGroup publicGroup) {
		mPublicGroup = publicGroup;
		if (null != mPublicGroupGalleriesAdapter) {
			// The adapter exists once initUI has run with a BaseActivity context; the check covers
			// the case where it was not created.
			mPublicGroupGalleriesAdapter.setPublicGroup(mPublicGroup);
		}
	}

	public void setGetMediaOrder(TGalleryGetMediaOrder order) {
		mGetMediaOrder = order;
	}

	/**
	 * 外部与内部数据逻辑交互的类,
	 *
	 * @param callBack
	 */
	public void setCallBack(IContainerCallBack callBack) {
		mCallBack = callBack;
	}

	private void initUI(Context context) {
		// Other methods use mContext, the list and the adapter without null checks, so this view
		// must be created with a BaseActivity context.
		if (context instanceof BaseActivity) {
			mContext = (BaseActivity) context;
			addView(CoreApp.Inflate(context, R.layout.public_group_galleies_container), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
			initPullToRefreshListView();
		} else {
			return;
		}
	}

	enum TEmptyState {
		EINIT, EOFFLINE, ENULLDATA
	}

	private void refreshEmptyView(TEmptyState state) {
		switch (state) {
			case EINIT:
				// While a request runs, the picture and text are blanked so no stale offline or
				// no-gallery hint shows.
				Util.resetEmptyViewPicture(mEmptyListView, 0);
				Util.resetEmptyViewHintText(mEmptyListView, "");
				break;
			case EOFFLINE:
				Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_nointernet);
				Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Internet Connection"));
				break;
			case ENULLDATA:
				Util.resetEmptyViewHintText(mEmptyListView, TSLProxy.trans("No Gallery"));
				Util.resetEmptyViewPicture(mEmptyListView, R.drawable.ic_sticker_search);
				break;
		}
	}

	private void requestData(boolean first) {
		if (!mIsRequesting) {
			mIsFirst = first;
			String searchMark = mIsFirst ? "0" : mCurSearchMark;
			// mPublicGroup must be set before any request, because its group id is read here.
			// First-page requests always send "0" rather than the stored cursor.
			PublicGroupGalleryManager.getInst().handlerOnGetMediasbyOrder(new KWeakTask(this), true, mPublicGroup.getGroupId(), searchMark, PAGE_SIZE, mGetMediaOrder);
			mIsRequesting = true;
			refreshEmptyView(TEmptyState.EINIT);
		}
	}

	private void initPullToRefreshListView() {
		//设置上拉下拉提示语
		mPullToRefreshListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
		mPullToRefreshListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
		mPullToRefreshListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));

		mPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
		mPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
		mPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
		mPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());

		//空界面
		mEmptyListView = Util.generateEmptyView(mContext, 0, "");
		// The empty view is attached to the list, and refreshEmptyView swaps its picture and text.
		mPullToRefreshListView.setEmptyView(mEmptyListView);

		//设置上拉下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MoListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MoListView> refreshView) {
				//下拉刷新
				if (checkNetwork()) {
					requestData(true);
				} else {
					// An offline pull still posts a completion message so the refresh indicator
					// stops and the offline hint shows; checkNetwork has already shown the error
					// dialog.
					KTask task = new KTask(PublicGroupGalleriesContainer.this, MSG_REFRESHING_COMPLETED);
					task.PostToUI(null, 200);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MoListView> refreshView) {
				//上拉刷新
				if (checkNetwork()) {
					requestData(false);
				} else {
					KTask task = new KTask(PublicGroupGalleriesContainer.this, MSG_REFRESHING_COMPLETED);
					task.PostToUI(null, 200);
				}
			}
		});

		mPublicGroupGalleriesAdapter = new PublicGroupGalleriesAdapter(mContext);
		mActualListView = mPullToRefreshListView.getRefreshableView();

		mActualListView.setAdapter(mPublicGroupGalleriesAdapter);
		mActualListView.setOnItemClickListener(this);
	}

	private boolean checkNetwork() {
		if (NetworkStateManager.isConnected()) {
			return true;
		} else {
			// Returning false here also shows a network-error dialog each time, as a side effect
			// of the check.
			new NetWorkErrorDialog(mContext, false, false).show();
			return false;
		}
	}

	private void updateAdapterData(List<MoPublicGroupGalleryData> data, String newSearchMark) {
		List<MoPublicGroupGalleryData> temp = new ArrayList<>();

		// The fetched page goes through the callback when one is set, otherwise it is used as is.
		if (data != null && data.size() > 0) {
			if (mCallBack != null) {
				List<MoPublicGroupGalleryData> deatils = mCallBack.mergeToTheLocalData(data);
				if (deatils != null && deatils.size() > 0) {
					temp.addAll(deatils);
				}
			} else {
				temp.addAll(data);
			}
		}

		// An empty result leaves both the list and the cursor untouched, so even a pull-down keeps
		// the old items.
		if (temp.size() > 0) {
			mCurSearchMark = newSearchMark;
			// A first-page result clears the adapter before adding, replacing the list; a pull-up
			// result is appended.
			if (mIsFirst) {
				mPublicGroupGalleriesAdapter.clear();
			}
			mPublicGroupGalleriesAdapter.addAll(temp);
		}
	}

	public void deleteAdapterData(List<String> ids) {
		mPublicGroupGalleriesAdapter.deleteIds(ids);
	}

	private void freshUIAfterGetMedias() {
		mContext.dismissLoadingBar();
		mIsRequesting = false;
		// The busy flag is cleared before the completion message is posted, so a new pull can
		// start even before the indicator stops.
		KTask task = new KTask(this, MSG_REFRESHING_COMPLETED);
		task.PostToUI(null, 200);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}



}
