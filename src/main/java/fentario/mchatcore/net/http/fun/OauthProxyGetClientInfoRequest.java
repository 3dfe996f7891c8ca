/*
 * Builds a signed GET with no body that asks for information about a client id, and returns the
 * raw reply bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

public class OauthProxyGetClientInfoRequest extends AARequestWrapper
{

    private final static String URL = "client/info?client_id=";

    private String mClientId = "";

    public OauthProxyGetClientInfoRequest( IRequestHandler handler, String clientId )
    {
        super(handler, REQ_OAUTH_PROXY_GET_CLIENT_INFO);
        this.mClientId = clientId;
    }

    @Override
    protected String genURL(String host)
    {
    	String url = host;
    	
        if( !Util.isNullOrEmpty(mClientId) )
        {
        	url = url + URL + mClientId;
        }
        else
        {
        	// A null or empty client id means the request is made for testclient1.
        	url = url + URL + "testclient1";
        }

        // The sig covers host, path and query together; the host is then cut off again before
        // returning.
        url += "&sig=" + HttpService.sig(url);

        // getFullUrl puts the host in front of what this returns.
        return url.substring(host.length());
    }

    @Override
    public String getPostData()
    {
        return null;
    }

    @Override
    public byte getType()
    {
        return TYPE_GET_ANONYMOUS;
    }

    @Override
    public Object parseData( byte[] data )
    {
        // The reply is passed on as raw bytes, not decoded or parsed.
        return data;
    }

}
