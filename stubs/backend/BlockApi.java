/*
 * Stand-in backend: blocking (block/*). A blocked user's messages, friend requests and group
 * messages don't reach the blocker, and neither finds the other by search or nearby.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Http.Auth;
import backend.Http.Call;

final class BlockApi {
    private final Social social;

    BlockApi(Social social) {
        this.social = social;
    }

    void register(Http http) {
        http.route("block/blockUsers", Auth.SIGNED, call -> block(call, true));
        http.route("block/unblockUsers", Auth.SIGNED, call -> block(call, false));
        http.route("block/getBlockList", Auth.SIGNED, this::list);
        http.route("block/isblocked", Auth.SIGNED, this::isBlocked);
    }

    private Object block(Call call, boolean block) throws Exception {
        JSONArray ids = call.json().optJSONArray("targetIds");
        int changed = 0;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int id = ids.optInt(i);
            if (id != call.user.id && social.store.user(id) != null && social.blocks(call.user.id, id) != block) {
                social.block(call.user.id, id, block);
                changed++;
            }
        }
        return new JSONObject().put("changed", changed);
    }

    /** One page of sz from offset "it"; profiles when flag is 1, else ids; "it" of the next page. */
    private Object list(Call call) throws Exception {
        JSONObject request = call.json();
        List<Integer> blocked = new ArrayList<>(social.blocked(call.user.id));
        int from = Http.parseInt(request.optString("it"), 0);
        int size = Math.max(1, request.optInt("sz", blocked.size()));
        JSONArray list = new JSONArray();
        int i = from;
        for (; i < blocked.size() && i - from < size; i++) {
            User user = social.store.user(blocked.get(i));
            list.put(request.optInt("flag") == 1 ? social.profile(call.user.id, user) : (Object) user.id);
        }
        return new JSONObject().put("blockList", list).put("it", i < blocked.size() ? String.valueOf(i) : "");
    }

    /** Whether the target blocks the caller, and whether the caller blocks the target. */
    private Object isBlocked(Call call) throws Exception {
        int target = call.json().optInt("targetId");
        return new JSONObject().put("targetId", target).put("isBlocked", social.blocks(target, call.user.id) ? 1 : 0)
                .put("isBlocking", social.blocks(call.user.id, target) ? 1 : 0);
    }
}
