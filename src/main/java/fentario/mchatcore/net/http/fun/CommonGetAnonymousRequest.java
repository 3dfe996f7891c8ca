/*
 * Wraps a caller-supplied full URL as a GET of type TYPE_GET_ANONYMOUS and hands the response
 * bytes back unparsed. getFullUrl ignores its domain argument and returns the stored URL, while
 * genURL supplies no path of its own.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.net.http.IRequestHandler;

class CommonGetAnonymousRequest extends AARequestWrapper{
    private String mFullUrl = "";

    public CommonGetAnonymousRequest(IRequestHandler nRequestHandler, String fullUrl) {
        super(nRequestHandler, REQ_COMMON_GET_ANONYMOUS);
        mFullUrl = fullUrl;
    }

    @Override
    public String getFullUrl(DomainApiObject nDomain) {
        return mFullUrl;
    }

    @Override
    protected String genURL(String nUrl) {
        return null;
    }

    // Post data is empty for this request
    @Override
    public String getPostData() {
        return null;
    }

    @Override
    public byte getType() {
        return TYPE_GET_ANONYMOUS;
    }

    @Override
    public Object parseData(byte[] buff) {
        // Returns the raw buffer itself and leaves any decoding to whoever receives the result.
        return buff;
    }
}
