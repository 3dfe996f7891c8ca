/*
 * Integer result codes kept as static constants, covering the standard HTTP statuses 200 and 401
 * next to further numeric codes; the class is abstract, so it is not instantiated directly and is
 * only read through its fields.
 */
package fentario.mchatcore.net.http;

public abstract class HttpResponseCode {

    public final static int HTTP_RESPONSE_OK = 200;
    public final static int HTTP_RESPONSE_AUTH_FAILED = 401;
    public final static int HTTP_RESPONSE_SERVER_BUSY = 499;
    public final static int INVALID_TOKEN = 800;
    public final static int INVALID_SERVER = 801;
    public final static int INVALID_SESSION_ID = 802;
    public final static int INVALID_USER = 810;
    public final static int INVALID_PWD = 812;
    public final static int INVALID_V_CODE = 811;
    public final static int HTTP_RESPONSE_LOCATION_MAP_NOT_USABLE = 930;

    /**
     * 服务端返回
     */
    private final static int HTTP_RESPONSE_SERVER_REASON = 912;
}
