/*
 * Holds the game center list in memory, backed by DBTableGameCenter. A server fetch runs on login
 * success when the event's flag is true, on a language change, or through notifyNewGameCenter.
 * Each fetch uploads the server ids of installed games, merges saved new flags into the fresh
 * list, and rechecks installed state on the device. It then writes the list to the database, swaps
 * it into the cache, and fires GameCenterNotifier. loadCachedData fills the cache from the
 * database, and every read, write or swap of the cache locks mGameObjectArray.
 */
package fentario.mchatcore.logic.gamecenter;

import java.util.ArrayList;
import java.util.Random;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnLanguageChangedListener;
import fentario.mchatcore.database.onymous.DBTableGameCenter;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.GameCenterGameObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.GameCenterGetGames;
import fentario.mchatcore.net.http.fun.GameCenterUploadInstalledGamesRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.Util;

public class GameCenterManager implements FentarioObserver, IOnLanguageChangedListener
{
    private static GameCenterManager gInstance;
    /**
     * Supplies the low 16 bits of getNextLocalId.
     */
    private Random mRandomObj = null;
    /**
     * Final because it serves as the lock object; only its content is ever replaced.
     */
    private final ArrayList<GameCenterGameObject> mGameObjectArray = new ArrayList<GameCenterGameObject>();
    
    public static final int MSG_GET_GAME_CENTER_DATA_SUCCESS = 0x7001;
    public static final int MSG_GET_GAME_CENTER_DATA_FAILURE = 0x7002;
    
    public static synchronized GameCenterManager getInst()
    {
        if (gInstance == null)
        {
            gInstance = new GameCenterManager();
        }
        return gInstance;
    }
    
    /**
     * Private, so getInst is the only way to get an instance.
     */
    private GameCenterManager()
    {
        mRandomObj = new Random();
    }
    
    public void init()
    {
        AutoEventRegistration.registerEvent(this);
        CoreApp.RegisterWeakOnLangChangedListener(this);
    }
    
    /**
     * Replaces the cache with the database rows under the lock, so readers see either the old or
     * the new content.
     */
    public void loadCachedData()
    {
        synchronized(mGameObjectArray)
        {
            mGameObjectArray.clear();
            mGameObjectArray.addAll(DBTableGameCenter.getIns().loadAllGameObjectData());
        }
    }
    
    private void getGameCenterDataFromServerAsync(final ITaskHandler taskHandler, final boolean isToUI)
    {
        GameCenterGetGames request = new GameCenterGetGames(new IRequestHandler() {
            
            @Override
            public void onSucceeded(int arg1, int arg2, Object obj, AARequestWrapper requestWrapper)
            {   
                // This same list becomes the cache below and is also posted to the handler, so the
                // handler holds the cached objects themselves, not copies.
                ArrayList<GameCenterGameObject> data = (ArrayList<GameCenterGameObject>)obj;
                
                // The upload runs first, on the list as received from the server.
                uploadInstalledGamesToServerAsync(data);
                
                synchronized (mGameObjectArray)
                {
                    // For each fetched game, the cached entry with an equal mGameId lends its
                    // mIsNew and mIsIntalled values, so a "not new" mark survives the refresh.
                    // Games with no match keep the server's values.
                    for (GameCenterGameObject item1 : data)
                    {
                        for (GameCenterGameObject item2 : mGameObjectArray)
                        {
                            if (item1.mGameId.equals(item2.mGameId))
                            {
                                item1.mIsNew = item2.mIsNew;
                                item1.mIsIntalled = item2.mIsIntalled;
                                break;
                            }
                        }
                    }
                }
                
                // Refresh the installed state from the device
                for (GameCenterGameObject item : data)
                {
                    // This overwrites the mIsIntalled copied above, so only mIsNew actually
                    // carries over from the cache.
                    item.mIsIntalled = Util.hasApp(CoreApp.getInst().getApplicationContext(), item.mGameId);
                }
                
                // The database is written before the cache swap and before listeners are told.
                DBTableGameCenter.getIns().overwriteData(data, null);
                
                synchronized (mGameObjectArray)
                {
                    mGameObjectArray.clear();
                    mGameObjectArray.addAll(data);
                }
                
                // Listeners are told only after both the database and the cache hold the new list.
                GameCenterNotifier.getInstance().notifyNewGameCenter();
                
                if(taskHandler != null)
                {
                    if (isToUI)
                    {
                        new KTask(taskHandler, GameCenterManager.MSG_GET_GAME_CENTER_DATA_SUCCESS).PostToUI(data);
                    }
                    else
                    {
                        new KTask(taskHandler, GameCenterManager.MSG_GET_GAME_CENTER_DATA_SUCCESS).PostToBG(data);
                    }
                }
            }
            
            @Override
            public void onFailed(int arg1, int arg2, int arg3, AARequestWrapper requestWrapper)
            {
                // On failure the cache and the database are left untouched.
                if(taskHandler != null)
                {
                    if (isToUI)
                    {
                        new KTask(taskHandler, GameCenterManager.MSG_GET_GAME_CENTER_DATA_FAILURE).PostToUI(null);
                    }
                    else
                    {
                        new KTask(taskHandler, GameCenterManager.MSG_GET_GAME_CENTER_DATA_FAILURE).PostToBG(null);
                    }
                }
            }
        }, 100, 0);
        
        request.send();
    }
    
