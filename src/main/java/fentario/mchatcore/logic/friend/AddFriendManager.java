/*
 * Tracks, per user id, how many friend requests were counted today and whether a verification was
 * sent. It keeps AddFriendObject records in memory and saves each count update to
 * DBTableAddFriend. loadCachedData fills the in-memory map from the table, addFriendHarass counts
 * and saves, and the is* methods only read the map. After init registers it for events, a
 * disconnect whose state has bit 4 or 2 set empties the map until loadCachedData runs again.
 */
package fentario.mchatcore.logic.friend;

import android.util.SparseArray;

import java.util.ArrayList;

import fentario.mchatcore.database.onymous.DBTableAddFriend;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.contact.AddFriendObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.TimeUtil;

public class AddFriendManager implements FentarioObserver {

    private static final int MAX_COUNTER = 3;

    private static AddFriendManager gInstance;
    /**
     * Keyed by user id, which is mMonetId for records loaded from the table.
     */
    private SparseArray<AddFriendObject> mAddFriendObjectHashMap;

    public static synchronized AddFriendManager getIns() {
        if (gInstance == null) {
            gInstance = new AddFriendManager();
        }
        return gInstance;
    }

    /**
     * Public, so instances other than the getIns singleton can be created, each with its own empty
     * map.
     */
    public AddFriendManager() {
        mAddFriendObjectHashMap = new SparseArray<>();
    }

    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    public void loadCachedData() {
        ArrayList<AddFriendObject> addFriendObjects = DBTableAddFriend.getIns().loadAllData();
        for (AddFriendObject object : addFriendObjects) {
            mAddFriendObjectHashMap.put(object.mMonetId, object);
        }
    }

    private void clearAll() {
        mAddFriendObjectHashMap.clear();
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> events = new ArrayList<>();
        events.add(EventType.ID_ON_LOGIN_SUCCESS);
        events.add(EventType.ID_ON_DISCONNECT);
        return events;
    }

    @Override
    public void onNotify(Object sender, int event, Object... parameters) {
        switch (event) {
            case EventType.ID_ON_DISCONNECT:
                // The first parameter must be an Integer bitmask: state 6 or 2 clears the map,
                // while state 1 leaves it alone.
                int state = (Integer) parameters[0];
                // clear cached data when either state flag 4 or 2 is set
                if ((state & 4) == 4 || (state & 2) == 2)  {
                    clearAll();
                }
                break;
        }
    }

    public boolean isAddFriendHarass(int userId) {
        AddFriendObject object = mAddFriendObjectHashMap.get(userId);
        if (object != null) {
            // mDate is not checked here, so the count read is the last one stored, even from an
            // earlier day, until addFriendHarass resets it.
            return object.mCounter >= MAX_COUNTER;
        } else {
            return false;
        }
    }

    public void deleteAddFriend(int userId) {
        AddFriendObject object = mAddFriendObjectHashMap.get(userId);
        if (object != null) {
            // Removes only the in-memory record; the table row is untouched, so a later
            // loadCachedData brings it back.
            mAddFriendObjectHashMap.remove(userId);
        }
    }

    public void addFriendHarass(int userId) {
        AddFriendObject object = mAddFriendObjectHashMap.get(userId);
        if (object == null) {
            // A new record starts at 0 with today's date, so the same-day branch below raises it
            // to 1.
            object = new AddFriendObject(userId, TimeUtil.toYMD(System.currentTimeMillis()), 0, true);
            mAddFriendObjectHashMap.put(userId, object);
        }

        // On the same day, three calls give counter 3, which reaches MAX_COUNTER for
        // isAddFriendHarass. The first call on a new day resets the counter to 1.
        if (TimeUtil.toYMD(System.currentTimeMillis()).equals(object.mDate)) {
            object.mCounter++;
        } else {
            object.mDate = TimeUtil.toYMD(System.currentTimeMillis());
            object.mCounter = 1;
        }
        DBTableAddFriend.getIns().addOrUpdateData(object);
    }

    public boolean isHasSendFriendRequest(int userId) {
        AddFriendObject object = mAddFriendObjectHashMap.get(userId);
        if (object != null) {
            return object.mIsFriendVerificationSent;
        } else {
            return false;
        }
    }
}
