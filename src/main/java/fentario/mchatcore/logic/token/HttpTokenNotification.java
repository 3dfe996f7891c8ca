/*
 * Broadcasts token refresh outcomes to observers under code 53; the extras hold a Boolean success
 * flag followed by the current token string.
 */
package fentario.mchatcore.logic.token;

import fentario.mchatcore.observer.FentarioObservable;

public class HttpTokenNotification extends FentarioObservable {
	
	private static HttpTokenNotification _instance = null;

	public synchronized static HttpTokenNotification getInstance() {
		if (_instance == null) {
			_instance = new HttpTokenNotification();
		}
		return _instance;
	}
	
	protected static final int NTF_HTTP_TOKEN_UPDATE = 53;
	
	public void notifyUpdateToken(boolean isSucceeded, String fToken) {
		notify(this, NTF_HTTP_TOKEN_UPDATE,
				new Object[] { Boolean.valueOf(isSucceeded), fToken });
	}
	
}
