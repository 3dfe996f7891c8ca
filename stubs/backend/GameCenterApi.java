/*
 * Stand-in backend: the game center (GameCenter/*). Its catalogue holds a few games, listed a
 * page at a time, those installed by the most users first; the app reports which of them the
 * user has installed. A game is new for a week after it was added. Icons and banners are
 * placeholders drawn here (one solid circle in the game's colour) under gamecenter/<id>.png.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Http.Auth;
import backend.Http.Call;
import backend.Http.Failure;

final class GameCenterApi {
    private static final long WEEK = 7L * 24 * 3600 * 1000;
    private static final int ICON_SIDE = 120;

    /** Server id, package name, name, description, colour, days since it was added, on a banner. */
    private static final Object[][] GAMES = {
            {1L, "example.games.blockpuzzle", "Block Puzzle", "Fit the blocks, clear the lines.", 0x1E88E5, 2, true},
            {2L, "example.games.desertracer", "Desert Racer", "Race your friends across the dunes.", 0xE53935, 30, true},
            {3L, "example.games.wordhunt", "Word Hunt", "Find the hidden words before time runs out.", 0x8E24AA, 90, false},
    };

    private final long started = System.currentTimeMillis();
    /** Per user: the ids of the catalogue's games they have installed. */
    private final Map<Integer, Set<Long>> installed = new HashMap<>();
    private final Map<Long, byte[]> icons = new HashMap<>();

    void register(Http http) {
        http.route("GameCenter/getGames", Auth.SIGNED, this::games);
        http.route("GameCenter/getBanners", Auth.SIGNED, this::banners);
        http.route("GameCenter/uploadInstalledGames", Auth.SIGNED, this::uploadInstalled);
        http.route("gamecenter/", Auth.NONE, this::icon);
    }

    private Object games(Call call) throws Exception {
        JSONObject request = call.json();
        int pn = Math.max(0, request.optInt("pn"));
        int sz = request.optInt("sz") <= 0 ? 20 : request.optInt("sz");
        List<Object[]> sorted = new ArrayList<>();
        for (Object[] g : GAMES) {
            sorted.add(g);
        }
        sorted.sort((a, b) -> installs((Long) b[0]) - installs((Long) a[0]));
        JSONArray games = new JSONArray();
        for (int i = pn * sz; i < Math.min(sorted.size(), (pn + 1) * sz); i++) {
            Object[] g = sorted.get(i);
            long added = added(g);
            games.put(new JSONObject().put("id", g[0]).put("gameId", g[1]).put("name", g[2]).put("description", g[3])
                    .put("iconUrl", iconUrl(call, g)).put("downloadUrl", "market://details?id=" + g[1])
                    .put("isNew", System.currentTimeMillis() - added < WEEK ? 1 : 0).put("createTime", String.valueOf(added / 1000))
                    .put("storyContent", g[3]).put("storyImgUrl", iconUrl(call, g)));
        }
        return new JSONObject().put("games", games);
    }

    private Object banners(Call call) throws Exception {
        JSONArray banners = new JSONArray();
        for (Object[] g : GAMES) {
            if ((Boolean) g[6]) {
                banners.put(new JSONObject().put("id", g[0]).put("imgUrl", iconUrl(call, g)).put("gameId", g[1])
                        .put("downloadUrl", "market://details?id=" + g[1]).put("duration", 5));
            }
        }
        return new JSONObject().put("banners", banners);
    }

    /** The catalogue's games the user has installed: exactly the ids sent. */
    private Object uploadInstalled(Call call) throws Exception {
        JSONArray ids = call.json().optJSONArray("ids");
        Set<Long> games = new HashSet<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (find(ids.optLong(i)) != null) {
                games.add(ids.optLong(i));
            }
        }
        synchronized (this) {
            installed.put(call.user.id, games);
        }
        return new JSONObject().put("installed", games.size());
    }

    private synchronized Object icon(Call call) throws Exception {
        Object[] g = find(Http.parseInt(call.path.substring("gamecenter/".length()).replace(".png", ""), 0));
        if (g == null) {
            throw new Failure(404);
        }
        byte[] icon = icons.get(g[0]);
        if (icon == null) {
            icon = StickerShopApi.draw(ICON_SIDE, (Integer) g[4], 0, false);
            icons.put((Long) g[0], icon);
        }
        return icon;
    }

    private synchronized int installs(long id) {
        int count = 0;
        for (Set<Long> games : installed.values()) {
            count += games.contains(id) ? 1 : 0;
        }
        return count;
    }

    private long added(Object[] g) {
        return started - (Integer) g[5] * 24L * 3600 * 1000;
    }

    private static String iconUrl(Call call, Object[] g) {
        return call.address() + "gamecenter/" + g[0] + ".png";
    }

    private static Object[] find(long id) {
        for (Object[] g : GAMES) {
            if ((Long) g[0] == id) {
                return g;
            }
        }
        return null;
    }
}