    public ArrayList<GameCenterGameObject> getAllLocalGameData()
    {
        ArrayList<GameCenterGameObject> list = new ArrayList<GameCenterGameObject>();
        synchronized(mGameObjectArray)
        {
            for (GameCenterGameObject obj : mGameObjectArray)
            {
                list.add(obj.copy());
            }
            
            return list;
        }
    }
    
    /**
     * Collects mServerId for each game that Util.hasApp finds on the device, then sends the list
     * even when it is empty. Both handler methods are empty, so the outcome has no effect here.
     */
    private void uploadInstalledGamesToServerAsync(ArrayList<GameCenterGameObject> arrItems)
    {
        ArrayList<Long> idArray = new ArrayList<Long>();
        for (GameCenterGameObject item : arrItems)
        {
            if (Util.hasApp(CoreApp.getInst().getApplicationContext(), item.mGameId))
            {
                idArray.add(item.mServerId);
            }
        }
        
        IRequestHandler requestHandler = new IRequestHandler() {
            
            @Override
            public void onSucceeded(int arg1, int arg2, Object obj, AARequestWrapper requestWrapper)
            {
            }
            
            @Override
            public void onFailed(int arg1, int arg2, int arg3, AARequestWrapper requestWrapper)
            {
            }
        };
        
        GameCenterUploadInstalledGamesRequest request = new GameCenterUploadInstalledGamesRequest(requestHandler, idArray);
        request.send();
    }
    
    /**
     * The low 16 bits of the clock in ms become the upper 16 bits and are ORed with 16 random bits.
     * For example, clock bits 0x1234 with random 0x5 give 0x12340005.
     */
    public int getNextLocalId()
    {
        return ((int)(System.currentTimeMillis() & 0x0000FFFF) << 16) | (mRandomObj.nextInt() & 0x0000FFFF);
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
        // ID_ON_DISCONNECT arrives here as well but is ignored.
        if (event == EventType.ID_ON_LOGIN_SUCCESS)
        {
            // ID_ON_LOGIN_SUCCESS carries a Boolean in data[0], and the list refreshes only when it is
            // true. Without that argument this line throws.
            boolean shouldRefresh = (Boolean) data[0];
            if (shouldRefresh)
            {
                getGameCenterDataFromServerAsync(null, false);
            }
        }
    }

    /**
     * This fetch has no handler, so its result reaches others only through GameCenterNotifier.
     */
    public void notifyNewGameCenter()
    {
        getGameCenterDataFromServerAsync(null, false);
    }
    
    /**
     * Clears the new flag in the database first, then on each cached item with the same mLocalId,
     * then notifies listeners so views reread the list.
     */
    public void setGameObjectNotNew(GameCenterGameObject obj)
    {
        DBTableGameCenter.getIns().setGameObjectNotNew(obj);
        
        synchronized (mGameObjectArray)
        {
            for (GameCenterGameObject item : mGameObjectArray)
            {
                if (item.mLocalId == obj.mLocalId)
                {
                    item.mIsNew = 0;
                }
            }
        }
        
        GameCenterNotifier.getInstance().notifyNewGameCenter();
    }

    /**
     * A language change triggers a fresh fetch with no handler, which replaces the stored list on
     * success.
     */
    @Override
    public void OnLanguageChanged()
    {
        getGameCenterDataFromServerAsync(null, false);
    }
}
