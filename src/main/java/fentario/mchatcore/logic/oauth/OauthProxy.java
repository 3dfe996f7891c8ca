/*
 * Fetches an OAuth client's details, its permission scopes and an authorization code, each from a
 * URL the caller supplies, and parses the JSON reply in the request's callback. Every outcome,
 * success or failure, is posted as a KTask to the UI, using the handler given at construction and
 * one of the RESPONSE_* codes. Parsed values are kept in fields and read back through the getters,
 * so a receiver should read them only after the matching success code arrives. The three requests
 * share only the handler, and each writes its own fields.
 */
package fentario.mchatcore.logic.oauth;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.OauthProxyAuthorizeRequest;
import fentario.mchatcore.net.http.fun.OauthProxyGetClientInfoRequest;
import fentario.mchatcore.net.http.fun.OauthProxyGetScopeInfoRequest;
import fentario.mchatcore.observer.FentarioObservable;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class OauthProxy extends FentarioObservable {
  private static final String TAG = OauthProxy.class.getSimpleName();
  /**
   * Message codes carried by the posted KTask, one success/failure pair per request (3000 to
   * 3005). They must stay distinct so the handler can tell the six outcomes apart.
   */
  public static final int RESPONSE_GET_CLIENT_INFO_SUCCESS = 3000;
  public static final int RESPONSE_GET_CLIENT_INFO_FAILED = 3001;
  public static final int RESPONSE_AUTH_SUCCESS = 3002;
  public static final int RESPONSE_AUTH_FAILED = 3003;
  public static final int RESPONSE_GET_SCOPE_INFO_SUCCESS = 3004;
  public static final int RESPONSE_GET_SCOPE_INFO_FAILED = 3005;
  private String mClientName;
  private String mClientIcon;
  private String mClientDes;
  private String mAuthCode;
  /**
   * Refilled by each scope reply. This list object is itself the payload posted with
   * RESPONSE_GET_SCOPE_INFO_SUCCESS, so a later reply clears and refills the same object that
   * receivers already hold.
   */
  private List<String> mScopeList = new ArrayList<>();
  /**
   * Target of every KTask posted by the three request callbacks.
   */
  private ITaskHandler handler;

  public OauthProxy(ITaskHandler handler) {
    this.handler = handler;
  }

  public void getScopeInfo(String scopeUrl) {
    new OauthProxyGetScopeInfoRequest(new IRequestHandler() {
      @Override
      public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
        try {
          // The reply is cast to byte[] and decoded to a string. A response of another type, or
          // text that is not valid JSON, throws and lands in the catch, which posts the failure
          // code.
          JSONObject jsonObject = new JSONObject(Util.FromUTF8((byte[]) response));
          if (Configs.IsDebug()) {
            MoLog.i(TAG, "get scope info " +  jsonObject.toString() );
          }
          // optJSONArray returns null when permissionList is missing or is not an array. length()
          // below then throws, so such a reply is reported as RESPONSE_GET_SCOPE_INFO_FAILED.
          JSONArray jsonArray = jsonObject.optJSONArray("permissionList");
          // Cleared first so entries don't pile up: a reply of ["a","b"] after one of ["c"] leaves
          // exactly [a, b].
          mScopeList.clear();
          // getString throws on a non-string element, which fails the whole reply after the list
          // has already been partly refilled.
          for (int i = 0; i < jsonArray.length(); i++) {
            mScopeList.add(jsonArray.getString(i));
          }
          new KTask(handler, RESPONSE_GET_SCOPE_INFO_SUCCESS).PostToUI(mScopeList);
        } catch (Exception e) {
          MoLog.e(TAG, e.toString());
          new KTask(handler, RESPONSE_GET_SCOPE_INFO_FAILED).PostToUI(null);
        }
      }

      @Override
      public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
        if (Configs.IsDebug()) {
          MoLog.i(TAG, "get scope info failed with exception responseCode = " +  responseCode );
        }
        new KTask(handler, RESPONSE_GET_SCOPE_INFO_FAILED).PostToUI(null);
      }
    }, scopeUrl).send();
  }

  public void getClientInfoRequest(String url) {
    new OauthProxyGetClientInfoRequest(new IRequestHandler() {
      @Override
      public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
        try {
          JSONObject jsonObject = new JSONObject(Util.FromUTF8((byte[]) response));
          // optString yields "" for a missing key, so absent fields are stored as empty strings
          // rather than null and still count as success.
          mClientName = jsonObject.optString("name");
          mClientIcon = jsonObject.optString("icon");
          mClientDes = jsonObject.optString("description");
          if (Configs.IsDebug()) {
            MoLog.i(TAG, "get client info mClientName " +  mClientName + " mClientIcon " + mClientIcon + " mClientDes " + mClientDes );
          }
          // No payload is posted; the receiver reads the values through getAppTitle, getAppIcon
          // and getAppDescription.
          new KTask(handler, RESPONSE_GET_CLIENT_INFO_SUCCESS).PostToUI(null);
        } catch (Exception e) {
          MoLog.e(TAG, e.toString());
          new KTask(handler, RESPONSE_GET_CLIENT_INFO_FAILED).PostToUI(null);
        }
      }

      @Override
      public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
        if (Configs.IsDebug()) {
          MoLog.i(TAG, "get client info failed with exception responseCode = " +  responseCode );
        }
        new KTask(handler, RESPONSE_GET_CLIENT_INFO_FAILED).PostToUI(null);
      }
    }, url).send();
  }

  public void requestAuth(String url) {
    new OauthProxyAuthorizeRequest(new IRequestHandler() {
      @Override
      public void onSucceeded(int reqId, int reqType, Object response, AARequestWrapper wrapper) {
        try {
          JSONObject jsonObject = new JSONObject(Util.FromUTF8((byte[]) response));
          // A missing code becomes "" through optString, which the check below treats as failure.
          // The field keeps that empty value, so getAppAuthCode returns "" after such a reply.
          mAuthCode = jsonObject.optString("code");
          if (Util.isNullOrEmpty(mAuthCode)) {
            if (Configs.IsDebug()) {
              MoLog.i(TAG, "get auth code is null");
            }
              new KTask(handler, RESPONSE_AUTH_FAILED).PostToUI(null);
              return;
            }
          // The code itself is not posted; it is read afterwards with getAppAuthCode.
          new KTask(handler, RESPONSE_AUTH_SUCCESS).PostToUI(null);
        } catch (Exception e) {
          MoLog.e(TAG, e.toString());
          new KTask(handler, RESPONSE_AUTH_FAILED).PostToUI(null);
        }
      }

      @Override
      public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper wrapper) {
        if (Configs.IsDebug()) {
          MoLog.i(TAG, "get auth failed with exception responseCode = " +  responseCode );
        }
        new KTask(handler, RESPONSE_AUTH_FAILED).PostToUI(null);
      }
    }, url).send();
  }

  /**
   * Each getter returns what the last parsed reply stored, and null before any reply has been
   * parsed.
   */
  public String getAppTitle() {
    return mClientName;
  }

  public String getAppDescription() {
    return mClientDes;
  }

  public String getAppIcon() {
    return mClientIcon;
  }
  public String getAppAuthCode(){
    return mAuthCode;
  }
}
