/*
 * Runs a one-shot location request that hands a Location, or null, back to the caller through a
 * KWeakTask. start checks location settings, schedules a timeout task, then either reports a
 * cached fix at once or registers for updates from the best coarse provider. Updates, provider
 * changes and the timeout all route through handlerTask, which delivers the shared best fix and
 * calls stop to cancel the timeout and unregister. That best fix is static, shared by every
 * instance and written under a lock.
 */
package fentario.mchatcore.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;

public class GPSProxy2 implements LocationListener, ITaskHandler 
{
	/**
	 * Both ids are handled alike; a timeout reports whatever fix is cached, possibly null.
	 */
	private static final int MSG_GET_ADDRESS_TIMEOUT = 8192;
	private static final int MSG_GET_LOCATION_SUCCESS = 8193;
	
	/**
	 * Passed to requestLocationUpdates as the minimum milliseconds and meters between updates.
	 */
	private static final int MIN_UPDATE_TIME = 500;
	private static final int MIN_UPDATE_DISTANCE = 50;
	private static final int DEFAULT_TIMEOUT_TIME = 10000;

	private LocationManager mLocationManager = null;
	private KWeakTask mKWeakTask = null;
	
	private KTask mKTaskTimeOut = null;
	
	private static final Object gLastKnowLocationLock = new Object();
	/**
	 * Outlives stop, so a later start can report it at once without waiting for an update.
	 */
	private static Location gLastKnowLocation = null;
	
	public GPSProxy2()
	{
		mLocationManager = (LocationManager) CoreApp.GetSystemService(Context.LOCATION_SERVICE);
	}
	
	public boolean start(Context context, KWeakTask kTaskFinish)
	{
		return start(context, kTaskFinish, DEFAULT_TIMEOUT_TIME);
	}

	public boolean start(Context context, KWeakTask kTaskFinish, long timeout)
	{
		// Returns false when the settings allow neither gps nor network, or when no callback is
		// given.
		if(!isGPSLocationOpened(context))
			return false;
		
		mKWeakTask = kTaskFinish;
		if(mKWeakTask == null)
			return false;
		
		// On an emulator the cached fix, maybe null, is reported at once with no timeout or
		// listener.
		if(Util.isEmulator(context))
		{
			new KTask(this, MSG_GET_LOCATION_SUCCESS).PostToUI(null);
			return true;
		}
		
		// A timeout left from an earlier start is removed first, so at most one is pending per
		// instance.
		if(mKTaskTimeOut != null)
		{
			mKTaskTimeOut.RemoveFromUI();
			mKTaskTimeOut = null;
		}
		
		mKTaskTimeOut = new KTask(this, MSG_GET_ADDRESS_TIMEOUT);
		mKTaskTimeOut.PostToUI(kTaskFinish, timeout);	
		
		return startListener();
	}

	public void stop()
	{
		if(mKTaskTimeOut != null)
		{
			mKTaskTimeOut.RemoveFromUI();
			mKTaskTimeOut = null;
		}
		mKWeakTask = null;
		stopListener();
	}
	
	public void pause()
	{
		// Unregisters but keeps the callback, so resume can pick the request up again.
		stopListener();
	}
	
	public void resume()
	{
		// Only re-registers while a request is still waiting for its answer.
		if(mKWeakTask == null)
			return ;
		startListener();
	}
	
	/**
	 * Seeds the shared fix from the provider's last known location if that is better; with any fix
	 * then cached it reports success at once, otherwise it subscribes to updates. Returns false
	 * only when no enabled provider fits the criteria.
	 */
	private boolean startListener()
	{
		String provider = getBestProvider(mLocationManager);
		if(provider!= null)
		{
			Location location = null;
			
			location = mLocationManager.getLastKnownLocation(provider);
			if(isBetterLocation(location, gLastKnowLocation))
			{
				synchronized(gLastKnowLocationLock)
				{
					gLastKnowLocation = location;
				}
			}
			
			if(gLastKnowLocation != null)
			{
				new KTask(this, MSG_GET_LOCATION_SUCCESS).PostToUI(null);
			}				
			else
			{
				mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this);		
			}
			return true;
		}

		return false;	
	}
	


	private void stopListener()
	{
		mLocationManager.removeUpdates(this);
	}
	
	@Override
	public void handlerTask(int msgId, int arg0, int arg1, Object args)
	{
		switch(msgId)
		{
			case MSG_GET_ADDRESS_TIMEOUT:
			case MSG_GET_LOCATION_SUCCESS:
			{
				// The first message clears mKWeakTask and stop removes the timeout, so a later
				// message never reports twice.
				if (mKWeakTask != null)
				{
					mKWeakTask.PostToUI(gLastKnowLocation);
					mKWeakTask = null;
				}
				
				stop();
			}break;
		}
	}

	/**
	 * Only a better fix is stored and reported; worse ones are ignored and the listener stays
	 * registered until the timeout.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		if(isBetterLocation(location, gLastKnowLocation))
		{
			synchronized(gLastKnowLocationLock)
			{
				gLastKnowLocation = location;
			}
			new KTask(this, MSG_GET_LOCATION_SUCCESS).PostToUI(null);
		}
	}

	/**
	 * A provider change ends the request with the current cached fix.
	 */
	@Override
	public void onProviderDisabled(String arg0)
	{
		new KTask(this, MSG_GET_LOCATION_SUCCESS).PostToUI(null);
	}

	@Override
	public void onProviderEnabled(String arg0)
	{
		new KTask(this, MSG_GET_LOCATION_SUCCESS).PostToUI(null);
	}
	
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2)
	{
		
	}
	
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Decides by age, then accuracy in meters: over two minutes newer wins, over two minutes older
	 * loses; otherwise more accurate wins, newer and not less accurate wins, and newer from the
	 * same provider wins if at most 200 m less accurate. e.g. 30 s newer and 150 m worse gives
	 * true from the same provider, false from another.
	 */
	private boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		if (location == null)
			return false;

		if (currentBestLocation == null)
			return true;

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) 
		{
			return true;
		} else if (isSignificantlyOlder) 
		{
			return false;
		}

		int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		String newProvider = location.getProvider();
		String oldProvider = currentBestLocation.getProvider();
		
		boolean isFromSameProvider = isSameProvider(newProvider, oldProvider);

		if (isMoreAccurate) 
		{
			return true;
		} 
		if (isNewer && !isLessAccurate) 
		{
			return true;
		} 
		if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
		{
			return true;
		}

		return false;
	}

	/**
	 * Asks for coarse accuracy at medium power with cost allowed, among enabled providers only;
	 * null when none fits.
	 */
	private String getBestProvider(LocationManager locationManager)
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		return locationManager.getBestProvider(criteria, true);
	}
	
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null) 
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	public static boolean isGPSLocationOpened(Context context)
	{
		// Reads the comma-separated list of allowed location providers; either gps or network is
		// enough.
		String provider = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		
		if(provider.contains("gps") || provider.contains("network")){
			return true;
		}
		return false;
	}
	
	private static double EARTH_RADIUS = 6378137.0;

	/**
	 * return distance in meter, and -1 for illegal location
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
		// Haversine distance on a sphere of radius 6378137 m; a point at exactly latitude 0,
		// longitude 0 counts as illegal. e.g. points 0.001 degree of latitude apart give about
		// 111.3 m.
		if( (lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0))
			return -1;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals of a meter; e.g. 111.31949 becomes 111.3195.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	private static double rad(double d)
	{
		return d * Math.PI / 180.0;
	}
}
