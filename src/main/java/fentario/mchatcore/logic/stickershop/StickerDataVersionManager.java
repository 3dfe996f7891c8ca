/*
 * Holds a StickerDataVersion record loaded from DBTableStickerDataVersion and writes the whole
 * record back to the table each time one of its version fields is set. loadCachedData replaces the
 * in-memory record with the stored one, or a new one when the table returns null; a disconnect
 * event with bit 2 or 4 set replaces it with a new record in memory only.
 */
package fentario.mchatcore.logic.stickershop;

import java.util.ArrayList;

import fentario.mchatcore.database.onymous.sticker.DBTableStickerDataVersion;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.sticker.StickerDataVersion;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;

public class StickerDataVersionManager implements FentarioObserver {

    private static StickerDataVersionManager _ins;

    public static synchronized StickerDataVersionManager getIns() {
        if (_ins == null) {
            _ins = new StickerDataVersionManager();
        }
        return _ins;
    }

    /**
     * Kept non-null: it starts as a new record, and loadCachedData and clearAll only assign
     * non-null objects.
     */
    private StickerDataVersion mStickerDataVersion = new StickerDataVersion();

    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    public void loadCachedData() {
        mStickerDataVersion = DBTableStickerDataVersion.getIns().loadData();
        if (mStickerDataVersion == null) {
            mStickerDataVersion = new StickerDataVersion();
        }
    }

    private void clearAll() {
        mStickerDataVersion = new StickerDataVersion();
    }
    
    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> eventList = new ArrayList<Integer>();
        eventList.add(EventType.ID_ON_LOGIN_SUCCESS);
        eventList.add(EventType.ID_ON_DISCONNECT);
        return eventList;
    }
      
    @Override
    public void onNotify(Object o, final int event, final Object... args) {
        switch (event) {
        case EventType.ID_ON_DISCONNECT:
            int lost = (Integer)args[0];

            // For example, lost = 2 or lost = 6 clears the record, while lost = 1 does not.
            if (((lost & 4) == 4) || ((lost & 2) == 2)) {
                clearAll();
            }
            break;
        default:
            break;
        }
    }

    public int getGetStickerSetListVersion() {
        return 0;
    }

    /**
     * Saves the whole record, so a banner version set earlier is written along with it.
     */
    public void setGetStickerSetListVersion(int version) {
        mStickerDataVersion.mGetStickerSetListVersion = version;
        DBTableStickerDataVersion.getIns().addOrUpdateData(mStickerDataVersion);
    }
    
    private int getGetBannersVersion() {
        return 0;
    }
   
    /**
     * Persists at once, the same way as the set-list version.
     */
    public void setGetBannersVersion(int version) {
        mStickerDataVersion.mGetBannersVersion = version;
        DBTableStickerDataVersion.getIns().addOrUpdateData(mStickerDataVersion);
    }
}
