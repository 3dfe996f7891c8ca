/*
 * Lazily creates one shared instance that owns at most one partial wake lock. Acquire creates the
 * lock on first use with reference counting and acquires it with a timeout. Clear releases it and
 * drops it, so the next Acquire makes a new lock.
 */
package fentario.mchatcore;

import android.os.PowerManager;

public class PowerProxy {
	private PowerManager.WakeLock fLockExcScreen = null;
	private static PowerProxy gInstance;

	public static PowerProxy I() {
		synchronized (PowerProxy.class) {
			if (gInstance == null) {
				gInstance = new PowerProxy();
			}
		}
		return gInstance;
	}

	public synchronized void Clear() {
		if (fLockExcScreen != null) {
			// With counting off, a single release frees the lock however many times Acquire ran.
			fLockExcScreen.setReferenceCounted(false);
			if (fLockExcScreen.isHeld()) {
				try {
					fLockExcScreen.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			fLockExcScreen = null;
		}
	}

	public final synchronized void Acquire(int iDuration) {
		if (fLockExcScreen == null) {
			fLockExcScreen = CoreApp.GetPowerService().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FENTARIO_SHABIK");
			fLockExcScreen.setReferenceCounted(true);
		}
		// iDuration is the timeout in milliseconds after which Android releases this acquire.
		fLockExcScreen.acquire(iDuration);
	}
}
