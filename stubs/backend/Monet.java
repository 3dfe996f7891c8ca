/*
 * Stand-in backend, socket side: the app's monet protocol over plain TCP on 127.0.0.1, framed by
 * the app's own StreamReader/StreamWriter. It answers the System service itself (login, ping,
 * logout, kick); packets of other services from a logged-in connection go to the service
 * registered for their msgType.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.StreamReader;
import fentario.mchatcore.util.tlv.StreamWriter;

final class Monet {
    /** System service id (R.integer.SystemServiceID). */
    static final int SYSTEM = 0;
    private static final int MSG_PING = 1;
    private static final int MSG_LOGIN = 3;
    private static final int MSG_LOGIN_RESULT = 4;
    private static final int MSG_CLOSE = 5;
    /** Login statuses: 0 success, 1 unknown user or wrong password (the device must verify again). */
    private static final int LOGIN_OK = 0;
    private static final int LOGIN_WRONG_INFO = 1;
    /** Kick reason: the user logged in on another connection. */
    static final int KICK_OTHER_DEVICE = 1;

    /** Handles the packets of one service. */
    interface Service {
        void onPacket(Conn conn, MonetPacket packet) throws Exception;

        /** The user's logged-in connection ended (logout, kick or a dropped connection). */
        default void onLogout(int userId) {
        }
    }

    /** One client connection; its user id is set by a successful login. */
    final class Conn implements Runnable {
        private final Socket socket;
        private final PushbackInputStream in;
        private final StreamReader reader;
        private final StreamWriter writer;
        private volatile int userId;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 4);
            reader = new StreamReader(in);
            writer = new StreamWriter(new BufferedOutputStream(socket.getOutputStream()));
        }

        int userId() {
            return userId;
        }

        synchronized boolean send(MonetPacket packet) {
            try {
                writer.writePacket(packet);
                return true;
            } catch (Throwable e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * The app's reader takes packets of at least one payload byte; the app's own close packet
         * is a bare 12-byte header, read here.
         */
        private MonetPacket read() throws Throwable {
            int length = reader.readInt();
            if (length == 12) {
                MonetPacket packet = new MonetPacket(0);
                packet.msgType = reader.readInt();
                packet.msgID = reader.readInt();
                packet.msgRsvd = reader.readInt();
                return packet;
            }
            in.unread(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
            return reader.readPacket(null);
        }

        @Override
        public void run() {
            try {
                while (!socket.isClosed()) {
                    MonetPacket packet = read();
                    if (packet.msgType == SYSTEM) {
                        onSystem(this, packet);
                    } else {
                        Service service = services.get(packet.msgType);
                        if (service != null && userId > 0) {
                            service.onPacket(this, packet);
                        }
                    }
                }
            } catch (Throwable e) {
                // the client went away or sent a broken packet
            } finally {
                logout(this);
                close();
            }
        }
    }

    private final Store store;
    private final ServerSocket server;
    private final Map<Integer, Service> services = new HashMap<>();
    private final Map<Integer, Conn> online = new HashMap<>();

    Monet(Store store, int port) throws IOException {
        this.store = store;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    void register(int msgType, Service service) {
        services.put(msgType, service);
    }

    void start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Thread t = new Thread(new Conn(server.accept()), "backend-monet-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop(), or a connection that failed at once
                }
            }
        }, "backend-monet");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        Conn[] conns;
        synchronized (online) {
            conns = online.values().toArray(new Conn[0]);
            online.clear();
        }
        for (Conn conn : conns) {
            conn.close();
        }
    }

    boolean isOnline(int userId) {
        synchronized (online) {
            return online.containsKey(userId);
        }
    }

    /** Sends to the user's logged-in connection; false when the user is offline. */
    boolean send(int userId, MonetPacket packet) {
        Conn conn;
        synchronized (online) {
            conn = online.get(userId);
        }
        return conn != null && conn.send(packet);
    }

    /** Tells the user's connection why it is dropped (msgID 5, int reason) and ends its login. */
    void kick(int userId, int reason) {
        Conn conn;
        synchronized (online) {
            conn = online.remove(userId);
        }
        if (conn != null) {
            conn.userId = 0;
            BytesWriter payload = new BytesWriter();
            payload.writeInt(reason);
            conn.send(packet(MSG_CLOSE, payload));
            ended(userId);
        }
    }

    private void logout(Conn conn) {
        int ended = 0;
        synchronized (online) {
            if (conn.userId > 0 && online.get(conn.userId) == conn) {
                online.remove(conn.userId);
                ended = conn.userId;
            }
            conn.userId = 0;
        }
        if (ended > 0) {
            ended(ended);
        }
    }

    private void ended(int userId) {
        for (Service service : services.values()) {
            service.onLogout(userId);
        }
    }

    private void onSystem(Conn conn, MonetPacket packet) throws Exception {
        switch (packet.msgID) {
            case MSG_PING:
                BytesWriter pong = new BytesWriter();
                pong.writeByte(0x50);
                conn.send(packet(MSG_PING, pong));
                break;
            case MSG_LOGIN:
                login(conn, packet.payload);
                break;
            case MSG_CLOSE:
                logout(conn);
                conn.close();
                break;
            default:
                break;
        }
    }

    /**
     * Login payload: password[16] (MD5 of the password for type 1, else the plain password padded),
     * int32 type, 3 reserved bytes, flag byte, the decimal user id in a 104-byte field.
     */
    private void login(Conn conn, byte[] payload) throws Exception {
        BytesReader reader = new BytesReader(payload);
        byte[] password = reader.readBytes(16);
        int type = reader.readInt();
        reader.skip(4);
        int userId = Http.parseInt(new String(reader.readBytes(reader.available()), StandardCharsets.UTF_8), 0);
        User user = store.user(userId);
        String pwd;
        synchronized (store) {
            pwd = user == null ? null : user.pwd;
        }
        byte[] expected = pwd == null ? null : type == 1 ? Http.md5(pwd.getBytes(StandardCharsets.UTF_8))
                : Arrays.copyOf(pwd.getBytes(StandardCharsets.UTF_8), 16);
        int status = expected != null && Arrays.equals(expected, password) ? LOGIN_OK : LOGIN_WRONG_INFO;
        if (status == LOGIN_OK) {
            Conn other;
            synchronized (online) {
                other = online.get(userId);
            }
            if (other != null && other != conn) {
                kick(userId, KICK_OTHER_DEVICE);
            }
            synchronized (online) {
                logout(conn);
                conn.userId = userId;
                online.put(userId, conn);
            }
        }
        // status, level, flag, money, expiryTime, payTime, then a 32-byte session cookie
        BytesWriter result = new BytesWriter();
        result.writeInt(status);
        for (int i = 0; i < 5; i++) {
            result.writeInt(0);
        }
        byte[] cookie = store.randomHex(16).getBytes(StandardCharsets.US_ASCII);
        result.write(cookie, 0, cookie.length);
        conn.send(packet(MSG_LOGIN_RESULT, result));
    }

    private static MonetPacket packet(int msgID, BytesWriter payload) {
        MonetPacket packet = new MonetPacket(0);
        packet.msgType = SYSTEM;
        packet.msgID = msgID;
        packet.payload = payload.toByteArray();
        return packet;
    }
}
