/*
 * Keeps a cache of recommended people fetched from the server. Peers that are already friends from
 * this side, have a pending friend request, or are blocked are dropped from it. A login-success
 * event fills the cache once if it is empty. getRecommendDataAsync answers callers on a background
 * task: it can re-filter the cache, returns a copy when it is non-empty, and otherwise fetches
 * from the server if the network is connected. Each result or failure goes to the caller's handler
 * on the UI or background side, as chosen by isToUI, and the cache list is locked on itself while
 * it is swapped or copied.
 */
package fentario.mchatcore.logic.friend;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FriendsGetRecommendPeopleRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObservable;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class RecommendPeopleManager extends FentarioObservable
implements FentarioObserver
{
    /**
     * Single instance, created on first use by getIns.
     */
    private static RecommendPeopleManager _ins;
    /**
     * Filtered recommendations; each successful fetch replaces its whole content, and
     * getRecommendDataAsync may prune it in place.
     */
    private ArrayList<MonetPeer2> mMonetPeer2Array = new ArrayList<MonetPeer2>();

    /**
     * These two codes pass only between the server fetch and the inner handler in
     * getRecommendDataAsync; outside callers receive the public SUCCESS and FAILURE codes below.
     */
    private static final int MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_SUCCESS = 0x4000;
    private static final int MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_FAILURE = 0x4001;
    public static final int  MSG_GET_RECOMMEND_PEOPLE_SUCCESS = 0x4002;
    public static final int  MSG_GET_RECOMMEND_PEOPLE_FAILURE = 0x4003;

    /**
     * One request asks for at most this many peers, starting from an empty cursor string.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized RecommendPeopleManager getIns()
    {
        if (_ins == null)
        {
            _ins = new RecommendPeopleManager();
        }
        return _ins;
    }

    public void init()
    {
        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // network connected / disconnected events
        list.add(EventType.ID_ON_LOGIN_SUCCESS);
        list.add(EventType.ID_ON_DISCONNECT);
        return list;
    }

    @Override
    public void onNotify(Object observable, int event, Object... data)
    {
        // Only ID_ON_LOGIN_SUCCESS is acted on; ID_ON_DISCONNECT is subscribed to but ignored. The
        // fetch runs only when the cache is empty, so a reconnect never replaces results already
        // held.
        if (event == EventType.ID_ON_LOGIN_SUCCESS)
        {
            if (mMonetPeer2Array ==  null || mMonetPeer2Array.size() <= 0)
            {
                getRecommendDataFromeServerAsync(null, false);
            }
        }
    }

    /**
     * Returns true if any of three checks hits: ContactsManager reports a friend from this side,
     * FriendRequestManager has a request for the id, or BlockManager reports it blocked. A contact
     * ContactsManager does not know counts as not a friend, so only the other two checks decide.
     */
    private boolean isMustBeFilter(int monetId)
    {
        MonetPeer2 mp = ContactsManager.getIns().getMonetPeer(monetId);

        boolean mp2IsFriend = mp != null ? mp.isFriendFromMySide() : false;
        boolean mp2IsRequest = FriendRequestManager.getIns().isFriendRequestByMonetId(monetId);
        boolean mp2IsBlock = BlockManager.getIns().isBlocked(monetId);

        if (mp2IsFriend || mp2IsRequest || mp2IsBlock)
        {
            return true;
        }

        return false;
    }

    /**
     * Sends one request. A null handler, as passed from onNotify, means only the cache is updated
     * and nobody is told.
     */
    private void getRecommendDataFromeServerAsync(final ITaskHandler handler, final boolean isToUI)
    {
        FriendsGetRecommendPeopleRequest gpRequest = new FriendsGetRecommendPeopleRequest(
                new IRequestHandler()
                {
                    @Override
                    public void onSucceeded(int state, int id, Object object, AARequestWrapper requestWrapper) {
                        // The success payload is read as an Object[] of {List<MonetPeerBuild>,
                        // cursor String, Boolean}; any other shape throws a ClassCastException
                        // here.
                        Object[] result = (Object[]) object;
                        List<MonetPeerBuild> listBuild = (List<MonetPeerBuild>) result[0];
                        String cursor = (String) result[1];
                        boolean hasMore = ((Boolean) result[2]).booleanValue();
                        // The cache is replaced with the filtered result. If every peer is filtered out it
                        // stays empty, and the next ID_ON_LOGIN_SUCCESS fetches again.
                        ArrayList<MonetPeer2> filtered = new ArrayList<MonetPeer2>();
                        // Filtering runs before the lock is taken, so the lock is held only for
                        // the swap below.
                        for (MonetPeerBuild monetPeerBuild : listBuild)
                        {
                            int mp2MonetId = monetPeerBuild.getMonetPeer2().getMonetId();
                            if(isMustBeFilter(mp2MonetId) == false)
                            {
                                filtered.add(monetPeerBuild.getMonetPeer2());
                            }
                        }
                        // Clear and addAll run under one lock, so a reader in
                        // getRecommendDataAsync never sees a half-filled cache.
                        synchronized (mMonetPeer2Array)
                        {
                            mMonetPeer2Array.clear();
                            mMonetPeer2Array.addAll(filtered);
                        }

                        if (handler != null)
                        {
                            if (isToUI)
                            {
                                // The handler gets the local filtered list, not the cache itself,
                                // so later pruning of the cache does not change what it received.
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_SUCCESS).PostToUI(filtered);
                            }
                            else
                            {
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_SUCCESS).PostToBG(filtered);
                            }
                        }

                    }

                    @Override
                    public void onFailed(int state, int id, int errorCode,
                            AARequestWrapper requestWrapper) {
                        // On failure the cache keeps its previous content.
                        if (handler != null)
                        {
                            if (isToUI)
                            {
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_FAILURE).PostToUI(null);
                            }
                            else
                            {
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_FAILURE).PostToBG(null);
                            }
                        }

                    }
                }, "", PAGE_SIZE);

        gpRequest.send();

    }

    /**
     * Work is posted to a background KTask so the caller never blocks. A non-empty cache is
     * answered from a copy. An empty cache with no network fails at once. Otherwise a server fetch
     * is made.
     */
    public void getRecommendDataAsync(final ITaskHandler handler, final boolean isToUI, final boolean isFilter)
    {
        new KTask(
                new ITaskHandler()
                {
                    @Override
                    public void handlerTask(int kind, int arg1, int arg2, Object obj)
                    {
                        final ArrayList<MonetPeer2> cached;
                        synchronized (mMonetPeer2Array)
                        {
                        // Only when isFilter is set and the cache has entries: the cache is
                        // snapshotted, cleared and refilled with survivors. Peers befriended,
                        // requested or blocked since the fetch drop out, and null entries are
                        // dropped as well.
                        if(isFilter && mMonetPeer2Array.size() > 0)
                        {
                            ArrayList<MonetPeer2> list = new ArrayList<MonetPeer2>();
                            list.addAll(mMonetPeer2Array);
                            mMonetPeer2Array.clear();
                            for(MonetPeer2 mp2 : list)
                            {
                                if(mp2 != null)
                                {
                                    int mp2MonetId = mp2.getMonetId();
                                    if(isMustBeFilter(mp2MonetId) == false)
                                    {
                                        mMonetPeer2Array.add(mp2);
                                    }
                                }
                            }
                        }
                        // The copy is taken inside the lock, so the posts below run without
                        // holding it, on a list that later swaps cannot change.
                        cached = new ArrayList<MonetPeer2>(mMonetPeer2Array);
                        }

                        if (cached.size() > 0)
                        {
                            if (isToUI)
                            {
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_SUCCESS).PostToUI(cached);
                            }
                            else
                            {
                                new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_SUCCESS).PostToBG(cached);
                            }
                        }
                        else
                        {
                            // With an empty cache and no connection, failure is reported without
                            // sending any request.
                            if (!NetworkStateManager.isConnected())
                            {
                                if (handler != null)
                                {
                                    if (isToUI)
                                    {
                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FAILURE).PostToUI(null);
                                    }
                                    else
                                    {
                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FAILURE).PostToBG(null);
                                    }
                                }
                                return;
                            }

                            // The fetch always reports to the inner handler on the background
                            // side. The inner handler then re-posts to the caller with the
                            // caller's isToUI and the public codes. Example: a caller with isToUI
                            // true gets FROM_SERVER_SUCCESS posted to the background first, then
                            // MSG_GET_RECOMMEND_PEOPLE_SUCCESS posted to the UI.
                            getRecommendDataFromeServerAsync(

                                    new ITaskHandler()
                                    {
                                        @Override
                                        public void handlerTask(int kind, int arg1, int arg2, Object obj)
                                        {
                                            // return to the caller
                                            if (kind == RecommendPeopleManager.MSG_GET_RECOMMEND_PEOPLE_FROM_SERVER_SUCCESS)
                                            {
                                                // This is a copy of the refreshed cache. It can be empty when
                                                // every peer was filtered out, and is still reported
                                                // as success.
                                                ArrayList<MonetPeer2> list = (ArrayList<MonetPeer2>)obj;
                                                if (handler != null)
                                                {
                                                    if (isToUI)
                                                    {
                                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_SUCCESS).PostToUI(list);
                                                    }
                                                    else
                                                    {
                                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_SUCCESS).PostToBG(list);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // Any kind other than FROM_SERVER_SUCCESS is
                                                // reported to the caller as a failure.
                                                if (handler != null)
                                                {
                                                    if (isToUI)
                                                    {
                                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FAILURE).PostToUI(null);
                                                    }
                                                    else
                                                    {
                                                        new KTask(handler, MSG_GET_RECOMMEND_PEOPLE_FAILURE).PostToBG(null);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    , false);
                        }

                    }
                }, 0).PostToBG(null);

    }

}
