/*
 * Runs a single background thread with its own Android Looper that owns a
 * PackageDispatcherHandler, and forwards incoming packets, received chat messages and task starts
 * to that handler. init() starts the thread and then registers for login, disconnect and
 * network-change events. run() prepares the Looper, creates the handler on that thread and blocks
 * in Looper.loop() until destroy() or interrupt() quits it. The handler field is set on the loop
 * thread, so the forwarding methods and onNotify rely on run() having reached that point.
 */
package fentario.mchatcore.net.monet;

import android.os.Looper;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;

public class PackageDispatcherManager extends Thread implements FentarioObserver {

    private static final String        TAG                    = "PackageDispatcherManager";
    private PackageDispatcherHandler   mPackageDispatcherHandler = null;
    /**
     * Written by the loop thread in run() and read by whichever thread calls destroy() or
     * interrupt(), hence volatile.
     */
    private volatile Looper            mLooper                = null;

    private static PackageDispatcherManager ins = null;

    public static synchronized PackageDispatcherManager getInstance() {
        if (ins == null) {
            ins = new PackageDispatcherManager();
        }
        return ins;
    }

    private PackageDispatcherManager() {

    }

    /**
     * Must run once per instance: a second call would call Thread.start() again on the same
     * thread, which throws IllegalThreadStateException.
     */
    public void init() {
        startLoop();

        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(EventType.ID_ON_LOGIN_SUCCESS);
        al.add(EventType.ID_ON_DISCONNECT);
        al.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
        return al;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... reserve) {
        switch (eventId) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                boolean isLogining = (Boolean) reserve[0];
                break;
            case EventType.ID_ON_NETWORK_STATE_CHANGE:
                /** disconnect */
                if (!NetworkStateManager.isConnected()) {
                    mPackageDispatcherHandler.onDisconnect();
                }
                break;
            case EventType.ID_ON_DISCONNECT:
                int exitCause = (Integer) reserve[0];
                // Clear() runs when either the DIS_CONNECT_LOGOUT or the DIS_CONNECT_BEEN_KICKED
                // bit of the flag value is set. Other bits are ignored.
                if ((exitCause & MonetService.DIS_CONNECT_LOGOUT) == MonetService.DIS_CONNECT_LOGOUT || (exitCause & MonetService.DIS_CONNECT_BEEN_KICKED) == MonetService.DIS_CONNECT_BEEN_KICKED) {
                    Clear();
                }
                break;
            default:

                break;
        }
    }

    private void Clear() {
    }

    private void startLoop() {
        // Daemon, so this loop thread does not keep the JVM from exiting.
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        Looper.prepare();
        mLooper = Looper.myLooper();
        // Created after Looper.prepare() on this thread, so it is built on the loop thread rather
        // than on the thread that called init().
        mPackageDispatcherHandler = new PackageDispatcherHandler();
        Looper.loop();
    }

    public void destroy() {
        quitLooper();
    }

    private void quitLooper() {
        // Local copy of the volatile field so the null check and quit() act on the same Looper.
        Looper looper = mLooper;
        if (looper != null) {
            looper.quit();
        }
    }

    @Override
    public void interrupt() {
        // Looper.loop() does not return on an interrupt alone, so the Looper is quit first to let
        // run() finish.
        quitLooper();
        super.interrupt();
    }

    public void processPacket(MonetPacket aPacket, boolean theHaveMorePackage) {
        mPackageDispatcherHandler.onProcessPacket(aPacket, theHaveMorePackage);
    }

    public void handleProtocolRecvMessage(AChatMessage2 aMsg, boolean isContinue) {
        // Wraps a single message in a one-element list so both entry points share the list path.
        ArrayList<AChatMessage2> msgList = new ArrayList<AChatMessage2>();
        msgList.add(aMsg);
        handleProtocolReceiveMessage(msgList, isContinue);
    }

    public void handleProtocolReceiveMessage(ArrayList<AChatMessage2> aMChatMessage2List, boolean isContinue) {
        mPackageDispatcherHandler.handleProtocolReceiveMessage(aMChatMessage2List, isContinue);
    }

    public void handlerOnStartMoTask(BaseMoTask task, int intervalMs, int maxRetryTime) {
        mPackageDispatcherHandler.onStartMoTask(task, intervalMs, maxRetryTime);
    }

}
