/*
 * Carries the request id, URL and thrown exception that HttpRequest sends to its handler with
 * HttpService.MSG_ON_HTTP_EXCEPTION.
 */
package fentario.mchatcore.net.http;

public class HttpException {
	private int fReqId = 0;
	private String fUrl = null;
	private Exception fOriException = null;

	HttpException (int rid, String url, Exception ori) {
		fUrl = url;
		fReqId = rid;
		fOriException = ori;
	}

	public int GetReqId() { return fReqId; }
	private String GetUrl () {return fUrl;}
	public Exception GetException() {return fOriException;}
}
