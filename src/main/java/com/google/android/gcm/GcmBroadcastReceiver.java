package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fentario.mchatcore.logic.pushnotification.PushClient;

/**
 * Receives the pushes delivered with com.google.android.c2dm.intent.RECEIVE and hands the JSON
 * payload, carried in the "message" extra, to PushClient.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
  private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

  @Override
  public void onReceive(Context context, Intent intent)
  {
      if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
      {
	  return;
      }
      // handlePushResult ignores a missing or empty payload.
      PushClient.getInstance().handlePushResult(intent.getStringExtra(MoGCMNotification.EXTRA_MESSAGE));
  }
}
