/*
 * Handles only the keep-alive alarm broadcast. It re-arms that alarm for another
 * KEEP_ALIVE_INTERVAL and sends a ping-pong through MonetService.
 */
package fentario.mchatcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fentario.mchatcore.logic.login.AlarmProxy;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.util.MoLog;

public class FentarioReceiver extends BroadcastReceiver {
	private static final String TAG = "FentarioReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AlarmProxy.ACTION_KEEP_ALIVE.equals(intent.getAction())) {
			MoLog.i(TAG, "fentario.deja.keep.alive");
			// The pending alarm for this action is cancelled before the next one is set.
			AlarmProxy.getIns().cancelAlarm(AlarmProxy.ACTION_KEEP_ALIVE);
			AlarmProxy.getIns().setAliveAlarm(AlarmProxy.KEEP_ALIVE_INTERVAL,
					AlarmProxy.ACTION_KEEP_ALIVE);
			MonetService.sendPingPong();
		}
	}

}
