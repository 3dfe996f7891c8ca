/*
 * Builds a signed GET with no body that asks for a description of one or more scopes, and returns
 * the raw reply bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

public class OauthProxyGetScopeInfoRequest extends AARequestWrapper
{

    private final static String URL = "scope/info?scope=";

    private String mScopeStr = "";

    public OauthProxyGetScopeInfoRequest( IRequestHandler handler, String scopeStr )
    {
        super(handler, REQ_OAUTH_PROXY_GET_SCOPE_INFO);
        this.mScopeStr = scopeStr;
    }

    @Override
    protected String genURL(String host)
    {
    	String url = host;
    	
        if( !Util.isNullOrEmpty(mScopeStr) )
        {
        	url = url + URL + mScopeStr;
        }
        else
        {
        	// When no scope string is given, the comma-separated scopes basic and post are
        	// requested.
        	url = url + URL + "basic,post";
        }

        // Signing covers the host plus path and query, but only the part after the host is
        // returned.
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
