/*
 * Contract that HttpService reads to build a request: a type code that decides the send path and
 * domain list, the body as a string or bytes, the full URL for a chosen domain, and a read
 * timeout.
 */
package fentario.mchatcore.net.http;

import fentario.mchatcore.model.domain.DomainApiObject;

public interface IHttpRequestBuilder {
	
	/**
	 * Checked in HttpService.dealWithTask(); a type no branch handles is never sent.
	 */
	public final static byte TYPE_POST_STRING = 1;
    public final static byte TYPE_POST_STRING_ANONYMOUS = 2;
    public final static byte TYPE_POST_STRING_FOR_REQUEST_TOKEN = 3;
	public final static byte TYPE_POST_FILE = 4;
	public final static byte TYPE_POST_BYTES = 5;
	public final static byte TYPE_GET_ANONYMOUS = 6;
	public final static byte TYPE_POST_STRING_ANONYMOUS_FOR_GET_SYSTEM_CONFIG = 7;
    public byte getType();
    //post data
    public String getPostData();
    public byte[] getPostBytes();
    public String getFullUrl(DomainApiObject domainApiObject);
    public int getReadTimeoutInSec();
}
