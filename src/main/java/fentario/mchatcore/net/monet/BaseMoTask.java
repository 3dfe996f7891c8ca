/*
 * Base for a request that builds one packet, sends it and, when the subclass wants an ack, resends
 * it on a repeating timer until its retry budget runs out. start hands the task to
 * PackageDispatcherManager and returns the request id. startInDispatcherHandler then records the
 * handler, arms the timer and sends. Timer ticks run on the timer's own thread and only post back
 * to PackageDispatcherHandler, whose thread then calls resendPackageByTimeOut or
 * failedSendPackageByTimeOut. Subclasses supply the packet and the hooks for send, cancel and
 * timeout.
 */
package fentario.mchatcore.net.monet;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.monet.MonetPacket;

public abstract class BaseMoTask {
	/**
	 * Shared by all tasks; onDisconnect fails every task found here.
	 */
	protected static Map<Integer, BaseMoTask> gReqTable = Collections.synchronizedMap(new Hashtable<Integer, BaseMoTask>());

	protected int mRequestId = 0;

	private Timer mTimer = null;
	private static final int DEFAULT_TIMEOUT = 30000;
	protected MonetPacket mMonetPacket = null;

	private PackageDispatcherHandler mPackageDispatcherHandler = null;
	private volatile int mMaxRetryTime = 1;
	private volatile int mCurrentRetryTime = 0;

	public BaseMoTask() {
		mRequestId = MonetPacket.genReqId();
	}


	public int start() {
		return start(DEFAULT_TIMEOUT);
	}

	public int start(int intervalMs) {
		return start(intervalMs, 1);
	}

	public int start(final int intervalMs, final int maxRetryTime) {
		PackageDispatcherManager.getInstance().handlerOnStartMoTask(this, intervalMs, maxRetryTime);
		return mRequestId;
	}

	public void startInDispatcherHandler(final PackageDispatcherHandler dispatcherHandler, final int intervalMs,
			final int maxRetryTime) {
		mPackageDispatcherHandler = dispatcherHandler;
		mMaxRetryTime = maxRetryTime;
		// When offline, the task fails at once through onTimeOut, with no timer and no send.
		if (!NetworkStateManager.getInstance().isConnected()) {
			onTimeOut();
		} else {
			if (getIsNeedAck()) {
				// Daemon timer whose first tick comes after intervalMs, then one every intervalMs.
				mTimer = new Timer(true);
				mTimer.schedule(mTimeOutTask, intervalMs, intervalMs);
			}

			sendPackage();
		}
	}

	private void sendPackage() {
		// first remove queued packets
		MonetService.clearMessageByRequestId(mRequestId);

		boolean isCallOnSendPackage = false;
		// The packet is built once and cached, so a resend reuses it and onSendPackage fires only
		// on the send that built it. If genPacket throws, nothing is sent and the next resend
		// tries to build it again.
		if (mMonetPacket == null) {
			try {
				Log.i("xxxxxxxxxxxxxxxxxxxxxxx","genPacket...." + this.getClass().getSimpleName());
				mMonetPacket = genPacket();
				Log.i("xxxxxxxxxxxxxxxxxxxxxxx","genPacket....type:" + this.mMonetPacket.msgType);
				isCallOnSendPackage = true;
			} catch (final Throwable ex) {
				ex.printStackTrace();
				Log.e("xxxxxxxxxxxxxxxxxxxxxxx", "BaseMoTask, failed to gen packet: " + ex.toString());
			}
		}
		if (mMonetPacket != null) {

			byte[] pac  = mMonetPacket.payload;
			StringBuilder stringBuilder = new StringBuilder();
			for (byte b : pac){
				stringBuilder.append(Integer.toHexString(b) );
			}

			MonetService.sendPacket(mMonetPacket);
			if (isCallOnSendPackage) {
				onSendPackage();
			}
		} else {
			Log.e("xxxxxxxxxxxxxxxxxxxxxxx", "monet.BaseMoTask.sendPackage() is null");
		}
	}

	private TimerTask mTimeOutTask = new TimerTask() {
		@Override
		public void run() {
			// Allows mMaxRetryTime resends. With the default of 1 and 30000 ms, the tick at 30 s
			// resends (count 0 to 1) and the tick at 60 s fails the task.
			if (mCurrentRetryTime <= mMaxRetryTime - 1) {
				mPackageDispatcherHandler.onResendPackageByTimeOut(BaseMoTask.this);
				mCurrentRetryTime++;
			} else {
				if (mTimer != null) {
					mTimer.cancel();
				}
				mPackageDispatcherHandler.onFailedSendPackageByTimeOut(BaseMoTask.this);
			}
		}
	};

	public void resendPackageByTimeOut() {
		sendPackage();
	}

	/**
	 * Runs onCancelTask (through cancelTask) before onTimeOut.
	 */
	public void failedSendPackageByTimeOut() {
		cancelTask();
		onTimeOut();
	}

	public void cancelTask() {
		if (mTimer != null) {
			mTimer.cancel();
			// Nulled so a second cancel skips the timer, though onCancelTask still runs again.
			mTimer = null;
		}

		onCancelTask();
	}

	public int getRequestId() {
		return mRequestId;
	}

	public static void onDisconnect() {
		// Copied first, so the table may change while tasks fail.
		List<BaseMoTask> requestList = new ArrayList<BaseMoTask>(gReqTable.values());
		for (BaseMoTask task : requestList) {
			task.failedSendPackageByTimeOut();
		}
	}

	protected abstract void onSendPackage();

	protected abstract void onCancelTask();

	protected abstract void onTimeOut();

	protected abstract MonetPacket genPacket() throws IOException;

	protected abstract boolean getIsNeedAck();

	protected abstract String getTaskName();
}
