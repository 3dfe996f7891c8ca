/*
 * Keeps an in-memory, most-recent-first list of used stickers capped at 32 entries and mirrors
 * each addition to DBTableStickerRecent on a background task. loadCachedData fills the list from
 * the table; add moves or inserts an item at the front and posts the added and the displaced item
 * to handlerTask, which updates the table. delete removes the stickers of given set ids from the
 * list in memory only.
 */
package fentario.mchatcore.logic.stickershop;

import java.util.ArrayList;

import fentario.mchatcore.database.onymous.sticker.DBTableStickerRecent;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.sticker.EmotionBase;
import fentario.mchatcore.model.sticker.RecentSetObject;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class StickerChatRecentManager  implements ITaskHandler, FentarioObserver {

	private static StickerChatRecentManager _ins;
	
	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized StickerChatRecentManager getIns() {
		if (_ins == null) {
			_ins = new StickerChatRecentManager();
		}
		return _ins;
	}
	
	private static final int MAX_RECENT_COUNTER = 32;
	private static final int MSG_ADD_RECENT_EMOTION = 0;
	
	/**
	 * add and loadCachedData lock on this list while changing it.
	 */
	private final RecentSetObject mRecentSetObject = new RecentSetObject();
	
	public void init() {
		AutoEventRegistration.registerEvent(this);
	}
	
	public void loadCachedData() {
		synchronized (mRecentSetObject) {
			mRecentSetObject.addAll(DBTableStickerRecent.getIns().loadAllData());
		}
	}
	
	private void clearAll() {
	    mRecentSetObject.clear();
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
		// ID_ON_DISCONNECT carries an int bitmask; bit 4 or bit 2 clears the list in memory only.
		case EventType.ID_ON_DISCONNECT:
		    int lost = (Integer)args[0];

            if (((lost & 4) == 4) || ((lost & 2) == 2)) {
                clearAll();
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * An item already present moves to the front; a new item added to a full list evicts the last
	 * one. For example, with 32 entries and a new sticker, index 31 is removed and the sticker is
	 * inserted at 0.
	 */
	public void add(EmotionBase set) {
		synchronized (mRecentSetObject) {
			EmotionBase removeSet = null;
			if (mRecentSetObject.contains(set)) {
				// Matching uses equals, so the stored instance equal to set is the one removed,
				// not set itself.
				for (int i = 0; i < mRecentSetObject.size(); i++) {
					if (mRecentSetObject.get(i).equals(set)) {
						removeSet = mRecentSetObject.get(i);
						break;
					}
				}
			}
			else {
				if (mRecentSetObject.size() >= MAX_RECENT_COUNTER) {
					removeSet = mRecentSetObject.get(mRecentSetObject.size() - 1);
				}
			}

			if (removeSet != null) {
				mRecentSetObject.remove(removeSet);
			}
			mRecentSetObject.add(0, set);

			// removeSet is null when the list had room and the item was new.
			new KTask(this, MSG_ADD_RECENT_EMOTION).PostToBG(new Object[] {
			        set, removeSet });
		}
	}

	public void delete(ArrayList<String> setIds) {
		for (String id : setIds) {
			delete(id);
		}
	}
	
	/**
	 * Only StickerObject entries are matched by set id; matches are collected first and removed
	 * afterwards so the list is not changed during iteration.
	 */
	private void delete(String setId) {
		ArrayList<EmotionBase> recentSet = mRecentSetObject.getDataList();
		ArrayList<StickerObject> deleteSet = new ArrayList<StickerObject>();
		for (EmotionBase base : recentSet) {
			if (base instanceof StickerObject) {
				StickerObject sticker = (StickerObject)base;
				if (sticker.getSetId().equals(setId)) {
					deleteSet.add(sticker);
				}
			}
		}
		
		for (StickerObject sticker : deleteSet) {
			mRecentSetObject.remove(sticker);
		}	
	}

	public RecentSetObject getRecentData() {
		return mRecentSetObject;
	}
	
    @Override
    public void handlerTask(int cmd, int param1, int param2, Object obj) {
        switch (cmd) {
        case MSG_ADD_RECENT_EMOTION: {
            // Unpacks the pair posted by add: the added item, then the moved or evicted item or
            // null.
            Object[] objs = (Object[]) obj;
            EmotionBase event = (EmotionBase) objs[0];
            EmotionBase removeEvent = (EmotionBase) objs[1];
            DBTableStickerRecent.getIns().updateData(event, removeEvent);
        }
            break;
        }
    }
}
