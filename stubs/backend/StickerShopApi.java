/*
 * Stand-in backend: the sticker shop (stickerShop/*) and the sticker files it serves itself
 * under sticker/<set>/<original|thumb|grey>/<size>/<id>.<ext>, the addresses the app's sticker
 * formats point at. Its catalogue holds a few sets; each file is a placeholder drawn here, one
 * solid circle in its set's colours (grey in the grey form). Free sets are added to a user's
 * history and download. Paid sets are never sold: the subscribers of the operators the stand-in
 * names (AccountApi.OPERATORS) are offered operator billing by an SMS to the billing short code,
 * which the gateway hands over through smsReceived, but the operator's billing, a stand-in too,
 * answers unpaid; others go to the store's billing, which answers unpaid as well.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class StickerShopApi {
    /** Versions of the set list and the banners; the app sends back the ones it holds. */
    private static final int LIST_VERSION = 1;
    private static final int BANNERS_VERSION = 1;
    /** addToHistory: the set is the user's; the set was not paid for (or does not exist). */
    private static final int VERIFIED = 0;
    private static final int NOT_VERIFIED = 1;
    /** pullPurchaseResult: the payment failed; still waiting for it. */
    private static final int PAYMENT_FAILED = 1;
    private static final int PAYMENT_PENDING = 2;
    /**
     * Operator billing: the short code the phone pays by SMS to, the SMS's start (the transaction id
     * follows), the seconds between the app's status polls and their number.
     */
    private static final String BILLING_SHORT_CODE = "88500";
    private static final String BILLING_PREFIX = "BUY ";
    private static final int PULL_INTERVAL = 3;
    private static final int PULL_TIME = 10;
    /** Side of an original picture (size 0 in its address). */
    private static final int ORIGINAL_SIDE = 240;

    /** Set id, English name, Arabic name, free (1) or paid (0), stickers, colour, recommended. */
    private static final Object[][] SETS = {
            {"smiles", "Smiles", "ابتسامات", 1, 8, 0xF2C12E, true},
            {"pets", "Pets", "حيوانات أليفة", 1, 6, 0x43A047, false},
            {"gold", "Gold", "ذهبي", 0, 6, 0xB8860B, true},
    };
    /** Pictures of a set besides its stickers. */
    private static final String TAB_ICON = "tab";
    private static final String LIST_ICON = "list";
    private static final String COVER = "cover";
    private static final String BANNER = "banner";

    /** Per user: the sets they got and when (seconds), newest last. */
    private final Map<Integer, LinkedHashMap<String, Long>> owned = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Operator billing transactions by id: the buyer and the set; whether the SMS came. */
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Store store;

    private static final class Transaction {
        final int userId;
        final String setId;
        boolean smsCame;

        Transaction(int userId, String setId) {
            this.userId = userId;
            this.setId = setId;
        }
    }

    StickerShopApi(Store store) {
        this.store = store;
    }

    void register(Http http) {
        http.route("stickerShop/getStickerSetList", Auth.SIGNED, this::list);
        http.route("stickerShop/getStickerShopSettings", Auth.SIGNED, this::settings);
        http.route("stickerShop/getStickerSetFromIds", Auth.SIGNED, this::fromIds);
        http.route("stickerShop/getBanners", Auth.SIGNED, this::banners);
        http.route("stickerShop/addToHistory", Auth.SIGNED, this::addToHistory);
        http.route("stickerShop/requestPurchase", Auth.SIGNED, this::requestPurchase);
        http.route("stickerShop/confirmToPay", Auth.SIGNED, call -> {
            transaction(call);
            return new JSONObject().put("continueToPay", 0);
        });
        http.route("stickerShop/pullPurchaseResult", Auth.SIGNED, this::pullPurchaseResult);
        http.route("sticker/", Auth.NONE, this::picture);
    }

    /** A page of the catalogue (pn from 0); none when the app holds this version of the first page. */
    private Object list(Call call) throws Exception {
        JSONObject request = call.json();
        int pn = Math.max(0, request.optInt("pn"));
        int sz = request.optInt("sz") <= 0 ? 20 : request.optInt("sz");
        JSONArray page = new JSONArray();
        if (!(pn == 0 && request.optInt("version") == LIST_VERSION)) {
            for (int i = pn * sz; i < Math.min(SETS.length, (pn + 1) * sz); i++) {
                page.put(set(SETS[i], call, false));
            }
        }
        return new JSONObject().put("version", LIST_VERSION).put("stickerSets", page);
    }

    /** The recommended sets, the user's history, and the user's sets that changed since the app got them. */
    private Object settings(Call call) throws Exception {
        JSONObject request = call.json();
        JSONObject current = request.optJSONObject("currentOwnedSets");
        JSONArray recommend = new JSONArray();
        JSONArray update = new JSONArray();
        for (Object[] s : SETS) {
            if ((Boolean) s[6]) {
                recommend.put(set(s, call, false));
            }
            if (current != null && current.has((String) s[0]) && current.optInt((String) s[0]) != LIST_VERSION) {
                update.put(set(s, call, true));
            }
        }
        JSONArray history = new JSONArray();
        for (String setId : owned(call.user.id).keySet()) {
            history.put(set(find(setId), call, false));
        }
        return new JSONObject().put("recommendSets", recommend).put("historySets", history).put("updateSets", update);
    }

    private Object fromIds(Call call) throws Exception {
        JSONObject request = call.json();
        return new JSONObject().put("tabSets", sets(request.optJSONArray("tabSetIds"), call, true))
                .put("listSets", sets(request.optJSONArray("listSetIds"), call, false))
                .put("detailSets", sets(request.optJSONArray("detailSetIds"), call, true));
    }

    private JSONArray sets(JSONArray ids, Call call, boolean withStickers) throws Exception {
        JSONArray sets = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Object[] s = find(ids.optString(i));
            if (s != null) {
                sets.put(set(s, call, withStickers));
            }
        }
        return sets;
    }

    private Object banners(Call call) throws Exception {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < SETS.length; i++) {
            if ((Boolean) SETS[i][6]) {
                String setId = (String) SETS[i][0];
                banners.put(new JSONObject().put("bannerId", setId + "-" + BANNER)
                        .put("imgUrl", call.address() + "sticker/" + setId + "/original/0/" + BANNER + ".png")
                        .put("setId", setId).put("clickUrl", "").put("duration", 5).put("seq", SETS.length - i));
            }
        }
        return new JSONObject().put("version", BANNERS_VERSION).put("banners", banners);
    }

    /** Free sets become the user's; a paid one would need a payment, and none is ever confirmed. */
    private Object addToHistory(Call call) throws Exception {
        JSONObject datas = call.json().optJSONObject("purchaseDatas");
        JSONObject result = new JSONObject();
        for (Iterator<String> it = datas == null ? new ArrayList<String>().iterator() : datas.keys(); it.hasNext(); ) {
            String setId = it.next();
            Object[] s = find(setId);
            boolean free = s != null && (Integer) s[3] == 1;
            if (free) {
                synchronized (this) {
                    owned(call.user.id).putIfAbsent(setId, System.currentTimeMillis() / 1000);
                }
            }
            result.put(setId, free ? VERIFIED : NOT_VERIFIED);
        }
        return new JSONObject().put("result", result);
    }

    /** Operator billing ("mo": an SMS to the billing short code) for the listed operators' subscribers. */
    private Object requestPurchase(Call call) throws Exception {
        JSONObject request = call.json();
        Object[] s = find(request.optString("setId"));
        if (s == null) {
            throw new Failure(404);
        }
        Object[] operator = null;
        for (Object[] o : AccountApi.OPERATORS) {
            if (o[0].equals(request.optString("mcc")) && o[1].equals(request.optString("mnc"))) {
                operator = o;
            }
        }
        if (operator == null) {
            return new JSONObject().put("operatorSupported", 0);
        }
        String id = store.randomHex(8);
        synchronized (this) {
            transactions.put(id, new Transaction(call.user.id, (String) s[0]));
        }
        return new JSONObject().put("operatorSupported", 1).put("paymentMode", "mo").put("transactionId", id)
                .put("confirmMessage", "To pay for " + s[1] + " with your " + operator[2] + " balance, an SMS will be sent to " + BILLING_SHORT_CODE + ".")
                .put("pullInterval", PULL_INTERVAL).put("pullTime", PULL_TIME)
                .put("MO", new JSONObject().put("SMSDest", BILLING_SHORT_CODE).put("SMSContent", BILLING_PREFIX + id));
    }

    /** The caller's transaction named in the request. */
    private synchronized Transaction transaction(Call call) throws Exception {
        Transaction t = transactions.get(call.json().optString("transactionId"));
        if (t == null || t.userId != call.user.id) {
            throw new Failure(404);
        }
        return t;
    }

    /** Waiting until the transaction's SMS came; then failed, as the operator's billing answers unpaid. */
    private Object pullPurchaseResult(Call call) throws Exception {
        Transaction t = transaction(call);
        synchronized (this) {
            return new JSONObject().put("status", t.smsCame ? PAYMENT_FAILED : PAYMENT_PENDING).put("setId", t.setId)
                    .put("message", t.smsCame ? "No payment was made." : "");
        }
    }

    /** An SMS the gateway hands over: one to the billing short code asks the operator to charge its transaction. */
    synchronized void smsReceived(String to, String text) {
        Transaction t = BILLING_SHORT_CODE.equals(to) && text.startsWith(BILLING_PREFIX)
                ? transactions.get(text.substring(BILLING_PREFIX.length()).trim()) : null;
        if (t != null) {
            t.smsCame = true;
        }
    }

    private synchronized LinkedHashMap<String, Long> owned(int userId) {
        return owned.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    private static Object[] find(String setId) {
        for (Object[] s : SETS) {
            if (s[0].equals(setId)) {
                return s;
            }
        }
        return null;
    }

    /** A set in the keys StickerSetObject reads; its stickers only in the detail form. */
    private JSONObject set(Object[] s, Call call, boolean withStickers) throws Exception {
        boolean arabic = "ar".equalsIgnoreCase(call.json().optString("lang"));
        String setId = (String) s[0];
        String name = (String) s[arabic ? 2 : 1];
        JSONObject set = new JSONObject().put("setId", setId).put("setName", name).put("tabIconId", TAB_ICON)
                .put("listIconId", LIST_ICON).put("coverId", COVER).put("bubbleId", "").put("fileExtension", "png")
                .put("isNew", 0).put("isRecommend", (Boolean) s[6] ? 1 : 0).put("seq", SETS.length - indexOf(s))
                .put("ts", LIST_VERSION).put("isFree", s[3]).put("productId", (Integer) s[3] == 1 ? "" : "sticker." + setId)
                .put("listDescription", name).put("shortDescription", name).put("longDescription", name)
                .put("recommendText", "").put("author", "").put("copyRight", "").put("isPublish", 1);
        Long got;
        synchronized (this) {
            got = owned(call.user.id).get(setId);
        }
        if (got != null) {
            set.put("purchaseTime", got);
        }
        if (withStickers) {
            JSONArray stickers = new JSONArray();
            for (int i = 1; i <= (Integer) s[4]; i++) {
                stickers.put(new JSONObject().put("stickerId", String.valueOf(i)).put("seq", i));
            }
            set.put("stickerIds", stickers);
        }
        return set;
    }

    private static int indexOf(Object[] s) {
        for (int i = 0; i < SETS.length; i++) {
            if (SETS[i] == s) {
                return i;
            }
        }
        return -1;
    }

    /** sticker/<set>/<kind>/<size>/<id>.<ext>: the set's picture, drawn once. */
    private Object picture(Call call) throws Exception {
        String[] parts = call.path.split("/");
        Object[] s = parts.length == 5 ? find(parts[1]) : null;
        String id = parts.length == 5 ? parts[4].replaceAll("\\..*$", "") : "";
        int index = id.matches("[0-9]+") ? Integer.parseInt(id) : 0;
        boolean known = id.equals(TAB_ICON) || id.equals(LIST_ICON) || id.equals(COVER) || id.equals(BANNER)
                || (index >= 1 && s != null && index <= (Integer) s[4]);
        if (s == null || !known || !parts[2].matches("original|thumb|grey")) {
            throw new Failure(404);
        }
        synchronized (this) {
            byte[] picture = pictures.get(call.path);
            if (picture == null) {
                int size = Http.parseInt(parts[3], 0);
                picture = draw(size <= 0 ? ORIGINAL_SIDE : size, (Integer) s[5], index, parts[2].equals("grey"));
                pictures.put(call.path, picture);
            }
            return picture;
        }
    }

    /** One solid circle: the set's colour, a shade per sticker, grey for the grey form. */
    static byte[] draw(int side, int rgb, int index, boolean grey) throws IOException {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
        Color color = grey ? Color.GRAY : Color.getHSBColor(hsb[0], hsb[1], Math.max(0.35f, hsb[2] - 0.07f * (index % 8)));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(side / 10, side / 10, side * 8 / 10, side * 8 / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
