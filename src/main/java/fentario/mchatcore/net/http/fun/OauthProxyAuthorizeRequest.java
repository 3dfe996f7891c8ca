/*
 * Builds a signed GET for the authorize endpoint with a client id and the current user id, sends
 * no body, and hands the reply back as raw bytes.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.Util;

public class OauthProxyAuthorizeRequest extends AARequestWrapper
{

    private final static String URL = "auth/authorize?client_id=";

    private String mClientId = "";

    public OauthProxyAuthorizeRequest( IRequestHandler handler, String clientId )
    {
        super(handler, REQ_OAUTH_PROXY_AUTHORIZE);
        this.mClientId = clientId;
    }

    @Override
    protected String genURL(String host)
    {
        String url = host;

        if (!Util.isNullOrEmpty(mClientId))
        {
            // Query fields are appended in a fixed order, and the client id is placed as given,
            // without URL encoding.
            url = url + URL + mClientId + "&response_type=code&state=abc&user_id=" + Configs.GetUserId();
        }
        else
        {
            // A null or empty client id falls back to the client id testclient1.
            url = url + URL + "testclient1" + "&response_type=code&state=abc&user_id=" + Configs.GetUserId();
        }

        // The signature is computed over the whole URL, host included, so its value depends on the
        // host passed in.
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
        // The bytes are returned undecoded, and the caller must parse them.
        return data;
    }

}
