/*
 * Holds one StoryControllerData in memory. loadCachedData merges the build stored in the database
 * into it. onUpdateStoryControllerData merges a build and writes the whole object back, but only
 * when the merge reports a change. init must run for onNotify to receive events; clearAll goes
 * through the same merge-and-save path, so a reset is persisted as well.
 */
package fentario.mchatcore.logic.story;

import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.database.onymous.DBTableStoryData;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.story.StoryControllerData;
import fentario.mchatcore.model.story.StoryControllerDataBuild;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

/**
 * Keeps story controller state in memory and mirrors it to the database. It reacts to
 * ID_ON_LOGIN_SUCCESS and ID_ON_DISCONNECT.
 */
public class StoryControllerDataManager implements FentarioObserver{
    private static final String TAG = "Story_StoryCacheLogicData";

    private static StoryControllerDataManager _ins = null;
    public synchronized static StoryControllerDataManager getInstance() {
        if (_ins == null) {
        	_ins = new StoryControllerDataManager();
        }
        return _ins;
    }

    /**
     * Changed in place by megerTo and never replaced, so the getters always return the latest
     * merged values.
     */
    private StoryControllerData mStoryControllerData = new StoryControllerData();

    public void init() {
        // Registers this observer; getEventArrayList supplies the two event codes it handles.
        AutoEventRegistration.registerEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(EventType.ID_ON_LOGIN_SUCCESS);
        list.add(EventType.ID_ON_DISCONNECT);
        return list;
    }

    public void loadCachedData() {
        StoryControllerDataBuild build = DBTableStoryData.getIns().loadFromDB();
        // A null build, meaning nothing is stored, leaves the in-memory data as it is. Nothing is
        // written back here.
        if (build != null) {
            build.megerTo(mStoryControllerData);
        }
    }

    synchronized public void clearAll() {
    	// Builds a cleared build and sends it through onUpdateStoryControllerData, so the reset is
    	// saved to the database like any other change.
    	StoryControllerDataBuild build = new StoryControllerDataBuild().clear();
    	onUpdateStoryControllerData(build);
    }
    
    @Override
    public void onNotify(Object sender, int notifyType, Object... object) {
        // The login flag is used only to decide whether to log the login time.
        Boolean isCM = false;
        
        switch (notifyType) {
        case EventType.ID_ON_LOGIN_SUCCESS:
            isCM = (Boolean)object[0];
            if (isCM) {
                MoLog.e("TIME", "login success in cm : " + Util.setTime(System.currentTimeMillis()));
            }
            break;
        case EventType.ID_ON_DISCONNECT:
            int errorCode = (Integer) object[0];
            // Clears when the bit with value 4 or the bit with value 2 is set. For example, codes
            // 2, 4 and 6 clear the data, while 1 and 8 do not.
            if ((errorCode & 4) == 4
                    || (errorCode & 2) == 2) {
            	
            	clearAll();
            }
            break;
        }
    }

    public String getCurrentStoryGetNewIt() {
        return mStoryControllerData.getCurrentStoryGetNewIt();
    }

    public int getCurrentCommentsUnreadCount() {
        return mStoryControllerData.getCurrentCommentsUnreadCount();
    }

    public String getCurrentCommentsGetNewIt() {
        return mStoryControllerData.getCurrentCommentsGetNewIt();
    }

    public boolean getIsCachedLocalStory() {
        return mStoryControllerData.getIsCachedLocalStory();
    }

	public void onUpdateStoryControllerData(StoryControllerDataBuild build) {
		if (build == null) {
			return;
		}
        // Saves only when the merge reports a change. If the save throws, the exception is printed
        // and the in-memory data keeps the new values, so memory and the database can differ.
        if (build.megerTo(mStoryControllerData)) {
            try {
            	DBTableStoryData.getIns().saveToDB(mStoryControllerData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
