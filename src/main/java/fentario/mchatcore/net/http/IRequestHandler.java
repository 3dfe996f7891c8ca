/*
 * Callbacks through which a request wrapper reports a failure code or a response object, together
 * with its request id and type.
 */
package fentario.mchatcore.net.http;

import fentario.mchatcore.net.http.fun.AARequestWrapper;

public interface IRequestHandler {
	
	public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper);
	
	public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper);

}
