/*
 * Stand-in backend: registration by phone number (account/*), the token, system config, client
 * info and the app's event logs. Verification codes go out the way an SMS gateway would hand
 * them over: printed on the console with the phone number.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class AccountApi {
    /** The text before the code in the SMS; the app reads codes after it. */
    static final String SMS_PREFIX = "Your verification code: ";
    private static final int CODE_LENGTH = 4;
    /** Registration by a code sent to the phone (the app's method 3). */
    private static final int METHOD_MT = 3;
    /** Country id, calling code, name, national number length, mobile country code. */
    private static final Object[][] COUNTRIES = {
            {"SA", 966, "Saudi Arabia", 9, "420"},
            {"AE", 971, "United Arab Emirates", 9, "424"},
            {"EG", 20, "Egypt", 10, "602"},
            {"US", 1, "United States", 10, "310"},
    };

    private static final int RANDOM_CHAT_VERSION = 1;
    private static final String[][] INTERESTS = {
            {"Football", "كرة القدم"}, {"Cooking", "الطبخ"}, {"Music", "الموسيقى"}, {"Travel", "السفر"},
            {"Reading", "القراءة"}, {"Movies", "الأفلام"}, {"Games", "الألعاب"}, {"Cars", "السيارات"},
    };
    private static final String[][] OCCUPATIONS = {
            {"Student", "طالب"}, {"Engineer", "مهندس"}, {"Teacher", "معلم"}, {"Doctor", "طبيب"},
            {"Business", "أعمال"}, {"Other", "أخرى"},
    };

    private final Store store;
    private final Monet monet;

    AccountApi(Store store, Monet monet) {
        this.store = store;
        this.monet = monet;
    }

    void register(Http http) {
        http.route("SystemInfo/getSystemConfig", Auth.NONE, this::systemConfig);
        http.route("clientInfo/reportClientInfo", Auth.SIGNED, this::clientInfo);
        http.route("event/", Auth.NONE, this::events);
        http.route("account/getNewRegMethod", Auth.NONE, this::newRegMethod);
        http.route("account/getCountryList", Auth.NONE, call -> countries(-1));
        http.route("account/requestVcode", Auth.NONE, call -> requestCode(call, "SMS"));
        http.route("account/requestVcodeCall", Auth.NONE, call -> requestCode(call, "call"));
        http.route("account/verifyPhoneNumber", Auth.NONE, this::verify);
        http.route("account/pullUserInfo", Auth.NONE, this::pullUserInfo);
        http.route("account/requestToken", Auth.NONE, this::requestToken);
        http.route("account/logout", Auth.SIGNED, this::logout);
    }

    /**
     * Answers each asked section the stand-in holds in a newer version than the app's, or again when
     * forced. It holds only the random chat lists (interests and occupations, ids with English and
     * Arabic labels); a "general" section would replace every domain setting of the app.
     */
    private Object systemConfig(Call call) throws Exception {
        JSONArray settings = new JSONArray();
        JSONArray asked = call.json().optJSONArray("reqSettings");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject setting = asked.getJSONObject(i);
            if ("randomchat".equals(setting.optString("settingId"))
                    && (setting.optInt("isForce") == 1 || setting.optInt("version") < RANDOM_CHAT_VERSION)) {
                settings.put(new JSONObject().put("settingId", "randomchat").put("version", RANDOM_CHAT_VERSION)
                        .put("show", 1).put("new", 1).put("interests", labels(INTERESTS)).put("occupation", labels(OCCUPATIONS)));
            }
        }
        return new JSONObject().put("settings", settings);
    }

    /** {id, en, ar} objects, ids counted from 1. */
    private static JSONArray labels(String[][] names) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("en", names[i][0]).put("ar", names[i][1]));
        }
        return list;
    }

    private Object clientInfo(Call call) throws Exception {
        JSONObject info = call.json();
        synchronized (store) {
            call.user.clientInfo = info;
        }
        return new JSONObject().put("userId", call.user.id);
    }

    /** event/reportActivation, event/uploadAPIStats, event/uploadPVLog, event/uploadQualityStats. */
    private Object events(Call call) throws Exception {
        JSONObject report = call.json().put("event", call.path);
        store.addEvents(report);
        JSONArray logs = report.optJSONArray("logs");
        return new JSONObject().put("received", logs == null ? 1 : logs.length());
    }

    private Object newRegMethod(Call call) throws Exception {
        String mcc = call.json().optString("mcc");
        int index = -1;
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][4].equals(mcc)) {
                index = i;
            }
        }
        JSONObject answer = countries(index).put("method", METHOD_MT).put("domain", Backend.DOMAIN)
                .put("callOptionAvailable", 1);
        return index < 0 ? answer : answer.put("defaultCountryId", COUNTRIES[index][0]);
    }

    private static JSONObject countries(int defaultIndex) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] c : COUNTRIES) {
            list.put(new JSONObject().put("countryId", c[0]).put("countryCode", c[1]).put("countryName", c[2])
                    .put("msisdnLength", c[3]).put("multiMsisdnLength", String.valueOf(c[3])));
        }
        return new JSONObject().put("countryList", list).put("defaultIndex", defaultIndex);
    }

    /** A number is the calling code followed by a national number of that country's length. */
    private static boolean isPhoneNumber(String phone) {
        for (Object[] c : COUNTRIES) {
            String code = String.valueOf(c[1]);
            if (phone.matches("[0-9]+") && phone.startsWith(code) && phone.length() == code.length() + (Integer) c[3]) {
                return true;
            }
        }
        return false;
    }

    /** A fresh code per request, handed over by "SMS" or "call" on the console. */
    private Object requestCode(Call call, String how) throws Exception {
        String phone = call.json().optString("phoneNumber");
        if (!isPhoneNumber(phone)) {
            throw new Failure(813);
        }
        Store.Verification v = store.newVerification(phone, CODE_LENGTH);
        System.out.println("[" + how + " to +" + phone + "] " + SMS_PREFIX + v.code);
        return new JSONObject().put("sessionId", v.sessionId).put("SMSFormat", SMS_PREFIX).put("vCodeLength", CODE_LENGTH);
    }

    private Object verify(Call call) throws Exception {
        JSONObject request = call.json();
        Store.Verification v = store.verification(request.optString("sessionId"));
        if (v == null || v.user != null || !v.phone.equals(request.optString("phoneNumber"))
                || !v.code.equals(request.optString("vcode").trim())) {
            throw new Failure(811);
        }
        User user = store.verified(v);
        // the device that verified this number before must verify again
        monet.kick(user.id, Monet.KICK_OTHER_DEVICE);
        return credentials(v);
    }

    /** The credentials of a verified session. */
    private Object pullUserInfo(Call call) throws Exception {
        Store.Verification v = store.verification(call.json().optString("sessionId"));
        if (v == null || v.user == null) {
            throw new Failure(802);
        }
        return credentials(v);
    }

    private JSONObject credentials(Store.Verification v) throws JSONException {
        synchronized (store) {
            User user = v.user;
            return new JSONObject().put("userId", user.id).put("pwd", user.pwd).put("token", user.token)
                    .put("isNewUser", v.newUser ? 1 : 0).put("isUnsetProfile", user.isProfileUnset() ? 1 : 0)
                    .put("hideName", user.settings.optInt("hideName"));
        }
    }

    private Object requestToken(Call call) throws Exception {
        JSONObject request = call.json();
        User user = store.user(request.optInt("userId"));
        if (user == null) {
            throw new Failure(810);
        }
        synchronized (store) {
            if (!user.pwd.equals(request.optString("pwd"))) {
                throw new Failure(812);
            }
            return new JSONObject().put("token", store.newToken(user));
        }
    }

    private Object logout(Call call) throws Exception {
        synchronized (store) {
            call.user.token = null;
        }
        return new JSONObject().put("userId", call.user.id);
    }
}
