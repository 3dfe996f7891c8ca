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
		if ("fentario.deja.keep.alive".equals(intent.getAction())) {
			MoLog.i(TAG, "fentario.deja.keep.alive");
			// Cancels and then re-arms the keep-alive alarm for 900000 ms (15 minutes) before each
			// ping.
			AlarmProxy.getIns().cancelAlarm("fentario.deja.keep.alive");
			AlarmProxy.getIns().setAliveAlarm(900000L,
					"fentario.deja.keep.alive");
			MonetService.sendPingPong();
		}
	}

}
