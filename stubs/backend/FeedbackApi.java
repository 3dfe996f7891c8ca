/*
 * Stand-in backend: feedback (feedback/*). Users' feedback and abuse reports are kept in the
 * store's order of arrival and shown on the console, as an operator's inbox would get them; the
 * FAQs are the stand-in's own short list, in English or Arabic.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class FeedbackApi {
    /** Question and answer, in English then Arabic. */
    private static final String[][] FAQS = {
            {"How do I add a friend?", "Open Friends, search by PIN or phone number and send a friend request.",
                    "كيف أضيف صديقا؟", "افتح الأصدقاء وابحث برقم PIN أو رقم الهاتف ثم أرسل طلب صداقة."},
            {"Who can see my stories?", "Your friends, or everyone if you post a story as public.",
                    "من يرى قصصي؟", "أصدقاؤك، أو الجميع إذا نشرت القصة للعامة."},
            {"How do I join a public group?", "Find it by topic or search, then tap Join.",
                    "كيف أنضم إلى مجموعة عامة؟", "ابحث عنها حسب الموضوع أو بالبحث ثم اضغط انضمام."},
    };

    private final List<JSONObject> reports = new ArrayList<>();

    void register(Http http) {
        http.route("feedback/reportFeedback", Auth.SIGNED, call -> keep(call, "feedback", "content"));
        http.route("feedback/abuseReport", Auth.SIGNED, call -> keep(call, "abuse", "reasonId"));
        http.route("feedback/getFAQs", Auth.SIGNED, this::faqs);
    }

    private Object keep(Call call, String kind, String required) throws Exception {
        JSONObject report = call.json();
        if (report.optString(required).trim().isEmpty()) {
            throw new Failure(400);
        }
        report.put("kind", kind).put("userId", call.user.id).put("time", System.currentTimeMillis() / 1000);
        int count;
        synchronized (this) {
            reports.add(report);
            count = reports.size();
        }
        System.out.println("[" + kind + " from " + call.user.id + "] " + report);
        return new JSONObject().put("received", count);
    }

    private Object faqs(Call call) throws Exception {
        boolean arabic = "ar".equalsIgnoreCase(call.json().optString("language"));
        JSONObject faqs = new JSONObject();
        for (String[] faq : FAQS) {
            faqs.put(faq[arabic ? 2 : 0], faq[arabic ? 3 : 1]);
        }
        return new JSONObject().put("FAQs", faqs);
    }
}
