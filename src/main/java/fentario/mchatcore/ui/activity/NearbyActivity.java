/*
 * Shows people near the user's location in a pull-to-refresh list that can be filtered by gender
 * from a spinner in the title, and lets the user clear their shared location before leaving. On a
 * first visit, a hint page sits in front of the list in a ViewFlipper. Accepting its dialog marks
 * the hint as seen in shared preferences, and from then on the spinner title and the
 * clear-location menu are shown. A fetch runs requestNeaybyPeople, then the GPSProxy2 location
 * callback mGPSTaskHandler, then FriendsGetNearbyPeopleRequest, then onSucceeded or onFailed,
 * which post a KTask back to handlerTask to update the adapter and the empty view. mIsRequesting,
 * mCurrentPage, mHasMore and mLastRequestId are shared across these steps to block overlapping
 * fetches, page through results and ignore replies to superseded requests.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.MoListView;
import com.handmark.pulltorefresh.library.MoScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FriendsClearNearbyRequest;
import fentario.mchatcore.net.http.fun.FriendsGetNearbyPeopleRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.adapter.NearbyAdapter;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.IgnoreConfirmDialog;
import fentario.mchatcore.util.GPSProxy2;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class NearbyActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, IRequestHandler, ITaskHandler
{

	public static final int			REQUEST_NEARBY				= 16400;

	/**
	 * Child indexes in mViewFlipper. PAGE_ID_NEARBY is 1 because the list is added after the hint
	 * page on a first visit; once the hint has been accepted, the list is added as the only child.
	 */
	private static final int		PAGE_ID_HINT				= 0;
	private static final int		PAGE_ID_NEARBY				= 1;

	/**
	 * Action codes handled in handlerTask, either posted through KTask or passed as the result
	 * codes of the confirm dialogs.
	 */
	private static final int		MSG_GPS_CHANGE				= 2000;
	private static final int		MSG_GET_NEARBY_SUCCESS		= 2001;
	private static final int		MSG_GET_NEARBY_MORE_SUCCESS	= 2002;
	private static final int		MSG_ON_NETWORK_OFFLINE		= 2003;
	private static final int		MSG_ON_LOGIN_SUCCESSFUL		= 2004;
	private static final int		MSG_ON_OPEN_GPS_OK			= 2005;
	private static final int		MSG_ON_OPEN_GPS_CANCEL		= 2006;
	private static final int		MSG_ON_REFRESHING			= 2007;
	private static final int		MSG_ON_REFRESH_COMPLETE		= 2008;
	private static final int		MSG_ON_GET_DATA_FAILED		= 2009;

	/**
	 * Clear-location flow: MSG_ON_CLEAR_NEARBY sends the request, _SUCCESS and _FAIL are posted
	 * from onSucceeded and onFailed, and _OK and _RETRY come from the dialog buttons shown after
	 * them.
	 */
	private static final int		MSG_ON_CLEAR_NEARBY			= 2010;
	private static final int		MSG_ON_CLEAR_NEARBY_OK		= 2011;
	private static final int		MSG_ON_CLEAR_NEARBY_SUCCESS	= 2012;
	private static final int		MSG_ON_CLEAR_NEARBY_FAIL	= 2013;
	private static final int		MSG_ON_CLEAR_NEARBY_RETRY	= 2014;
	private static final int		MSG_ON_IGNORE_NEARBY_OK		= 2015;
	private static final int		MSG_ON_IGNORE_NEARBY_CANCEL	= 2016;

	/**
	 * Id returned by the latest send(). onSucceeded applies a nearby reply only when its id
	 * matches, so a late reply to an earlier fetch neither advances the page nor changes the list.
	 * The clear request also writes this field.
	 */
	private int						mLastRequestId;

	/**
	 * Page index sent with each nearby request. It is reset to 0 for a fresh load and incremented
	 * on each accepted success; for example, after two accepted pages it is 2, so the next scroll
	 * to the end asks for page 2.
	 */
	private int						mCurrentPage				= 0;
	/**
	 * Becomes false when a successful nearby reply holds no peers, which stops the last-item
	 * listener from loading more until a pull-to-refresh sets it back to true.
	 */
	private boolean					mHasMore					= true;

	/**
	 * Set when the user is sent to the location settings screen, so that onResume reloads the list
	 * once when they come back.
	 */
	private boolean					mIsCheckingGPS				= false;

	private GPSProxy2				mGPSProxy2					= new GPSProxy2();

	private Spinner					mTitleView;

	private ViewFlipper				mViewFlipper;

	private PullToRefreshListView	mNearbyPullToRefreshListView;
	private NearbyAdapter			mNearbyAdapter;
	private View					mHeaderView;

	/**
	 * get gps data from {@link GPSProxy2} and request nearby
	 */
	private ITaskHandler			mGPSTaskHandler				= new ITaskHandler()
																{

																	// Receives the location found by GPSProxy2 as obj.
																	// When it is null, the Configs default coordinates
																	// are used instead, so a request is always sent and
																	// its reply always clears mIsRequesting. The gender
																	// filter falls back to the EGENDER_UNKNOWN value,
																	// which the spinner shows as "All".
																	@Override
																	public void handlerTask(int action, int result, int param2, Object obj)
																	{
																		Location location = (Location) obj;
																		if (location != null)
																		{
																			mLastRequestId = new FriendsGetNearbyPeopleRequest(
																					NearbyActivity.this,
																					location.getLongitude(),
																					location.getLatitude(),
																					SharedPreferencesFactory.getNearbyFilter(
																							NearbyActivity.this,
																							TMonetPeerGender.EGENDER_UNKNOWN
																									.getIntValue()),
																					mCurrentPage).send();
																		} else
																		{
																			mLastRequestId = new FriendsGetNearbyPeopleRequest(
																					NearbyActivity.this,
																					Configs.GetDefLongitude(),
																					Configs.GetDefLatitude(),
																					SharedPreferencesFactory.getNearbyFilter(
																							NearbyActivity.this,
																							TMonetPeerGender.EGENDER_UNKNOWN
																									.getIntValue()),
																					mCurrentPage).send();
																		}
																	}

																};
	/**
	 * True from the start of a location lookup until onSucceeded or onFailed handles a nearby
	 * reply; requestNeaybyPeople returns early while it is set.
	 */
	private boolean					mIsRequesting;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState)
	{
		setContentView(R.layout.pg_nearby);

		((TextView) findViewById(R.id.nearby_text_check)).setText(TSLProxy.trans("No Internet Connection"));

		// A single empty-state view is reused for both the "no users" text and the error text
		// through Util.resetEmptyViewHintText. handlerTask attaches it as the list's empty view
		// only when the adapter has no items.
		mHeaderView = Util.generateEmptyView(this, R.drawable.dj_ic_blank_nearby,
				TSLProxy.trans("Oops! We are unable to find users nearby."));

		mViewFlipper = (ViewFlipper) findViewById(R.id.pg_nearby_viewflipper);

		mNearbyAdapter = new NearbyAdapter(this);

		View nearbyView;
		nearbyView = CoreApp.Inflate(this, R.layout.nearby_list);
		mNearbyPullToRefreshListView = (PullToRefreshListView) nearbyView.findViewById(R.id.pg_nearby_pull_refresh_list);
		ListView actualListView = mNearbyPullToRefreshListView.getRefreshableView();
		// Horizontal padding of 10 density-scaled units on each side; for example, density 2.0
		// gives 20 pixels. The top and bottom padding are kept as they are.
		actualListView.setPadding((int) (Configs.GetScreenDensity() * 10), actualListView.getPaddingTop(),
				(int) (Configs.GetScreenDensity() * 10), actualListView.getPaddingBottom());
		actualListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		mNearbyPullToRefreshListView.getHeadLayout().setPullLabel(TSLProxy.trans("Pull down to refresh"));
		mNearbyPullToRefreshListView.getHeadLayout().setReleaseLabel(TSLProxy.trans("Release to refresh"));
		mNearbyPullToRefreshListView.getHeadLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
		mNearbyPullToRefreshListView.getFootLayout().setPullLabel(TSLProxy.trans("Pull up to load more"));
		mNearbyPullToRefreshListView.getFootLayout().setReleaseLabel(TSLProxy.trans("Release to load more"));
		mNearbyPullToRefreshListView.getFootLoadingLayout().setRefreshingLabel(TSLProxy.trans("Loading..."));
		mNearbyPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{

			@Override
			public void onLastItemVisible()
			{
				// Load-more runs only when online, with no fetch in flight, and when the last
				// reply was not empty. mCurrentPage is not reset here, so the next page is
				// requested.
				if (NetworkStateManager.isConnected() && !mIsRequesting && mHasMore)
				{
					requestNeaybyPeople();
				}
			}
		});
		mNearbyPullToRefreshListView.getRefreshableView().setIsRTL(Configs.IsRTL());
		mNearbyPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MoListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<MoListView> refreshView)
			{
				if (NetworkStateManager.isConnected())
				{
					// A pull-down restarts paging from page 0 and turns load-more back on.
					mCurrentPage = 0;
					mHasMore = true;
					requestNeaybyPeople();
				} else
				{
					// When offline, the failure message is posted after 100 ms; it ends the
					// refresh indicator and shows the error empty view if the list is empty.
					new KTask(NearbyActivity.this, MSG_ON_GET_DATA_FAILED).PostToUI(null, 100L);
					CoreApp.ShowShortNote(TSLProxy
							.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
				}
			}
		});
		actualListView.setAdapter(mNearbyAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Click positions count the list's header rows, so the header count is subtracted
				// to index the adapter; with one header, position 1 maps to item 0.
				MonetPeer2 myItem = (MonetPeer2) mNearbyAdapter.getItem((position - actualListView.getHeaderViewsCount()));
				Intent intent = new Intent(NearbyActivity.this, ProfileAcitivity.class);
				intent.putExtra("EXT_PEER_OBJECT", myItem);
				intent.putExtra("EXT_ACTION_TYPE", IProfileActivity.ACTION_FROM_STRANGER);
				intent.putExtra("EXT_FROM", "nearby");
				startActivity(intent);
			}
		});
		registerForContextMenu(actualListView);

		// Once the hint has been accepted, the list is the only flipper child; otherwise the hint
		// page goes in at index 0 and the list at index 1.
		if (SharedPreferencesFactory.getNearbyHintedUser(this, false))
		{
			mViewFlipper.addView(nearbyView);
			if (!NetworkStateManager.isConnected())
			{
				onNetworkOffline();
			}
		} else
		{
			// add nearby_hint_user.xml to viewflipper
			View hintView = CoreApp.Inflate(this, R.layout.nearby_hint_user);
			((MoScrollView) hintView.findViewById(R.id.scroll_view)).setIsRTL(Configs.IsRTL());
			((TextView) hintView.findViewById(R.id.nearby_hint_text))
					.setText(TSLProxy
							.trans("You can see people nearby here and they can see you as well. Your location data will be cleared manually at any time."));
			Button button = (Button) hintView.findViewById(R.id.nearby_view_nearby);
			button.setText(TSLProxy.trans("View Nearby"));
			button.setOnClickListener(this);

			mViewFlipper.addView(hintView);
			mViewFlipper.addView(nearbyView);

		}

	}

	@Override
	protected void onRestart()
	{

		super.onRestart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Location updates are paused while the activity is in the background and resumed in
		// onResume.
		mGPSProxy2.pause();
	}

	/**
	 * resume {@link GPSProxy2},if not open gps,pop up a dialog asking for it and if mIsCheckingGPS is true request
	 * refresh nearby peoples
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// checkLocationSetting runs on every resume, so the location dialog appears again each
		// time the screen returns with location turned off.
		mGPSProxy2.resume();

		// check GPS
		if (checkLocationSetting())
		{
			// Only true after the user chose to open settings (MSG_ON_OPEN_GPS_OK), so this reload
			// happens once, on return from the settings screen, and the flag is cleared right
			// away.
			if (mIsCheckingGPS)
			{
				mIsCheckingGPS = false;
				if (NetworkStateManager.isConnected())
				{
					mNearbyPullToRefreshListView.setRefreshing();
					mCurrentPage = 0;
					requestNeaybyPeople();
				} else
				{
					CoreApp.ShowShortNote(TSLProxy
							.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
					new KTask(NearbyActivity.this, MSG_ON_GET_DATA_FAILED).PostToUI(null);
				}
			}
		}

	}

	/**
	 * @return true if location data access is opened, false otherwise
	 */
	private boolean checkLocationSetting()
	{
		// When location is off, the dialog's result codes go to handlerTask: MSG_ON_OPEN_GPS_OK
		// opens the location settings and MSG_ON_OPEN_GPS_CANCEL finishes the activity.
		if (!GPSProxy2.isGPSLocationOpened(this))
		{
			new ConfirmDialog(this, MSG_ON_OPEN_GPS_OK, MSG_ON_OPEN_GPS_CANCEL, 0, MSG_ON_OPEN_GPS_CANCEL, null)
					.Show(this, TSLProxy.trans("Location"),
							TSLProxy
									.trans("To use this feature, please turn on \"Location Access\". (Please tick all options in Location Access screen.)"),
							null, null, null);
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * send ui message to handlerTask()
	 */
	private void onNetworkOffline()
	{
		new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
	}

	/**
	 * if user have seen hint view return a spinner if not return null
	 */
	@Override
	protected View getCustomTitle()
	{
		// Returns null until the hint is accepted, in which case the title comes from
		// getMainTitle. The spinner is built once and kept in mTitleView; its rows All, Males,
		// Females are positions 0, 1, 2, the same order that onItemSelected maps to gender
		// filters.
		View view = null;
		if (SharedPreferencesFactory.getNearbyHintedUser(this, false))
		{
			if (mTitleView == null)
			{
				mTitleView = new Spinner(this);
				// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
				mTitleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
				mTitleView.setBackgroundResource(R.drawable.bg_text_dropdown_nearby);

				List<Map<String, String>> data = new ArrayList<Map<String, String>>();

				Map<String, String> map = new HashMap<String, String>();
				map.put("KEY", TSLProxy.trans("All"));
				map.put("KEY2", TSLProxy.trans("Nearby"));
				data.add(map);

				map = new HashMap<String, String>();
				map.put("KEY", TSLProxy.trans("Males"));
				map.put("KEY2", TSLProxy.trans("Nearby"));
				data.add(map);

				map = new HashMap<String, String>();
				map.put("KEY", TSLProxy.trans("Females"));
				map.put("KEY2", TSLProxy.trans("Nearby"));
				data.add(map);

				// Each row fills R.id.filter from "KEY" and R.id.title from "KEY2", so a row
				// shows, for example, "Males" together with "Nearby".
				SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.nearby_filter, new String[] { "KEY",
						"KEY2" }, new int[] { R.id.filter, R.id.title });
				adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				mTitleView.setAdapter(adapter);
				mTitleView.setOnItemSelectedListener(this);
				mTitleView.setEnabled(true);

				// Restores the saved filter as the current selection, with EGENDER_UNKNOWN (All)
				// when nothing has been saved.
				TMonetPeerGender gender = TMonetPeerGender.parseInt(SharedPreferencesFactory.getNearbyFilter(this,
						TMonetPeerGender.EGENDER_UNKNOWN.getIntValue()));
				switch (gender)
				{
				case EGENDER_MALE:
					mTitleView.setSelection(1);
					break;
				case EGENDER_FEMALE:
					mTitleView.setSelection(2);
					break;
				case EGENDER_UNKNOWN:
					mTitleView.setSelection(0);
					break;

				default:
					break;
				}
			}
			view = mTitleView;
		}

		return view;
	}

	@Override
	protected String getMainTitle()
	{
		// once the hint has been seen the spinner title is shown instead of a main title
		String mainTitle = null;
		if (!SharedPreferencesFactory.getNearbyHintedUser(this, false))
		{
			mainTitle = TSLProxy.trans("Nearby");
		}
		return mainTitle;
	}

	@Override
	protected void onActionBarUpButtonClick()
	{
		// Before the hint is accepted, the screen just closes. After that, it records the leave
		// time, stores the clear-nearby flag as false and returns RESULT_OK;
		// MSG_ON_CLEAR_NEARBY_OK stores true instead.
		if (!SharedPreferencesFactory.getNearbyHintedUser(this, false))
		{
			finish();
		} else
		{
			Configs.setNearbyLastTime(System.currentTimeMillis());

			SharedPreferencesFactory.setClearNearby(this, false);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Saves the chosen position as the gender filter, which mGPSTaskHandler reads when it
		// builds the next request; the list then reloads from page 0.
		switch (position)
		{
		case 0:
			SharedPreferencesFactory.setNearbyFilter(this, TMonetPeerGender.EGENDER_UNKNOWN.getIntValue());
			break;
		case 1:
			SharedPreferencesFactory.setNearbyFilter(this, TMonetPeerGender.EGENDER_MALE.getIntValue());
			break;
		case 2:
			SharedPreferencesFactory.setNearbyFilter(this, TMonetPeerGender.EGENDER_FEMALE.getIntValue());
			break;

		default:
			break;
		}
		if (NetworkStateManager.isConnected())
		{
			mNearbyPullToRefreshListView.setRefreshing();
			mCurrentPage = 0;
			requestNeaybyPeople();
		} else
		{
			CoreApp.ShowShortNote(TSLProxy
					.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
			new KTask(NearbyActivity.this, MSG_ON_GET_DATA_FAILED).PostToUI(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}

	@Override
	protected void updateActionBarCustom()
	{
		// Rebuilds the options menu so the clear-location item follows the hint state that
		// onCreateOptionsMenu checks.
		invalidateOptionsMenu();
		super.updateActionBarCustom();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The top-right Clear Location, once the hint has been accepted.
		if (SharedPreferencesFactory.getNearbyHintedUser(this, false))
		{
			getMenuInflater().inflate(R.menu.menu_nearby, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.dj_menu_clear_nearby_location)
		{
			tryToClearNearby();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key takes the same exit path as the up button, so the result code and
		// preferences are set the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onActionBarUpButtonClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.nearby_view_nearby)
		{
			// The dialog's OK sends MSG_ON_IGNORE_NEARBY_OK with an Object array whose first
			// element handlerTask reads as a boolean string; cancel sends
			// MSG_ON_IGNORE_NEARBY_CANCEL.
			new IgnoreConfirmDialog(this, MSG_ON_IGNORE_NEARBY_OK, MSG_ON_IGNORE_NEARBY_CANCEL, 0, 0).Show(this, null,
					TSLProxy
							.trans("Your location will remain visible to others for a while. You can manually clear your location data via the top-right button inside Nearby."),
					TSLProxy.trans("Do not show again"), false, null, null, null);
		}
	}

	@Override
	public void onSucceeded(int requestId, int reqType, Object result, AARequestWrapper reqData)
	{
		// request types: 1 = nearby, 2 = more nearby, 6 = clear nearby
		if (reqType == 1)
		{
			// A reply whose id is not the latest one leaves the page and the list unchanged.
			if (mLastRequestId == requestId)
			{
				// The page advances only on an accepted success, so a failed fetch asks for the
				// same page again.
				mCurrentPage++;
				new KTask(NearbyActivity.this, MSG_GET_NEARBY_SUCCESS).PostToUI(result);
			}
		} else if (reqType == 2)
		{
			if (mLastRequestId == requestId)
			{
				mCurrentPage++;
				new KTask(NearbyActivity.this, MSG_GET_NEARBY_MORE_SUCCESS).PostToUI(result);
			}
		} else if (reqType == 6)
		{
			// Clear replies skip the paging state entirely; the return keeps the clear result from
			// being cast to a peer list below.
			dismissLoadingBar();
			new KTask(NearbyActivity.this, MSG_ON_CLEAR_NEARBY_SUCCESS).PostToUI(result);
			return;
		}

		// A reply with 0 peers sets mHasMore to false and ends load-more; any non-empty reply
		// keeps it true.
		mHasMore = ((List<MonetPeer2>) result).size() == 0 ? false : true;
		mIsRequesting = false;
	}

	@Override
	public void onFailed(int requestId, int reqType, int errorCode, AARequestWrapper reqData)
	{
		// For nearby types, the failure message ends the refresh indicator and shows the error
		// empty view when the list is empty; the toast below follows for them.
		if (reqType == 1 || reqType == 2)
		{
			new KTask(NearbyActivity.this, MSG_ON_GET_DATA_FAILED).PostToUI(null);
		} else if (reqType == 6)
		{
			dismissLoadingBar();
			// A failed clear shows a retry dialog and returns before the nearby toast and before
			// touching mIsRequesting, which a clear request never sets.
			new KTask(NearbyActivity.this, MSG_ON_CLEAR_NEARBY_FAIL).PostToUI(null);
			return;
		}
		CoreApp.ShowShortNote(TSLProxy
				.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
		mIsRequesting = false;
	}

	private void requestNeaybyPeople()
	{
		// Does nothing while a fetch is in flight, so pull, scroll and filter triggers that
		// overlap result in a single request.
		if (mIsRequesting)
		{
			return;
		} else if (!GPSProxy2.isGPSLocationOpened(this))
		{
			// With location off, the header text is reset and the refresh indicator ends after 100
			// ms. mIsRequesting stays false, so a later trigger can try again.
			Util.resetEmptyViewHintText(mHeaderView, null);
			new KTask(this, MSG_ON_REFRESH_COMPLETE).PostToUI(null, 100L);
			return;
		} else
		{
			mIsRequesting = true;
			// The location is delivered asynchronously to mGPSTaskHandler through a KWeakTask
			// wrapper, and the request is sent from there.
			mGPSProxy2.start(this, new KWeakTask(mGPSTaskHandler));
		}

	}

	/**
	 * handles ui messages; nearby results are added to {@link #mNearbyAdapter} and the header view is shown as empty
	 * view when the adapter has no data
	 */
	@Override
	public void handlerTask(int action, int result, int param2, Object obj)
	{
		switch (action)
		{
		case MSG_GET_NEARBY_SUCCESS:
		case MSG_GET_NEARBY_MORE_SUCCESS:
			List<MonetPeerBuild> ret = (List<MonetPeerBuild>) obj;

			// Only a first-page result clears the adapter before setData; a load-more result goes
			// to setData without clearing.
			if (action == MSG_GET_NEARBY_SUCCESS)
			{
				mNearbyAdapter.clear();
				int count;
				if (ret != null)
				{
					count = ret.size();
				} else
				{
					count = 0;
				}
			}
			mNearbyAdapter.setData(ret);
			mNearbyPullToRefreshListView.onRefreshComplete();

			// The empty view is attached only when there is nothing to show, and removed otherwise
			// so it does not stay over real rows.
			if (mNearbyAdapter.getCount() == 0)
			{
				Util.resetEmptyViewHintText(mHeaderView, TSLProxy.trans("Oops! We are unable to find users nearby."));
				mNearbyPullToRefreshListView.setEmptyView(mHeaderView);

			} else
			{
				mNearbyPullToRefreshListView.setEmptyView(null);
			}

			break;

		case MSG_ON_LOGIN_SUCCESSFUL:
			// After a login, the flipper is shown again, the spinner is enabled if it exists, the
			// refresh indicator is started through a posted message, and a fetch begins.
			if (mViewFlipper != null)
			{
				mViewFlipper.setVisibility(View.VISIBLE);
				if (mTitleView != null)
					mTitleView.setEnabled(true);
				new KTask(NearbyActivity.this, MSG_ON_REFRESHING).PostToUI(null);
				requestNeaybyPeople();
			}
			break;
		case MSG_ON_OPEN_GPS_OK:
			// Remembered so that onResume reloads the list when the user returns from the settings
			// screen.
			mIsCheckingGPS = true;
			Util.switchToLocationSetting(this);
			break;
		case MSG_ON_OPEN_GPS_CANCEL:
			// Declining to turn on location closes the screen.
			finish();
			break;
		case MSG_ON_REFRESHING:
			mNearbyPullToRefreshListView.setRefreshing();
			break;
		case MSG_ON_REFRESH_COMPLETE:
			mNearbyPullToRefreshListView.onRefreshComplete();
			break;
		case MSG_ON_GET_DATA_FAILED:
			mNearbyPullToRefreshListView.onRefreshComplete();
			if (mNearbyAdapter.getCount() == 0)
			{
				Util.resetEmptyViewHintText(
						mHeaderView,
						TSLProxy
								.trans("Oops! There seems to be a problem finding other users nearby. Please try again."));
				mNearbyPullToRefreshListView.setEmptyView(mHeaderView);
			} else
			{
				mNearbyPullToRefreshListView.setEmptyView(null);
			}
			break;
		case MSG_ON_CLEAR_NEARBY_SUCCESS:
			// The clear succeeded: the list is emptied and a confirmation is shown, whose button
			// sends MSG_ON_CLEAR_NEARBY_OK.
			if (mNearbyAdapter != null)
				mNearbyAdapter.clear();
			// Confirm Dialog
			new ConfirmDialog(this, MSG_ON_CLEAR_NEARBY_OK, 0, 0, 0, null).Show(this, null, TSLProxy.trans("Location data cleared"), TSLProxy.trans("OK"));
			break;
		case MSG_ON_CLEAR_NEARBY_FAIL:
			// Confirm Retry
			new ConfirmDialog(this, MSG_ON_CLEAR_NEARBY_RETRY, 0, 0, 0, null).Show(this, null, TSLProxy.trans("Unable to clear location"), TSLProxy.trans("Retry"), null, null);
			break;
		case MSG_ON_CLEAR_NEARBY_RETRY:
			new KTask(this, MSG_ON_CLEAR_NEARBY).PostToUI(null);
			break;
		case MSG_ON_CLEAR_NEARBY_OK:
			// Stores that the location was cleared and exits with RESULT_OK, unlike the up and
			// back path, which stores false.
			SharedPreferencesFactory.setClearNearby(NearbyActivity.this, true);
			setResult(RESULT_OK);
			finish();
			break;
		case MSG_ON_CLEAR_NEARBY:
			showLoadingBar(null);
			// The clear request id is also written to mLastRequestId. The loading bar shown here
			// is dismissed in onSucceeded or onFailed for type 6.
			mLastRequestId = new FriendsClearNearbyRequest(NearbyActivity.this).send();
			break;
		case MSG_ON_IGNORE_NEARBY_CANCEL:
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_NEARBY_LOCATION_ALERT_CANCEL));
			// Cancel closes the screen only if the hint was already accepted; on a first-visit
			// hint page the user stays where they are.
			if (SharedPreferencesFactory.getNearbyHintedUser(CoreApp.getInst(), false))
			{
				finish();
			}
			break;
		case MSG_ON_IGNORE_NEARBY_OK:
			// Moves to the list page, which is index 1 after the hint page.
			mViewFlipper.setDisplayedChild(PAGE_ID_NEARBY);
			// When obj[0] parses as "true", the ignore-clear preference is set once; this code
			// never unsets it.
			if (Boolean.parseBoolean((String) ((Object[]) obj)[0]) && !SharedPreferencesFactory.getIgnoreClearNearby(this, false))
			{
				SharedPreferencesFactory.setIgnoreClearNearby(this, true);
			}
			if (!SharedPreferencesFactory.getNearbyHintedUser(CoreApp.getInst(), false))
			{
				// Marks the hint as seen, so the title, options menu and up/back exit take their
				// accepted branches; UpdateActionBar then refreshes the action bar.
				SharedPreferencesFactory.setNearbyHintedUser(CoreApp.getInst(), true);
			}
			UpdateActionBar();

			if (NetworkStateManager.isConnected())
			{
				mTitleView.setEnabled(true);
				mNearbyPullToRefreshListView.setRefreshing();
				requestNeaybyPeople();
				// The alert-accepted statistic is recorded only on the online path; cancel records
				// its own statistic above.
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_NEARBY_LOCATION_ALERT_OK));
			} else
			{
				onNetworkOffline();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * if flags contains the offline flag do {@link #onNetworkOffline()}
	 */
	@Override
	protected boolean onDisconnect(int flags)
	{
		// Only the 8 bit is tested; for example, flags 9 (8|1) triggers offline handling and flags
		// 4 does not. super is called in either case.
		if ((flags & 8) == 8)
		{
			onNetworkOffline();
		}
		return super.onDisconnect(flags);
	}

	@Override
	protected void onLoginSuccess(boolean isDataClean)
	{
		// The login is handled by posting MSG_ON_LOGIN_SUCCESSFUL, so the list work runs in
		// handlerTask.
		new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);

		super.onLoginSuccess(isDataClean);
	}

	@Override
	protected void onDestroy()
	{
		// Stops location updates for good, unlike the pause in onPause.
		mGPSProxy2.stop();
		super.onDestroy();
	}

	/**
	 * Clear nearby info
	 */
	private void tryToClearNearby() {
		// ConfirmDialog
		new ConfirmDialog(this, MSG_ON_CLEAR_NEARBY, 0, 0, 0, null).Show(this, TSLProxy
				.trans("Clear Location and Exit?"), TSLProxy
				.trans("This will prevent other people from seeing you in Nearby after exit."), TSLProxy
				.trans("OK"), TSLProxy.trans("Cancel"), null);
	}

}
