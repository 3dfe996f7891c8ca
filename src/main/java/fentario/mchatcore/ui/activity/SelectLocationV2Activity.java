/*
 * Shows the user's current position and returns it to the caller with a readable address. In
 * onCreateCustom the screen first requires Google Play services, then checks that location access
 * is on and starts GPSProxy2. Fixes arrive through mGPSHandler into setLocation, and only the
 * first fix is reverse-geocoded. A UI-thread message starts a background HTTP lookup, and that
 * lookup posts MSG_ON_ADDRESS_UPDATE back when it is done. mLocationNode is written by the worker
 * thread and read on the UI thread, and the send menu item packs the latest fix and that address
 * into the result intent.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.FentarioCore;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.util.GPSProxy2;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the UI-thread handler for its own KTask messages and observes core events so it can
 * close on disconnect.
 */
public class SelectLocationV2Activity extends BaseActivity implements ITaskHandler, FentarioObserver {
	private static final String TAG = SelectLocationV2Activity.class.getSimpleName();
	
	/**
	 * Result extras: a Location, the send time in milliseconds as a long, and the address text.
	 */
	public static final String RST_EXT_IMAGE_KEY = "RST_EXT_IMAGE_KEY";
	public static final String RST_EXT_LOCATION = "RST_EXT_LOCATION";
	public static final String RST_EXT_ADDRESS = "RST_EXT_ADDRESS";
	
	/**
	 * Message ids travel through KTask.PostToUI and come back to handlerTask on the UI thread.
	 */
	private static final int MSG_REQUEST_SUCCESS  = 3300;
	private static final int MSG_REQUEST_FAILURE  = 3301;
	private static final int MSG_ON_OPEN_GPS_OK		= 3302;
	private static final int MSG_ON_OPEN_GPS_CANCEL	= 3303;
	private static final int MSG_ON_ADDRESS_UPDATE	= 3304;
	private static final int MSG_START_TO_GET_LOCATION_STR		= 3305;
	private static final int MSG_STOP_SHOW_LOADING_LOCATION_PROGRESS	= 3306;
	private static final int MSG_START_MY_LOCATION_CHANGE_LISTENER	= 3307;
	
	/**
	 * Reverse-geocoding request for the Google Maps geocode JSON service, filled with latitude and
	 * longitude in that order.
	 */
	private static final String URL_GET_LOCATION_ADDRESS2 ="http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=true";
	
	private static final int MAP_ZOOM_LEVEL = 17;
	
	/**
	 * Passed to the Play services error dialog, then matched again in onActivityResult.
	 */
	private static final int PLAYSERVICE_REQUEST_CODE = 1;

	/**
	 * Pairs the fix that was geocoded with its address text; mLocationStr is set by the worker
	 * thread in getAddress.
	 */
	private class LocationNode{
		public Location mLocation = null;
		public String mLocationStr = null;
	}
	/**
	 * Stays null until the first fix arrives; onOptionsItemSelected checks for that.
	 */
	private LocationNode mLocationNode = null;
	
	private static final int MSG_GPS_CHANGE  = 0x2000;
	private GPSProxy2 mGPSProxy2 = new GPSProxy2();
	/**
	 * setLocation overwrites this on every fix, so it holds the latest fix; null means no fix yet,
	 * which blocks sending.
	 */
	private Location mFirstLocation;
	/**
	 * Receives fixes from GPSProxy2 through a KWeakTask; a non-null extra is cast straight to
	 * Location.
	 */
	private ITaskHandler mGPShandler = new ITaskHandler()
	{
		public void handlerTask(int aTaskID, int aSubTaskID, int aErrorCode, Object aExtraData)
		{
			if (aExtraData != null)
			{
				Location location = (Location) aExtraData;
				SelectLocationV2Activity.this.setLocation(location);
			}
			else
			{
				MoLog.e(TAG, "GPShandler  Location is null");
				// Logs the missing fix and posts MSG_START_MY_LOCATION_CHANGE_LISTENER to the UI
				// thread.
				new KTask(SelectLocationV2Activity.this, MSG_START_MY_LOCATION_CHANGE_LISTENER).PostToUI(null);
			}
		}
	};
	
