/*
 * Lets the user pick a point on a map and returns it, with a geocoded address when one is found,
 * as the activity result. On start the map shows a waiting dialog while the device's own location
 * is found, then centres on it. Each time the map stops scrolling, the centre is sent to the
 * Google geocoding service on a background thread. Handlers post every UI change back through
 * handlerTask by message id, and one LocationNode field holds the latest centre and its address.
 * The send button in the custom title bar packs that node into the result Intent and finishes.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.Locale;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.widget.MyMapView;
import fentario.mchatcore.util.GPSProxy2;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLocationActivity extends MapActivity implements ITaskHandler, View.OnClickListener, View.OnTouchListener,
        FentarioObserver, MyMapView.ScrolledCallback, MyMapView.StartScrollCallback 
{
	public static final String RST_EXT_LOCATION = "RST_EXT_LOCATION";
	public static final String RST_EXT_ADDRESS = "RST_EXT_ADDRESS";
	public static final String RST_EXT_IMAGE_KEY = "RST_EXT_IMAGE_KEY";

	private static final String TAG = "SelectLocationActivity";

	private static final String URL_GET_LOCATION_ADDRESS2 = "http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=true";

	private static final int MSG_GPS_CHANGE = 0x2000;

	private static final int MSG_REQUEST_SUCCESS = 0xce4;
	private static final int MSG_REQUEST_FAILURE = 0xce5;

	private static final int MSG_ON_OPEN_GPS_OK = 0xce6;
	private static final int MSG_ON_OPEN_GPS_CANCEL = 0xce7;

	private static final int MSG_ON_ADDRESS_UPDATE = 0xce8;

	private static final int MSG_START_TO_GET_LOCATION_STR = 0xce9;

	private static final int MSG_STOP_SHOW_LOADING_LOCATION_PROGRESS = 0xcea;

	private MapController mMapController;
	private MyMapView mMapView;

	private MyLocationOverlay mMyLocationOverlay;
	private LocationNode mLocationNode = null;

	/**
	 * Started in onCreate, paused and resumed with the activity, and stopped in onDestroy; its
	 * updates arrive at mGPShandler.
	 */
	private GPSProxy2 mGPSProxy2 = new GPSProxy2();
	private ITaskHandler mGPShandler = new ITaskHandler() {

		// GPS updates only move the map while the waiting dialog is up; once it is hidden by the
		// first fix, the timeout or the user cancelling, later updates are ignored so they never
		// pull the map away from where the user scrolled.
		@Override
		public void handlerTask(int nMsgId, int wParam, int lParam, Object result) {
			if (isShowingWaitingDialog()) {
				Location location = (Location) result;
				if (location != null) {
					mMapController.animateTo(Util.Location2GeoPoint(location));
				}
			}
		}

	};

	private ProgressDialog mLoadingPositionProgressDialog = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AutoEventRegistration.registerEvent(this);
		
		// The custom title feature has to be requested before setContentView; its layout is only
		// attached later, in onPostCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pg_location);

		mMapView = (MyMapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setScrolledCallback(this);
		mMapView.setStartScrollCallback(this);

		mMapController = mMapView.getController();

		mMapController.setZoom(18);
		
		// The address tip panel starts hidden until a first address lookup begins.
		hideGetLocationStr();
		startAnimateToMineLocation();
		checkLocationSetting();

		// The GPS handler is wrapped in a KWeakTask tagged MSG_GPS_CHANGE before it is given to
		// the proxy.
		KWeakTask task = new KWeakTask(mGPShandler, MSG_GPS_CHANGE);
		mGPSProxy2.start(this, task);
		
		CoreApp.getInst().checkForUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGPSProxy2.resume();
		CoreApp.getInst().checkForCrashes(this);
	}

	
	@Override
	public void onStartScroll()
	{
		hideGetLocationStr();
	}
	
	@Override
	public void onScrolled(GeoPoint geoPoint) 
	{
		// Routed through handlerTask, so the lookup for the new centre starts from the task queue
		// and not inside the map's own callback.
		new KTask(this, MSG_START_TO_GET_LOCATION_STR).PostToUI(geoPoint);
	}

	/**
	 * Any earlier overlay is torn down first, so at most one location overlay and one waiting
	 * dialog exist. The dialog then acts as the flag that the first-fix jump is still wanted.
	 */
	private void startAnimateToMineLocation() 
	{
		stopAnimateToMineLocation();

		mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMyLocationOverlay.enableMyLocation();
		mMapView.getOverlays().add(mMyLocationOverlay);

		showCreateWaitingDialog();

		// This second message carries 15000 and, when handled, runs stopAnimateToMineLocation,
		// which hides the dialog so a late first fix is then skipped.
		new KTask(this, MSG_STOP_SHOW_LOADING_LOCATION_PROGRESS).PostToUI(null, 15000);

		mMyLocationOverlay.runOnFirstFix(new Runnable() {

			@Override
			public void run() {
				// Skips the jump if the timeout or a cancel already hid the dialog, so a late fix
				// does not move a map the user may be using.
				if (!isShowingWaitingDialog())
					return;

				hideCreateWaitingDialog();
				GeoPoint point = mMyLocationOverlay.getMyLocation();
				mMapController.animateTo(point);
				// Starts the address lookup for the new centre, because an animateTo call does not
				// go through onScrolled.
				new KTask(SelectLocationActivity.this, MSG_START_TO_GET_LOCATION_STR).PostToUI(mMapView.getMapCenter());
			}
		});
	}

	private void stopAnimateToMineLocation() {
		if (mMyLocationOverlay != null) {
			hideCreateWaitingDialog();
			mMyLocationOverlay.disableMyLocation();
			mMapView.getOverlays().remove(mMyLocationOverlay);
			mMyLocationOverlay = null;
		}
	}

	@Override
	protected void onStart() {
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Checked again here so that returning from the location settings screen, opened by
		// MSG_ON_OPEN_GPS_OK, shows the prompt again if location is still off.
		checkLocationSetting();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
		mGPSProxy2.pause();
		super.onPause();
	}

	/**
	 * @wParam:私有参数1（具体消息定义）
	 * @lParam:私有参数2（具体消息定义）
	 * @result:私有结构参数（具体消息定义）
	 */
	@Override
	public void handlerTask(int nMsgId, int wParam, int lParam, Object result) {
		switch (nMsgId) {
		case MSG_ON_OPEN_GPS_OK:
			Util.switchToLocationSetting(this);
			break;
		case MSG_ON_OPEN_GPS_CANCEL:
			finish();
			break;
		case MSG_ON_ADDRESS_UPDATE:
			LocationNode locationNode = (LocationNode) result;
			Location location = Util.transformGeoPoint2Location(mMapView.getMapCenter());
			// only apply the address if the map has not moved since the request
			if (locationNode.mLocation.getLatitude() == location.getLatitude()
					&& locationNode.mLocation.getLongitude() == location.getLongitude()) {
				stopToGetLocationStr(locationNode);
			}
			break;
		case MSG_START_TO_GET_LOCATION_STR:
			GeoPoint geoPoint = (GeoPoint) result;
			startToGetLocationStr(geoPoint);
			break;
		case MSG_STOP_SHOW_LOADING_LOCATION_PROGRESS:
			stopAnimateToMineLocation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		AutoEventRegistration.unregisterEvent(this);
		stopAnimateToMineLocation();
		mGPSProxy2.stop();
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has set the content view, so the title layout exists before
		// updateTitle looks up its views.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.action_bar);
		updateTitle();
	}

	private void updateTitle()
	{
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		// Without the custom title bar there is neither a back nor a send action, only the map.
		if (actionBar == null) {
			return;
		}
		TextView titleView = (TextView) actionBar.findViewById(R.id.actionBarTitle);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(TSLProxy.trans("Location"));

		LinearLayout LlActionBarLeft = (LinearLayout) actionBar.findViewById(R.id.actionBarLeftLayout);
		LinearLayout LlActionBarBack = (LinearLayout) actionBar.findViewById(R.id.actionBarBackLayout);
		if (LlActionBarLeft != null && LlActionBarBack != null) {
			LlActionBarLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		LinearLayout LlActionBarRight = (LinearLayout) actionBar.findViewById(R.id.actionBarRightLayout);
		LinearLayout segLayout = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
		ImageView buttonView = (ImageView) segLayout.findViewById(R.id.action_png);
		buttonView.setImageResource(R.drawable.ic_send_location);
		LlActionBarRight.addView(segLayout);
			
		LlActionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If no lookup has started yet, the current centre is sent without an address. A
				// lookup still in flight has already replaced the node, so its new location goes
				// out with the placeholder text.
				if (mLocationNode == null) {
					mLocationNode = new LocationNode();
					mLocationNode.mLocation = Util.transformGeoPoint2Location(mMapView.getMapCenter());
				}

				// The current time in milliseconds becomes the image key returned with the result.
				long imageKey = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.putExtra(RST_EXT_LOCATION, mLocationNode.mLocation);
				intent.putExtra(RST_EXT_IMAGE_KEY, imageKey);
				intent.putExtra(RST_EXT_ADDRESS,
						Util.isNullOrEmpty(mLocationNode.mLocationStr) ? TSLProxy.trans("[Location]") : mLocationNode.mLocationStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public ArrayList<Integer> getEventArrayList() 
	{
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		eventList.add(EventType.ID_ON_DISCONNECT);
		return eventList;
	}

	@Override
	public void onNotify(Object sender, int event_id, Object... params) 
	{
		switch (event_id) {

		case EventType.ID_ON_DISCONNECT:
			int nNewIntentFlag = (Integer) params[0];
			// Finishes when either bit 2 or bit 4 of the flag is set; for example 6 or 4 finishes,
			// while 1 or 8 leaves the activity open.
			if (4 == (nNewIntentFlag & 4)
					|| 2 == (nNewIntentFlag & 2)) {
				finish();
			}
			break;
		}
	}

	private boolean checkLocationSetting()
	{
		if (!GPSProxy2.isGPSLocationOpened(this)) {
			// The OK id leads to Util.switchToLocationSetting and the cancel id to finish, both by
			// way of handlerTask.
			new ConfirmDialog(this, MSG_ON_OPEN_GPS_OK, MSG_ON_OPEN_GPS_CANCEL, 0, MSG_ON_OPEN_GPS_CANCEL, null)
					.Show(this, TSLProxy.trans("Location"),
							TSLProxy.trans("To use this feature, please turn on \"Location Access\". (Please tick all options in Location Access screen.)"),
							null, null, null);
			// The return value is never read by onCreate or onRestart; they call this only for the
			// prompt.
			return false;
		}
		return true;
	}

	private void startToGetLocationStr(GeoPoint geoPoint) {

		// A fresh node replaces the old one, so the send button always uses the latest centre,
		// even before its address has come back.
		mLocationNode = new LocationNode();
		mLocationNode.mLocation = Util.transformGeoPoint2Location(geoPoint);

		getAddress(mLocationNode);

		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.VISIBLE);
	}

	private void stopToGetLocationStr(LocationNode locationNode) {
		// Adopts the node that the geocoder filled in, so a later send carries its address.
		mLocationNode = locationNode;

		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.GONE);

		((TextView) findViewById(R.id.pg_location_tip_str)).setText(Util.isNullOrEmpty(locationNode.mLocationStr) ? TSLProxy.trans("Unknow position")
				: locationNode.mLocationStr);
	}

	private void hideGetLocationStr() {
		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.GONE);
	}

	@SuppressLint("DefaultLocale")
	private synchronized void getAddress(final LocationNode locationNode) {
		new Thread() {
			public void run() {
				try {
					// The coordinates are cast to float and formatted with Locale.US, so %f always
					// uses a dot and six decimals; latitude 1.5 becomes 1.500000 even where the
					// locale writes a comma.
					String url = String.format(Locale.US, URL_GET_LOCATION_ADDRESS2, (float) locationNode.mLocation.getLatitude(),
							(float) locationNode.mLocation.getLongitude());
					HttpGet httpGet = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);

						JSONArray resultJsonArray = jsonObject.optJSONArray("results");

						if (resultJsonArray != null && resultJsonArray.length() > 0) {
							// Only the first result is used, and a missing formatted_address key
							// yields null.
							locationNode.mLocationStr = resultJsonArray.getJSONObject(0).optString("formatted_address", null);
						} else {
							locationNode.mLocationStr = null;
						}
						new KTask(SelectLocationActivity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(locationNode);
					} else {
						// A non-200 reply clears the address and shows a short note, and the UI
						// then falls back to the unknown-position text.
						CoreApp.ShowShortNote(TSLProxy.trans("Failed to get address info"));
						locationNode.mLocationStr = null;
						new KTask(SelectLocationActivity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(locationNode);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the node goes back as it is; a node made by
					// startToGetLocationStr still has a null address.
					new KTask(SelectLocationActivity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(locationNode);
				}
			}
		}.start();
	}

	/**
	 * Holds one centre and its address. The background thread writes mLocationStr, and only then
	 * is the node posted to the UI thread to be read.
	 */
	private class LocationNode {
		public Location mLocation = null;
		public String mLocationStr = null;
	}

	private void showCreateWaitingDialog() {
		hideCreateWaitingDialog();
		// The dialog is indeterminate and can be cancelled, so the user can skip waiting for a
		// fix.
		mLoadingPositionProgressDialog = ProgressDialog.show(this, "", TSLProxy.trans("Loading your location..."), true, true);
		mLoadingPositionProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling drops the location overlay and looks up the address for the current
				// centre, so the tip panel still appears.
				stopAnimateToMineLocation();
				new KTask(SelectLocationActivity.this, MSG_START_TO_GET_LOCATION_STR).PostToUI(mMapView.getMapCenter());
			}
		});
	}

	private void hideCreateWaitingDialog()
	{
		if (mLoadingPositionProgressDialog != null)
		{
			mLoadingPositionProgressDialog.dismiss();
			// Clearing the field makes isShowingWaitingDialog false from here on, and that is what
			// the first-fix runnable and the GPS handler check.
			mLoadingPositionProgressDialog = null;
		}
	}

	private boolean isShowingWaitingDialog()
	{
		return (mLoadingPositionProgressDialog != null) && (mLoadingPositionProgressDialog.isShowing());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return false;
	}

	@Override
	public void onClick(View v) 
	{
	}

}
