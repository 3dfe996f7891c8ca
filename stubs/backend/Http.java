/*
 * Stand-in backend, HTTP side: the JDK's HTTP server on 127.0.0.1. Each call is routed by its path
 * ("account/requestVcode"), takes a JSON body (or raw file bytes) and answers JSON. A failed call
 * answers with the app's return code in the x-shabikplus-ret header, which the app reads before
 * the HTTP status.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http {
    /** How a route checks its caller. */
    enum Auth {
        /** Anonymous calls (registration, system config, logs, photo downloads). */
        NONE,
        /** Token calls: userId in the query, sig = MD5(body + token). */
        SIGNED,
        /** File uploads: userId in the query, sig = MD5(address + path?userId=id + token). */
        FILE
    }

    /** One request as the handlers see it. */
    static final class Call {
        final String path;
        final Map<String, String> query;
        final byte[] body;
        /** The Host header: the address the app reached this server by. */
        final String host;
        /** The app's x-shabikplus-ua header ("... ClientBuild/1.0 ..."), or "". */
        final String agent;
        /** The caller of a SIGNED or FILE call. */
        User user;

        Call(String path, Map<String, String> query, byte[] body, String host, String agent) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.host = host;
            this.agent = agent == null ? "" : agent;
        }

        JSONObject json() throws Failure {
            try {
                return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Failure(400);
            }
        }

        /** The base URL the app reached this server by, as it builds its request URLs. */
        String address() {
            return "http://" + host + "/";
        }
    }

    /** Answers a JSONObject (sent as JSON), a byte[] (sent as a file) or a String (sent as a web page). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A call that fails with one of the app's return codes (800 token, 810 user, 811 code, ...). */
    static final class Failure extends Exception {
        final int code;

        Failure(int code) {
            super("return code " + code);
            this.code = code;
        }
    }

    private static final class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });

    Http(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
    }

    /** A path ending in "/" takes every path below it. */
    void route(String path, Auth auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (int i = path.lastIndexOf('/'); route == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
            route = routes.get(path.substring(0, i + 1));
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Route route = find(path);
            if (route == null) {
                reply(exchange, 404, 0, new JSONObject().put("error", "no such call: " + path));
                return;
            }
            Call call = new Call(path, query(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestHeaders().getFirst("x-shabikplus-ua"));
            authorize(route.auth, call);
            reply(exchange, 200, 0, route.handler.handle(call));
        } catch (Failure f) {
            try {
                reply(exchange, f.code < 600 ? f.code : f.code == 800 ? 401 : 400, f.code, new JSONObject().put("ret", f.code));
            } catch (Exception e) {
                exchange.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Finds the caller and checks the call's signature against the caller's current token. */
    private void authorize(Auth auth, Call call) throws Failure {
        if (auth == Auth.NONE) {
            return;
        }
        User user = store.user(parseInt(call.query.get("userId"), 0));
        String token = user == null ? null : user.token;
        String sig = call.query.get("sig");
        if (token == null || sig == null) {
            throw new Failure(800);
        }
        String signed = auth == Auth.SIGNED ? new String(call.body, StandardCharsets.UTF_8)
                : call.address() + call.path + "?userId=" + user.id;
        if (!sig.equalsIgnoreCase(md5Hex(signed + token))) {
            throw new Failure(800);
        }
        call.user = user;
    }

    private static void reply(HttpExchange exchange, int status, int ret, Object answer) throws IOException {
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (ret != 0) {
            exchange.getResponseHeaders().set("x-shabikplus-ret", String.valueOf(ret));
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String s) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