	/**
	 * Also receives the OK and cancel ids handed to ConfirmDialog in checkLocationSetting.
	 */
	@Override
	public void handlerTask(int aTaskID, int aSubTaskID, int aErrorCode, Object aExtraData) {
		switch (aTaskID)
		{
			case MSG_ON_OPEN_GPS_OK:
				// Opens the system location settings; onRestart checks the setting again when the
				// user comes back.
				Util.switchToLocationSetting(this);
				break;
			case MSG_ON_OPEN_GPS_CANCEL:
				finish();
				break;
			case MSG_START_TO_GET_LOCATION_STR:
				startToGetLocationStr();
				break;
			case MSG_ON_ADDRESS_UPDATE:
				stopToGetLocationStr();
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onNotify(Object aSubject, int aEventType, Object... args)
	{
		// connection error event: leave when the status carries flag 4 or flag 2
		if(aEventType == EventType.ID_ON_DISCONNECT)
		{
			// args[0] is expected to be the Integer status word of the disconnect event.
			int status = (Integer)args[0];
			if((4 & status) == 4
			  || (2 & status) == 2)
				finish();
		}
	}
	
	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	    // Back from the Play services resolution screen: leave if the services are still
	    // unavailable, otherwise start GPS tracking and let the base class handle the result.
	    if (requestCode == PLAYSERVICE_REQUEST_CODE && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) != ConnectionResult.SUCCESS) {	    	
	    	finish();
	    }
	    else {
	    	if (requestCode == PLAYSERVICE_REQUEST_CODE) {
	    		// Tracking starts here only when the resolution succeeded, because onCreateCustom
	    		// skipped starting it.
	    		mGPSProxy2.start(this, new KWeakTask(mGPShandler, MSG_GPS_CHANGE));
	    	}
	    	super.onActivityResult(requestCode, resultCode, intent);
	    }
	}
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_location_v2);
		
		// Without Play services, GPS tracking is not started and the error dialog's resolution
		// returns through onActivityResult.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS) {
			Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(status, this, PLAYSERVICE_REQUEST_CODE);
			errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog closes the screen only if the services are still
					// missing.
					if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) != ConnectionResult.SUCCESS) {
						finish();						
					}
				}
			});
			errDialog.show();
		} else {
			checkLocationSetting();
			KWeakTask gpsTask = new KWeakTask(mGPShandler, MSG_GPS_CHANGE);
			mGPSProxy2.start(this, gpsTask);
			CoreApp.getInst().checkForUpdates();
		}
	}
	
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Location");
	}
	
	@Override
	protected void onResume()
	  {
	    super.onResume();

	    if(mGPSProxy2!=null) mGPSProxy2.resume();
	    
	    CoreApp.getInst().checkForCrashes(this);
	  }
	
	@Override
	protected void onStart() {
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onRestart(){
		// Runs every time the screen returns to the foreground, for example after the location
		// settings screen.
		checkLocationSetting();
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
		if(mGPSProxy2!=null) mGPSProxy2.pause();

		super.onPause();
	}
	
	@Override
    protected void onDestroy()
    {
		// Stops core event delivery to this observer before the activity goes away.
		FentarioCore.getFentarioAgent().unRegisterEvent(2, this);
		if(mGPSProxy2!=null) mGPSProxy2.stop();
		mFirstLocation = null;
		super.onDestroy();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select_location, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Send returns the latest fix, as SelectLocationActivity does with its map center; before the
	 * first fix there is nothing to send.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.dj_menu_send_location) {
			// Before any fix, the item is consumed but nothing is sent and the screen stays open.
			if (mFirstLocation != null) {
				Intent intent = new Intent();
				intent.putExtra(RST_EXT_LOCATION, mFirstLocation);
				intent.putExtra(RST_EXT_IMAGE_KEY, System.currentTimeMillis());
				// Falls back to the translated "[Location]" when geocoding has not produced text,
				// for example after a failed lookup that left the address null.
				intent.putExtra(RST_EXT_ADDRESS, mLocationNode == null || Util.isNullOrEmpty(mLocationNode.mLocationStr)
						? TSLProxy.trans("[Location]") : mLocationNode.mLocationStr);
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setLocation(Location aLocation)
	{
		if(aLocation != null){
			// Only the first fix is geocoded; later fixes replace mFirstLocation, so the sent
			// location can be newer than the address sent with it.
			if(mFirstLocation == null)
			{
				getLocationStr(aLocation);
			}
			else
			{
				mFirstLocation.distanceTo(aLocation);
			}
			mFirstLocation = aLocation;
		}
	}
	
	private void getLocationStr(Location aMyLocation)
	{
		if(mLocationNode == null)
			mLocationNode = new LocationNode();
		
		mLocationNode.mLocation = aMyLocation;

		// Posted to the UI thread because the fix arrives via the GPS handler, while
		// startToGetLocationStr changes views.
		new KTask(this, MSG_START_TO_GET_LOCATION_STR).PostToUI(null);
	}
	
	private boolean checkLocationSetting()
	{
		boolean res = GPSProxy2.isGPSLocationOpened(this);
		if(!res){
			// The OK id opens the location settings; the cancel ids close the screen through
			// handlerTask.
			ConfirmDialog dialog = new ConfirmDialog(this, MSG_ON_OPEN_GPS_OK, MSG_ON_OPEN_GPS_CANCEL, 0, MSG_ON_OPEN_GPS_CANCEL, null);
			dialog.Show(this, TSLProxy.trans("Location"), TSLProxy.trans("To use this feature, please turn on \"Location Access\". (Please tick all options in Location Access screen.)"), null, null, null);
		}
		
		return res;
	}
	
	private void startToGetLocationStr(){
		// The lookup runs on its own thread, so the tip shows a spinner until
		// MSG_ON_ADDRESS_UPDATE replaces it with text.
		getAddress();
		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.VISIBLE);
	}
	
	private void stopToGetLocationStr(){
		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.VISIBLE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.GONE);
		((TextView)findViewById(R.id.pg_location_tip_str)).setText(Util.isNullOrEmpty(mLocationNode.mLocationStr) ? TSLProxy.trans("Unknow position") : mLocationNode.mLocationStr);
	}
	
	private void hideGetLocationStr(){
		findViewById(R.id.pg_location_tip_relativelayout).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str).setVisibility(View.GONE);
		findViewById(R.id.pg_location_tip_str_progress).setVisibility(View.GONE);
	}
	
	// Reverse-geocodes the current location on a background thread
	@SuppressLint("DefaultLocale")
	private synchronized void getAddress() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Locale.US keeps the decimal point a dot; after the float cast, %f gives six
					// places, so a latitude of 22.5 becomes "22.500000".
					String url = String
							.format(Locale.US, URL_GET_LOCATION_ADDRESS2,
									(float) mLocationNode.mLocation
											.getLatitude(),
									(float) mLocationNode.mLocation
											.getLongitude());
					HttpGet httpRequest = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Any non-200 status shows a short note and stores the translated "Unknow
					// position" instead of parsing.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject locationResult = new JSONObject(strResult);
						// Uses formatted_address of the first result; an empty or absent results
						// array, or a missing key, leaves the address null.
						JSONArray results = locationResult.optJSONArray("results");
						if(results != null && results.length() > 0){
							JSONObject formatted_address = results.getJSONObject(0);
							mLocationNode.mLocationStr = formatted_address.optString("formatted_address", null); 
						}
						else{
							mLocationNode.mLocationStr = null;
						}
						new KTask(SelectLocationV2Activity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(null);
					} else {
						CoreApp.ShowShortNote(TSLProxy.trans("Failed to get address info"));
						mLocationNode.mLocationStr = TSLProxy.trans("Unknow position");
						new KTask(SelectLocationV2Activity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mLocationNode.mLocationStr = null;
					new KTask(SelectLocationV2Activity.this, MSG_ON_ADDRESS_UPDATE).PostToUI(null);
				}
			}
		}.start();

	}
	
	private ProgressDialog mLoadingPositionProgressDialog = null;
	/**
	 * Dismisses any earlier dialog first so only one is ever referenced; the dialog is
	 * indeterminate and cancelable.
	 */
	private void showCreateWaitingDialog() {
		hideCreateWaitingDialog();

		mLoadingPositionProgressDialog = ProgressDialog
				.show(this, "", TSLProxy.trans("Loading your location..."), true, true);
		mLoadingPositionProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
	}

	private void hideCreateWaitingDialog() {
		// Clearing the field after dismiss makes repeated hides harmless.
		if (mLoadingPositionProgressDialog != null) {
			mLoadingPositionProgressDialog.dismiss();
			mLoadingPositionProgressDialog = null;
		}
	}
	
	private boolean isShowingWaitingDialog(){
		// False when no dialog exists or it was dismissed, for example by the user cancelling it.
		return mLoadingPositionProgressDialog != null && mLoadingPositionProgressDialog.isShowing();
	}
}
