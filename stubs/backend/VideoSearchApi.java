/*
 * Stand-in backend: the YouTube video search (search/getVideos). No video site can be had here,
 * so it searches the YouTube videos the stand-in has seen shared in chats (MoChat and group chat
 * messages of type 12): a video matches when its title holds every keyword, ignoring case. The
 * matches come in the order they were first shared, a page of sz from page pn.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Http.Auth;
import backend.Http.Call;
import fentario.mchatcore.util.tlv.BytesReader;

final class VideoSearchApi {
    /** The message type of a YouTube video (TaskV1MessageSendYoutube.TYPE_YOUTUBE). */
    private static final int TYPE_YOUTUBE = 12;
    /** Field tags of a YouTube message and the names the search answers them under. */
    private static final String[] FIELDS = {"url", "timestamp", "duration", null, "title", "thumbnail", "videoid", "description"};

    /** Shared videos by URL, in the order first shared. */
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();

    void register(Http http) {
        http.route("search/getVideos", Auth.SIGNED, this::search);
    }

    /** Notes the video of a chat message (its type at typeAt, its fields after it), if it is one. */
    void seen(byte[] message, int typeAt) throws Exception {
        BytesReader in = new BytesReader(message, typeAt, message.length - typeAt);
        if (in.readByte() != TYPE_YOUTUBE) {
            return;
        }
        JSONObject video = new JSONObject();
        for (int n = in.readByte(); n > 0; n--) {
            int tag = in.readByte();
            byte[] value = in.readShortByte();
            if (value != null && tag < FIELDS.length && FIELDS[tag] != null) {
                // time stamp and duration are ints, the rest UTF-8 text
                video.put(FIELDS[tag], tag == 1 || tag == 2 ? new BytesReader(value).readInt() : new String(value, StandardCharsets.UTF_8));
            }
        }
        if (!video.optString("url").isEmpty()) {
            synchronized (this) {
                videos.putIfAbsent(video.getString("url"), video);
            }
        }
    }

    private Object search(Call call) throws Exception {
        JSONObject request = call.json();
        String[] keywords = URLDecoder.decode(request.optString("keywords"), "UTF-8").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int size = Math.max(request.optInt("sz", 10), 0);
        int from = Math.max(request.optInt("pn"), 0) * size;
        List<JSONObject> matches = new ArrayList<>();
        synchronized (this) {
            for (JSONObject video : videos.values()) {
                String title = video.optString("title").toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String keyword : keywords) {
                    all &= title.contains(keyword);
                }
                if (all) {
                    matches.add(video);
                }
            }
        }
        return new JSONObject().put("videos", new JSONArray(matches.subList(Math.min(from, matches.size()), Math.min(from + size, matches.size()))));
    }
}
