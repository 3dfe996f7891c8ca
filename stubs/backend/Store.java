/*
 * Stand-in backend: the in-memory store of users, verification sessions, photos and reported
 * events. Everything is lost when the stand-in stops. All methods lock the store; callers that
 * change a User they got from here lock the store too.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** A code sent to a phone number, waiting to be verified. */
    static final class Verification {
        final String sessionId;
        /** For an SMS the phone sends (MO), null until it came. */
        String phone;
        final String code;
        /** Set once the code was verified. */
        User user;
        /** Whether verifying created the user. */
        boolean newUser;

        Verification(String sessionId, String phone, String code) {
            this.sessionId = sessionId;
            this.phone = phone;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private int lastUserId = 100000;

    synchronized User user(int id) {
        return users.get(id);
    }

    /** Every registered user, in no order. */
    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    synchronized Verification newVerification(String phone, int codeLength) {
        Verification v = new Verification(randomHex(16), phone, randomDigits(codeLength));
        verifications.put(v.sessionId, v);
        return v;
    }

    synchronized Verification verification(String sessionId) {
        return verifications.get(sessionId);
    }

    /**
     * The number's user, created on its first verification. The verifying device gets a new
     * password and token, so a device that verified the number before must verify again.
     */
    synchronized User verified(Verification v) throws JSONException {
        User user = usersByPhone.get(v.phone);
        if (user == null) {
            String pin;
            do {
                pin = randomDigits(8);
            } while (byPin(pin) != null);
            user = new User(++lastUserId, v.phone, pin);
            users.put(user.id, user);
            usersByPhone.put(user.phone, user);
            v.newUser = true;
        }
        user.pwd = randomHex(8);
        user.token = randomHex(16);
        v.user = user;
        return user;
    }

    synchronized User byPin(String pin) {
        for (User user : users.values()) {
            if (user.pin.equals(pin)) {
                return user;
            }
        }
        return null;
    }

    synchronized String newToken(User user) {
        user.token = randomHex(16);
        return user.token;
    }

    synchronized String putPhoto(byte[] data) {
        String id = randomHex(12);
        photos.put(id, data);
        return id;
    }

    synchronized byte[] photo(String id) {
        return photos.get(id);
    }

    synchronized int addEvents(JSONObject report) {
        events.add(report);
        return events.size();
    }

    synchronized String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", random.nextInt(256)));
        }
        return hex.toString();
    }

    synchronized String randomDigits(int n) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < n; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
