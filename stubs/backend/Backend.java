/*
 * Stand-in for the app's backend, which can't be had here: a small working server on this machine
 * (127.0.0.1 only) that keeps users, sessions and codes in memory and computes every answer from
 * the requests. HTTP (JSON) on port 8080, the monet socket protocol on port 9090 (system
 * properties backend.httpPort and backend.monetPort change them; the app's string resources point
 * at these ports). Run it with main(), or in-process with start()/stop().
 */
package backend;

import java.io.IOException;

import fentario.mchatcore.util.tlv.BytesWriter;

public final class Backend {
    public static final int HTTP_PORT = Integer.getInteger("backend.httpPort", 8080);
    public static final int MONET_PORT = Integer.getInteger("backend.monetPort", 9090);
    /** The service domain registration hands to the app (the app's R.string.domain). */
    static final String DOMAIN = System.getProperty("backend.domain", "chatservice.example");
    /** The browser service's notification id of a pop-up. */
    private static final int POPUP = 2;

    private static Backend running;

    final Store store = new Store();
    final Monet monet;
    final Http http;
    private final AccountApi account;
    private final Social social;
    private final StickerShopApi stickerShop;

    private Backend() throws IOException {
        monet = new Monet(store, MONET_PORT);
        try {
            http = new Http(store, HTTP_PORT);
        } catch (IOException e) {
            monet.stop();
            throw e;
        }
        account = new AccountApi(store, monet);
        account.register(http);
        new ProfileApi(store, monet).register(http);
        social = new Social(store, monet);
        social.videos.register(http);
        new FriendsApi(social).register(http);
        new BlockApi(social).register(http);
        new GroupChatApi(social).register(http);
        new MoChatService(social).register(monet);
        new GroupChatService(social).register(monet);
        new AirdropService(social).register(monet);
        new V2Service(store, monet).register(monet);
        new FileService().register(monet);
        new StoryApi(social).register(http);
        stickerShop = new StickerShopApi(store);
        stickerShop.register(http);
        new GameCenterApi().register(http);
        new FeedbackApi().register(http);
        new OAuthApi(store).register(http);
    }

    /** Starts the stand-in once; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            Backend backend = new Backend();
            backend.monet.start();
            backend.http.start();
            running = backend;
            System.out.println("backend: HTTP on http://127.0.0.1:" + HTTP_PORT + "/, monet on socket://127.0.0.1:" + MONET_PORT);
        }
        return running;
    }

    /**
     * The SMS gateway hands over an SMS the phone of the number (calling code first, no "+") sent: to the
     * registration or the sticker shop's billing short code.
     */
    public void smsReceived(String from, String to, String text) throws Exception {
        account.smsReceived(from, to, text);
        stickerShop.smsReceived(to, text);
    }

    /** The operator's gateway adds this number to the phone's header-enrichment login; null: none, as on Wi-Fi. */
    public void enrichedNumber(String number) {
        account.enrichedNumber = number;
    }

    /** From now on the user's bill is overdue (set by tests; the stand-in takes no payments). */
    public void markOverdue(int userId) {
        synchronized (store) {
            store.user(userId).overdue = true;
        }
    }

    /**
     * Sends the logged-in user a server pop-up (browser service notification 2: picture type 0 for none,
     * title, content, then the action the app takes on OK: 0 none, 1 close the app, 2 log out).
     */
    public void popup(int userId, String title, String content, int action) {
        BytesWriter body = new BytesWriter();
        body.writeByte(0);
        body.writeVarChar(title);
        body.writeVarChar(content);
        body.writeByte(action);
        social.notify(userId, POPUP, body.toByteArray());
    }

    /**
     * The app's newest version and the oldest one let in without updating, as the system config's
     * version check answers them (by default backend.latestVersion and backend.minVersion).
     */
    public void appVersions(String latest, String minimum) {
        account.appVersions(latest, minimum);
    }

    /** Stops the running stand-in; its store is dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop();
            running.monet.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
