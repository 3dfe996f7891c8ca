package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.atomic.AtomicInteger;

import fentario.mchatcore.CoreApp;

/**
 * Caches one registration ID in a private preference file, tagged with the app version code it was
 * stored under.
 */
public class MoGCMNotification 
{
  public static final String PROPERTY_REG_ID = "registration_id";
  private static final String PROPERTY_APP_VERSION = "appVersion";
  private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private static final String TAG = "MoGCMNotification"; 
  public static final String SENDER_ID="YOUR_GCM_SENDER_ID";
  public static final String  EXTRA_MESSAGE="message";
  AtomicInteger msgId = new AtomicInteger();
  SharedPreferences prefs;
  GcmBroadcastReceiver mGCMBroadcastReceiver=null;
  String regid;

  /**
   * Checks whether Google Play Services is available on the device and logs
   * the reason if it is not.
   */
  private boolean checkPlayServices() {
      // The application instance from CoreApp is used as the context, so this works without an
      // Activity.
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(CoreApp.getInst());
      if (resultCode != ConnectionResult.SUCCESS) {
	  if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	      Log.i(TAG,"gcm has error");
	  } else {
	      Log.i(TAG, "This device is not supported.");
	  }
	  // Every non-success result returns false, recoverable or not; no resolution dialog is shown
	  // here.
	  return false;
      }
      return true;
  }
   
  public void register()
  {
      // Check device for Play Services APK. If check succeeds, proceed with
      //  GCM registration.
      if (checkPlayServices()) 
      {
	  // An empty result means nothing is stored or the app version changed, and both cases lead to
	  // registration.
	  regid = getRegistrationId(CoreApp.getInst());

	  if (regid.isEmpty()) 
	  {
    	     registerInBackground();
	  }
      } 
      else
      {
	  Log.i(TAG, "No valid Google Play Services APK found.");
      }
  }
  public void unregister()
  {
      try
      {
	  // Persists an empty ID, so later reads of the stored ID give "" until a new one is saved.
	  regid="";
	  storeRegistrationId();
      }
      catch(Throwable e)
      {
	  // Any failure here is only printed, including the RuntimeException from getAppVersion.
	  e.printStackTrace();
      }
  }
  /**
   * Gets the stored registration ID for application on GCM service.
   *
   * @return registration ID, or empty string if there is no stored
   *         registration ID or the app version changed since it was stored.
   */
  private String getRegistrationId(Context context) 
  {
      final SharedPreferences prefs = getGCMPreferences(context);
      String registrationId = prefs.getString(PROPERTY_REG_ID, "");
      if (registrationId.isEmpty()) 
      {
	  Log.i(TAG, "Registration not found.");
	  return "";
      }
      // A registration stored by another app version is discarded.
      int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
      int currentVersion = getAppVersion(context);
      if (registeredVersion != currentVersion) 
      {
	  Log.i(TAG, "App version changed.");
	  return "";
      }
      return registrationId;
  }
  /**
   * @return Application's {@code SharedPreferences}.
   */
  private SharedPreferences getGCMPreferences(Context context) {
      // Reads and writes must use this same file name, or stored IDs are lost.
      return context.getSharedPreferences("fentario_shabik_notification", 
	      Context.MODE_PRIVATE);
  }
  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private static int getAppVersion(Context context) {
      try {
	  PackageInfo packageInfo = context.getPackageManager()
		  .getPackageInfo(context.getPackageName(), 0);
	  return packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
	  // A missing own package is rethrown unchecked; register() does not catch it.
	  throw new RuntimeException("Could not get package name: " + e);
      }
  }
    
  private void registerInBackground()
  {
      storeRegistrationId();
  }
  /**
   * Stores the registration ID and the app versionCode in the application's
   * {@code SharedPreferences}.
   */
  private void storeRegistrationId() {
      final SharedPreferences prefs = getGCMPreferences(CoreApp.getInst());
      int appVersion = getAppVersion(CoreApp.getInst());
      Log.i(TAG, "Saving regId on app version " + appVersion);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(PROPERTY_REG_ID, regid);
      editor.putInt(PROPERTY_APP_VERSION, appVersion);
      // commit() writes synchronously and blocks the calling thread until the write finishes.
      editor.commit();
  }
  /**
   * Returns the in-memory value: null until register() gets past the Play Services check, or
   * unregister() runs.
   */
  public String getRegistrationId()
  {
      return regid;
  }
}
