/*
 * Stand-in backend: the sign-in other apps ask the user for (client/info, scope/info,
 * auth/authorize). The stand-in knows one client app, the one the app names when it is given
 * none; authorizing hands out a fresh code for that client and user, kept for the client to
 * redeem.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class OAuthApi {
    /** Client id, name, description. */
    private static final String[][] CLIENTS = {
            {"testclient1", "Test client", "A sample app that signs in with your account."},
    };
    /** Scope and what it lets the client do. */
    private static final String[][] SCOPES = {
            {"basic", "See your name and profile picture"},
            {"post", "Post stories on your behalf"},
    };

    private final Store store;
    /** Code to the client and user it was given for. */
    private final Map<String, String[]> codes = new HashMap<>();

    OAuthApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.route("client/info", Auth.NONE, this::client);
        http.route("scope/info", Auth.NONE, this::scopes);
        http.route("auth/authorize", Auth.NONE, this::authorize);
    }

    private Object client(Call call) throws Exception {
        String[] client = find(call.query.get("client_id"));
        return new JSONObject().put("name", client[1]).put("icon", "").put("description", client[2]);
    }

    private Object scopes(Call call) throws Exception {
        JSONArray permissions = new JSONArray();
        for (String scope : String.valueOf(call.query.get("scope")).split(",")) {
            for (String[] s : SCOPES) {
                if (s[0].equals(scope.trim())) {
                    permissions.put(s[1]);
                }
            }
        }
        if (permissions.length() == 0) {
            throw new Failure(404);
        }
        return new JSONObject().put("permissionList", permissions);
    }

    private Object authorize(Call call) throws Exception {
        String[] client = find(call.query.get("client_id"));
        User user = store.user(Http.parseInt(call.query.get("user_id"), 0));
        if (user == null || !"code".equals(call.query.get("response_type"))) {
            throw new Failure(400);
        }
        String code = store.randomHex(12);
        synchronized (this) {
            codes.put(code, new String[]{client[0], String.valueOf(user.id)});
        }
        return new JSONObject().put("code", code).put("state", String.valueOf(call.query.get("state")));
    }

    private static String[] find(String clientId) throws Failure {
        for (String[] c : CLIENTS) {
            if (c[0].equals(clientId)) {
                return c;
            }
        }
        throw new Failure(404);
    }
}
