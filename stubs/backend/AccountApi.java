/*
 * Stand-in backend: registration by phone number (account/*), the token, system config, client
 * info, the app's event logs, the VIP membership page (membership/) and the Hot Events page
 * (hotevents/, with the icon of its entry and of the chat list's banner). Verification codes go out
 * the way an SMS gateway would hand them over: printed on the console with the phone number. The registration method follows the
 * SIM's operator; an SMS a phone sends to the short code comes in through smsReceived, and the
 * number an operator's gateway adds to a header-enrichment login is set with enrichedNumber.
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
    /** Registration by an SMS the phone sends to the short code (the app's method 2). */
    private static final int METHOD_MO = 2;
    /** Login by the number the operator's gateway adds to the phone's request (the app's method 1). */
    private static final int METHOD_HEADER_ENRICHMENT = 1;
    /** None: the SIM's country is not served (the app's method 0). */
    private static final int METHOD_NONE = 0;
    /** The service's short code and the start of the SMS sent to it, which ends with the session id. */
    private static final String SHORT_CODE = "88555";
    private static final String MO_PREFIX = "REG ";
    /**
     * Operators whose subscribers register the operator's way: mobile country and network code, name, method.
     * The sticker shop bills their subscribers through them.
     */
    static final Object[][] OPERATORS = {
            {"420", "03", "Mobily", METHOD_MO},
            {"424", "02", "Etisalat", METHOD_HEADER_ENRICHMENT},
    };
    /** Country id, calling code, name, national number length, mobile country code. */
    private static final Object[][] COUNTRIES = {
            {"SA", 966, "Saudi Arabia", 9, "420"},
            {"AE", 971, "United Arab Emirates", 9, "424"},
            {"EG", 20, "Egypt", 10, "602"},
            {"US", 1, "United States", 10, "310"},
    };

    private static final int RANDOM_CHAT_VERSION = 1;
    private static final int MEMBERSHIP_VERSION = 1;
    private static final int ABUSE_VERSION = 1;
    private static final int PUBLIC_GROUP_VERSION = 1;
    private static final int NEARBY_VERSION = 1;
    private static final int HOT_EVENTS_VERSION = 1;
    private static final int NOTIFICATION_VERSION = 1;
    /** The reasons a user is reported for: id, label. */
    private static final String[][] ABUSE_REASONS = {
            {"spam", "Spam"}, {"harassment", "Harassment"}, {"inappropriate", "Inappropriate content"}, {"fake", "Fake profile"},
    };
    /** The events on the Hot Events page (hotevents/<n> for the n-th, from 1): title, text. */
    private static final String[][] EVENTS = {
            {"Desert Festival", "Music and food under the stars, Friday night."},
            {"City Marathon", "Run 5 or 42 km through the old town."},
    };
    /** The chat list's banner opens the app's page of this class. */
    private static final String BANNER_PAGE = "fentario.mchatcore.ui.activity.HotEventsActivity";
    /** Where an update of the app is had. */
    private static final String STORE_URL = "market://details?id=fentario.mchatcore";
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
    /** The number the operator's gateway adds to the header-enrichment login; null when it adds none (Wi-Fi). */
    volatile String enrichedNumber;
    /**
     * The newest version of the app, and the oldest one still let in without updating (system
     * properties backend.latestVersion and backend.minVersion; by default the app's own 1.0).
     */
    private String latestVersion = System.getProperty("backend.latestVersion", "1.0");
    private String minimumVersion = System.getProperty("backend.minVersion", "1.0");

    AccountApi(Store store, Monet monet) {
        this.store = store;
        this.monet = monet;
    }

    void register(Http http) {
        http.route("SystemInfo/getSystemConfig", Auth.NONE, this::systemConfig);
        http.route("clientInfo/reportClientInfo", Auth.SIGNED, this::clientInfo);
        http.route("event/", Auth.NONE, this::events);
        http.route("account/getNewRegMethod", Auth.NONE, this::newRegMethod);
        http.route("account/headerEnrichment", Auth.NONE, this::headerEnrichment);
        http.route("account/getCountryList", Auth.NONE, call -> countries(-1));
        http.route("account/requestVcode", Auth.NONE, call -> requestCode(call, "SMS"));
        http.route("account/requestVcodeCall", Auth.NONE, call -> requestCode(call, "call"));
        http.route("account/verifyPhoneNumber", Auth.NONE, this::verify);
        http.route("account/pullUserInfo", Auth.NONE, this::pullUserInfo);
        http.route("account/requestToken", Auth.NONE, this::requestToken);
        http.route("account/logout", Auth.SIGNED, this::logout);
        http.route("account/getOverdueInfo", Auth.SIGNED, this::overdueInfo);
        http.route("account/OverduePull", Auth.SIGNED, this::overduePull);
        http.route("membership/", Auth.NONE, this::membershipPage);
        http.route("hotevents/", Auth.NONE, this::hotEventsPage);
    }

    /** A client older than the minimum must update (status 2), older than the latest may (1). */
    synchronized void appVersions(String latest, String minimum) {
        latestVersion = latest;
        minimumVersion = minimum;
    }

    /**
     * Answers each asked section the stand-in holds in a newer version than the app's, or again when
     * forced. It holds the random chat lists (interests and occupations, ids with English and
     * Arabic labels), the membership pages, the abuse report reasons, the public groups (shown,
     * creatable, with the join and create limits the stand-in enforces), Nearby (for everyone), Hot
     * Events (its page) and the chat list's banner (to Hot Events); a "general" section would
     * replace every domain setting of the app. The version check is answered each time (the app
     * applies an equal version again), as it depends on the client's version (ClientBuild/ in its
     * x-shabikplus-ua header).
     */
    private Object systemConfig(Call call) throws Exception {
        JSONArray settings = new JSONArray();
        JSONArray asked = call.json().optJSONArray("reqSettings");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject setting = asked.getJSONObject(i);
            if (due(setting, "randomchat", RANDOM_CHAT_VERSION)) {
                settings.put(section("randomchat", RANDOM_CHAT_VERSION)
                        .put("show", 1).put("new", 1).put("interests", labels(INTERESTS)).put("occupation", labels(OCCUPATIONS)));
            }
            if (due(setting, "membership", MEMBERSHIP_VERSION)) {
                settings.put(section("membership", MEMBERSHIP_VERSION)
                        .put("url", call.address() + "membership/mine").put("urlComparation", call.address() + "membership/compare"));
            }
            if (due(setting, "abuse", ABUSE_VERSION)) {
                JSONObject reasons = new JSONObject();
                for (String[] reason : ABUSE_REASONS) {
                    reasons.put(reason[0], reason[1]);
                }
                settings.put(section("abuse", ABUSE_VERSION).put("abuseReportReason", reasons));
            }
            if (due(setting, "newpublicgroup", PUBLIC_GROUP_VERSION)) {
                settings.put(section("newpublicgroup", PUBLIC_GROUP_VERSION).put("show", 1).put("isShowCreateButton", 1).put("new", 1)
                        .put("maxLimit", PublicGroups.MAX_JOINED).put("maxCreateLimit", PublicGroups.MAX_OWNED)
                        .put("maxVipCreateLimit", PublicGroups.MAX_OWNED));
            }
            if (due(setting, "nearby", NEARBY_VERSION)) {
                settings.put(section("nearby", NEARBY_VERSION).put("moduloOperator", 0).put("moduloResultSets", new JSONArray()));
            }
            if (due(setting, "hotevents", HOT_EVENTS_VERSION)) {
                settings.put(section("hotevents", HOT_EVENTS_VERSION).put("show", 1).put("new", 1)
                        .put("url", call.address() + "hotevents/index.html").put("title_en", "Hot Events").put("title_ar", "أحداث ساخنة")
                        .put("iconUrl", call.address() + "hotevents/icon.png").put("isShowShareButton", 1));
            }
            if (due(setting, "newnotification", NOTIFICATION_VERSION)) {
                settings.put(section("newnotification", NOTIFICATION_VERSION).put("show", 1).put("actionPageName", BANNER_PAGE)
                        .put("name", "Hot Events: " + EVENTS[0][0]).put("iconUrl", call.address() + "hotevents/icon.png"));
            }
            if ("checkversion".equals(setting.optString("settingId"))) {
                settings.put(checkVersion(call.agent.replaceAll(".*ClientBuild/(\\S*).*", "$1")));
            }
        }
        return new JSONObject().put("settings", settings);
    }

    /** Whether the asked setting is the section and the app holds an older version of it (or forces it). */
    private static boolean due(JSONObject setting, String id, int version) {
        return id.equals(setting.optString("settingId")) && (setting.optInt("isForce") == 1 || setting.optInt("version") < version);
    }

    private static JSONObject section(String id, int version) throws JSONException {
        return new JSONObject().put("settingId", id).put("version", version);
    }

    private synchronized JSONObject checkVersion(String client) throws JSONException {
        int status = compare(client, minimumVersion) < 0 ? 2 : compare(client, latestVersion) < 0 ? 1 : 0;
        return new JSONObject().put("settingId", "checkversion").put("version", 1).put("status", status)
                .put("latestVersion", latestVersion).put("url", STORE_URL)
                .put("description", status == 2 ? "This version is no longer supported. Please update." : "");
    }

    /** Dotted versions compared number by number ("1.10" is after "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Http.parseInt(i < x.length ? x[i] : "0", 0) - Http.parseInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * The VIP membership page (membership/mine) and the comparison with another user
     * (membership/compare): the membership of the monetId the app adds, and of the compareId.
     * Membership is not sold here, so every user stays a non-member and the page offers no VIP PIN.
     */
    private Object membershipPage(Call call) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>VIP Membership</title></head><body>");
        for (String key : new String[]{"monetId", "compareId"}) {
            User user = store.user(Http.parseInt(call.query.get(key), 0));
            if (user != null) {
                page.append("<p>PIN ").append(user.pin).append(": not a VIP member</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    /**
     * The Hot Events page (hotevents/index.html, with the user's monetId), which lists the events and
     * shares one to Stories through the app's script bridge; an event's own page (hotevents/<n>); and
     * the icon of the entry and the banner (hotevents/icon.png).
     */
    private Object hotEventsPage(Call call) throws Exception {
        String name = call.path.substring("hotevents/".length());
        if (name.equals("icon.png")) {
            return StickerShopApi.draw(120, 0xFB8C00, 0, false);
        }
        int event = Http.parseInt(name, 0);
        if (!name.equals("index.html") && (event < 1 || event > EVENTS.length)) {
            throw new Failure(404);
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Hot Events</title></head><body>");
        for (int i = 0; i < EVENTS.length; i++) {
            if (event == 0 || event == i + 1) {
                String link = call.address() + "hotevents/" + (i + 1);
                page.append("<h2><a href=\"").append(link).append("\">").append(EVENTS[i][0]).append("</a></h2><p>")
                        .append(EVENTS[i][1]).append("</p><button onclick=\"mozatjavasscript.shareToSNS('story', '")
                        .append(EVENTS[i][0]).append("', '").append(link).append("', '").append(call.address())
                        .append("hotevents/icon.png', '").append(EVENTS[i][1]).append("', 'onShared')\">Share</button>");
            }
        }
        return page.append("</body></html>").toString();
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

    /**
     * By the SIM's operator: a listed operator's own method unless that just failed; otherwise a code by
     * SMS (MT) in the served countries or without a SIM, and none, with the listed operators, for a SIM of
     * another country.
     */
    private Object newRegMethod(Call call) throws Exception {
        JSONObject request = call.json();
        String mcc = request.optString("mcc");
        int index = -1;
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][4].equals(mcc)) {
                index = i;
            }
        }
        int method = mcc.isEmpty() || index >= 0 ? METHOD_MT : METHOD_NONE;
        JSONArray operators = new JSONArray();
        for (Object[] o : OPERATORS) {
            operators.put(o[2]);
            if (o[0].equals(mcc) && o[1].equals(request.optString("mnc")) && !o[3].equals(request.optInt("lastFailedMethod"))) {
                method = (Integer) o[3];
            }
        }
        JSONObject answer = countries(index).put("method", method).put("domain", Backend.DOMAIN)
                .put("callOptionAvailable", 1);
        if (method == METHOD_NONE) {
            answer.put("HasSupportedOperator", 1).put("SupportedOperatorList", operators);
        } else if (method == METHOD_MO) {
            answer.put("sessionId", store.newVerification(null, CODE_LENGTH).sessionId).put("shortCode", SHORT_CODE)
                    .put("SMSformat", MO_PREFIX + "%s").put("pullInterval", 3).put("pullTime", 40);
        } else if (method == METHOD_HEADER_ENRICHMENT) {
            answer.put("url", call.address() + "account/headerEnrichment");
        }
        return index < 0 ? answer : answer.put("defaultCountryId", COUNTRIES[index][0])
                .put("defaultCountryCode", String.valueOf(COUNTRIES[index][1]));
    }

    /** The user of the number the operator's gateway added, as verifying that number gives. */
    private Object headerEnrichment(Call call) throws Exception {
        String phone = enrichedNumber;
        if (phone == null || !isPhoneNumber(phone)) {
            throw new Failure(813);
        }
        Store.Verification v = store.newVerification(phone, CODE_LENGTH);
        verified(v);
        return credentials(v);
    }

    /** An SMS the gateway hands over: one to the short code verifies its session for the sender's number. */
    void smsReceived(String from, String to, String text) throws JSONException {
        System.out.println("[SMS from +" + from + " to " + to + "] " + text);
        Store.Verification v = text.startsWith(MO_PREFIX) ? store.verification(text.substring(MO_PREFIX.length()).trim()) : null;
        if (!SHORT_CODE.equals(to) || v == null || !isPhoneNumber(from)) {
            return;
        }
        synchronized (store) {
            if (v.phone != null) {
                return;
            }
            v.phone = from;
        }
        verified(v);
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
        if (v == null || v.user != null || !request.optString("phoneNumber").equals(v.phone)
                || !v.code.equals(request.optString("vcode").trim())) {
            throw new Failure(811);
        }
        verified(v);
        return credentials(v);
    }

    /** The session's user, verified: the device that verified this number before must verify again. */
    private void verified(Store.Verification v) throws JSONException {
        monet.kick(store.verified(v).id, Monet.KICK_OTHER_DEVICE);
    }

    /**
     * The credentials of a verified session; a session still waiting for its SMS answers without them,
     * which the authenticating screen takes as "poll again".
     */
    private Object pullUserInfo(Call call) throws Exception {
        Store.Verification v = store.verification(call.json().optString("sessionId"));
        if (v == null) {
            throw new Failure(811);
        }
        return v.user == null ? new JSONObject().put("sessionId", v.sessionId) : credentials(v);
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

    /**
     * Whether the caller's bill is overdue, with the bill page's texts: its button pays by an SMS to the
     * operator's short code, then the pull URL (account/OverduePull) is polled. Payments are not served,
     * so the bill stays unpaid.
     */
    private Object overdueInfo(Call call) throws Exception {
        synchronized (store) {
            return new JSONObject().put("IsBillingPageNeeded", call.user.overdue ? 1 : 0).put("TitleText", "Overdue Bill")
                    .put("DisplayText", call.user.overdue ? "Your bill is overdue. Pay it to go on chatting." : "")
                    .put("ButtonText", "Pay by SMS").put("ButtonMethod", "SMS")
                    .put("SMS", new JSONObject().put("Destination", "1700").put("Content", "PAY " + call.user.id))
                    .put("PullURL", call.address() + "account/OverduePull").put("PullTimes", 3).put("PullInterval", 10);
        }
    }

    /**
     * A check of the payment the bill page started: an overdue bill stays unpaid (no result yet, as no
     * payment is served), and one that is not overdue is final.
     */
    private Object overduePull(Call call) throws Exception {
        synchronized (store) {
            return new JSONObject().put("IsFinalResult", call.user.overdue ? 0 : 1)
                    .put("Hint", call.user.overdue ? "Your bill is still unpaid." : "No bill is due.");
        }
    }

    private Object logout(Call call) throws Exception {
        synchronized (store) {
            call.user.token = null;
        }
        return new JSONObject().put("userId", call.user.id);
    }
}
