/*
 * Stand-in backend: the airdrop socket service (15). A user enters the airdrop with a GPS
 * location (act 1) or a cell (act 2) and stays in it until they leave (act 3) or log out. Two
 * users in it at the same time are paired when they are within PAIR_METRES of each other (or in
 * the same cell area): each is told of the other (act 4: id, gender, name, avatar, distance), and
 * of the other leaving (act 5).
 */
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;

final class AirdropService implements Monet.Service {
    private static final int ACT_ENTER_GPS = 1;
    private static final int ACT_ENTER_CELL = 2;
    private static final int ACT_LEAVE = 3;
    private static final int ACT_USER_ENTERED = 4;
    private static final int ACT_USER_LEFT = 5;
    private static final int PAIR_METRES = 1000;
    private static final int STATUS_OK = 0;
    private static final int STATUS_BAD_LOCATION = 1;

    /** Where a user in the airdrop is: a GPS position, or a cell area. */
    private static final class Spot {
        final double lat;
        final double lon;
        final String cell;

        Spot(double lat, double lon, String cell) {
            this.lat = lat;
            this.lon = lon;
            this.cell = cell;
        }

        /** The distance in metres when near enough to pair, else -1. */
        int near(Spot other) {
            if (cell != null || other.cell != null) {
                return cell != null && cell.equals(other.cell) ? 0 : -1;
            }
            int metres = Social.distance(lat, lon, other.lat, other.lon);
            return metres <= PAIR_METRES ? metres : -1;
        }
    }

    private final Social social;
    private final Map<Integer, Spot> spots = new HashMap<>();
    private final Map<Integer, Set<Integer>> paired = new HashMap<>();

    AirdropService(Social social) {
        this.social = social;
    }

    void register(Monet monet) {
        monet.register(Social.AIRDROP, this);
    }

    @Override
    public void onPacket(Monet.Conn conn, MonetPacket packet) throws Exception {
        int me = conn.userId();
        BytesReader in = new BytesReader(packet.payload);
        int reqId = in.readInt();
        int action = in.readByte();
        switch (action) {
            case ACT_ENTER_GPS: {
                Spot spot;
                try {
                    spot = new Spot(Double.parseDouble(in.readVarchar()), Double.parseDouble(in.readVarchar()), null);
                } catch (NumberFormatException e) {
                    spot = null;
                }
                conn.send(Social.packet(Social.AIRDROP, reqId, action, new byte[]{(byte) (spot == null ? STATUS_BAD_LOCATION : STATUS_OK)}));
                if (spot != null) {
                    enter(me, spot);
                }
                break;
            }
            case ACT_ENTER_CELL: {
                // mcc, mnc and lac name the cell area; the cell id is left out
                String cell = in.readInt() + "/" + in.readInt() + "/" + in.readInt();
                conn.send(Social.packet(Social.AIRDROP, reqId, action, new byte[]{STATUS_OK}));
                enter(me, new Spot(0, 0, cell));
                break;
            }
            case ACT_LEAVE:
                leave(me);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogout(int userId) {
        leave(userId);
    }

    /** Pairs the user with those near them now, and unpairs those no longer near. */
    private void enter(int me, Spot spot) {
        Map<Integer, Integer> near = new HashMap<>();
        Set<Integer> gone;
        synchronized (this) {
            spots.put(me, spot);
            for (Map.Entry<Integer, Spot> e : spots.entrySet()) {
                int metres = e.getKey() == me ? -1 : spot.near(e.getValue());
                if (metres >= 0 && !social.blocks(me, e.getKey()) && !social.blocks(e.getKey(), me)) {
                    near.put(e.getKey(), metres);
                }
            }
            Set<Integer> mine = paired.computeIfAbsent(me, id -> new HashSet<>());
            gone = new HashSet<>(mine);
            gone.removeAll(near.keySet());
            for (int other : gone) {
                unpair(me, other);
            }
            near.keySet().removeAll(mine);
            for (int other : near.keySet()) {
                mine.add(other);
                paired.computeIfAbsent(other, id -> new HashSet<>()).add(me);
            }
        }
        for (int other : gone) {
            left(me, other);
            left(other, me);
        }
        for (Map.Entry<Integer, Integer> e : near.entrySet()) {
            entered(me, e.getKey(), e.getValue());
            entered(e.getKey(), me, e.getValue());
        }
    }

    private void leave(int me) {
        Set<Integer> gone;
        synchronized (this) {
            spots.remove(me);
            gone = paired.remove(me);
            if (gone != null) {
                for (int other : gone) {
                    unpair(other, me);
                }
            }
        }
        if (gone != null) {
            for (int other : gone) {
                left(other, me);
            }
        }
    }

    private void unpair(int a, int b) {
        paired.getOrDefault(a, new HashSet<>()).remove(b);
        paired.getOrDefault(b, new HashSet<>()).remove(a);
    }

    /** Tells to that who is near. */
    private void entered(int to, int who, int metres) {
        User user = social.store.user(who);
        if (user == null) {
            return;
        }
        BytesWriter body = new BytesWriter();
        body.writeInt(who);
        synchronized (social.store) {
            body.writeByte(user.gender);
            body.writeVarChar(user.name);
            body.writeVarChar(user.avatar);
        }
        body.writeInt(metres);
        social.monet.send(to, Social.packet(Social.AIRDROP, 0, ACT_USER_ENTERED, body.toByteArray()));
    }

    private void left(int to, int who) {
        BytesWriter body = new BytesWriter();
        body.writeInt(who);
        social.monet.send(to, Social.packet(Social.AIRDROP, 0, ACT_USER_LEFT, body.toByteArray()));
    }
}
