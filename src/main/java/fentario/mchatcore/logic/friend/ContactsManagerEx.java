/*
 * Singleton that fetches user profiles from the server and returns them through a BaseTask. The
 * list overload sends, for each requested id, the ts of the profile cached in ContactsManager, or
 * "0" when none is cached. On an empty reply it returns the cached peers unchanged. Otherwise it
 * waits for ContactsManager.updateLocalProfileAsync to call back, then lays the server's data over
 * the cached peers. Results follow the order of the requested ids and skip ids that have no peer.
 * The single-id overload wraps the list call and reports failure unless exactly that one peer
 * comes back.
 */
package fentario.mchatcore.logic.friend;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileGetProfilesRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class ContactsManagerEx implements FentarioObserver {
    private static ContactsManagerEx gInstance = null;

    public synchronized static ContactsManagerEx getIns() {
        if (gInstance == null) {
            gInstance = new ContactsManagerEx();
        }
        return gInstance;
    }

    /**
     * Events reach onNotify only after this registration, and only for the ids listed by
     * getEventArrayList.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(EventType.ID_ON_LOGIN_SUCCESS);
        arrayList.add(EventType.ID_ON_DISCONNECT);
        return arrayList;
    }

    @Override
    public void onNotify(Object sender, int event, Object... args) {
        switch (event) {
            case EventType.ID_ON_LOGIN_SUCCESS:
                // Login success only logs a timestamp, and only when the first event argument is
                // true; no state of this class changes.
                if ((Boolean) args[0] == true) {
                    MoLog.e("TIME", "login success in cm : " + Util.setTime(System.currentTimeMillis()));
                }
                break;
            case EventType.ID_ON_DISCONNECT:
                int netState = (Integer) args[0] & 4;
                break;
        }
    }

    /**
     * Wraps the list overload with a KTask that narrows the list to a single peer. Example: asking
     * for 42 and getting [peer42] posts SUCCESS with peer42. Getting [] (42 neither cached nor
     * returned) posts FAILED with null.
     */
    public void getProfileFromServerAsync(final BaseTask baseTask, final int monetId, boolean PostToUI, boolean isNotify) {
        List<Integer> idList = new ArrayList<Integer>();
        idList.add(monetId);
        KTask kTask = new KTask(new ITaskHandler() {

            @Override
            public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                switch (taskMsg) {
                    case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
                        List<MonetPeer2> peers = (List<MonetPeer2>) obj;
                        // The size and id checks turn a partial or empty list into FAILED, because
                        // the list overload itself reports SUCCESS even when ids are missing.
                        if (peers != null && peers.size() == 1 && peers.get(0).getMonetId() == monetId) {
                            if (baseTask != null) {
                                if (PostToUI) {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToUI(peers.get(0));
                                } else {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToBG(peers.get(0));
                                }
                            }
                        } else {
                            if (baseTask != null) {
                                if (PostToUI) {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToUI(null);
                                } else {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToBG(null);
                                }
                            }
                        }
                        break;
                    case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:
                        if (baseTask != null) {
                            if (PostToUI) {
                                baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToUI(null);
                            } else {
                                baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToBG(null);
                            }
                        }
                        break;
                }
            }
        });
        // The inner call passes false, so the wrapper task is posted with PostToBG; only the final
        // post to baseTask honours the caller's PostToUI.
        getProfileFromServerAsync(kTask, idList, false, isNotify);
    }

    /**
     * Returns without posting anything when monetIds is null or empty, so baseTask never hears
     * back in that case.
     */
    public synchronized void getProfileFromServerAsync(final BaseTask baseTask, final List<Integer> monetIds, boolean PostToUI, final boolean isNotify) {
        if (monetIds == null || monetIds.size() == 0) {
            return;
        }
        // Holds the cached peers first and later the merged or new ones, keyed by id. Both
        // callbacks capture it, and it is the only source of the result list.
        final SparseArray<MonetPeer2> peer2SparseArray = new SparseArray<>();
        List<String> tsList = new ArrayList<>();
        // The ts list lines up index by index with monetIds. Example: ids [5,7] with only 5 cached
        // as ts "t5" send ["t5","0"] and leave {5: peer5} in the array.
        for (int monetId : monetIds) {
            MonetPeer2 monetPeer2 = ContactsManager.getIns().getMonetPeer(monetId);
            if (monetPeer2 == null) {
                tsList.add("0");
            } else {
                tsList.add(monetPeer2.getTs());
                peer2SparseArray.put(monetId, monetPeer2);
            }
        }
        new ProfileGetProfilesRequest(monetIds, tsList, new IRequestHandler() {
            @Override
            public void onSucceeded(int businessId, int distinctId, Object data, AARequestWrapper requestWrapper) {

                // Add updated profiles
                final List<MonetPeerBuild> monetPeerBuildArray = (List<MonetPeerBuild>) data;
                // A null or empty reply is taken as nothing to update, and the cached peers go
                // back with SUCCESS. Example: ids [5,7], only 5 cached, empty reply gives [peer5].
                if ((monetPeerBuildArray == null) || monetPeerBuildArray.size() == 0) {
                    List<MonetPeer2> mps = new ArrayList<MonetPeer2>();
                    for (int monetId : monetIds) {
                        MonetPeer2 p2 = peer2SparseArray.get(monetId);
                        if (p2 != null) {
                            mps.add(p2);
                        }
                    }
                    if (baseTask != null) {
                        if (PostToUI) {
                            baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToUI(mps);
                        } else {
                            baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToBG(mps);
                        }
                    }
                } else {

                    // The merge does not run here. It runs in this task once
                    // updateLocalProfileAsync calls it back; the reply list is passed along with
                    // false and isNotify.
                    ContactsManager.getIns().updateLocalProfileAsync(new KTask(new ITaskHandler() {
                        @Override
                        public void handlerTask(int taskMsg, int arg1, int arg2, Object obj) {
                            for (MonetPeerBuild monetPeerBuild : monetPeerBuildArray) {
                                // The cache is read again inside the callback, not taken from the
                                // earlier lookup, so it reflects whatever state ContactsManager
                                // holds at that point.
                                MonetPeer2 monetPeer2 = ContactsManager.getIns().getMonetPeer(monetPeerBuild.getMonetPeer2().getMonetId());
                                if (monetPeer2 == null) {
                                    // An id with nothing cached takes the server's peer as it
                                    // stands.
                                    monetPeer2 = monetPeerBuild.getMonetPeer2();
                                    peer2SparseArray.put(monetPeer2.getMonetId(), monetPeer2);
                                } else {
                                    MonetPeer2 oldPeer2 = monetPeer2;
                                    // The merge is applied to a new MonetPeer2 built from the
                                    // cached one, not to the instance returned by getMonetPeer,
                                    // and the new one replaces it in the array.
                                    monetPeer2 = new MonetPeer2(oldPeer2);
                                    monetPeerBuild.megerTo(monetPeer2);
                                    peer2SparseArray.put(monetPeer2.getMonetId(), monetPeer2);
                                }
                            }
                            // to UI

                            List<MonetPeer2> mps = new ArrayList<MonetPeer2>();
                            // The result is rebuilt in request order. Example: ids [5,7], 5
                            // cached, reply has a build for 7 gives [peer5, peer7].
                            for (int monetId : monetIds) {
                                MonetPeer2 p2 = peer2SparseArray.get(monetId);
                                if (p2 != null) {
                                    mps.add(p2);
                                }
                            }

                            // SUCCESS is posted even if some ids still have no peer, so callers
                            // must check the list contents.
                            if (baseTask != null) {
                                if (PostToUI) {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToUI(mps);
                                } else {
                                    baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS).PostToBG(mps);
                                }
                            }

                        }
                    }), false, monetPeerBuildArray, isNotify);

                }
            }

            @Override
            public void onFailed(int businessId, int distinctId, int errorCode, AARequestWrapper requestWrapper) {
                // Only a failed request reaches this path, and it always posts FAILED with null.
                if (baseTask != null) {
                    if (PostToUI) {
                        baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToUI(null);
                    } else {
                        baseTask.setMsg(ContactsManager.MSG_GET_PROFILE_RESULT_FAILED).PostToBG(null);
                    }
                }
            }
        }).send();
    }

}
