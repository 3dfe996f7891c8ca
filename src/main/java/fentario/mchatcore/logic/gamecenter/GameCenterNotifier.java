package fentario.mchatcore.logic.gamecenter;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * Singleton observable. Listeners of ID_ON_NEW_GAME_CENTER_NOTIFICATION hear when the game list has
 * changed.
 */
public class GameCenterNotifier extends FentarioObservable
{   
    private static GameCenterNotifier _instance;
    
    public synchronized static GameCenterNotifier getInstance()
    {
        if (_instance == null)
            _instance = new GameCenterNotifier();
        return _instance;
    }
    
    /**
     * Sends ID_ON_NEW_GAME_CENTER_NOTIFICATION with an empty data array.
     */
    public void notifyNewGameCenter()
    {
        // new game center event
        this.notify(this, EventType.ID_ON_NEW_GAME_CENTER_NOTIFICATION, new Object[] {});
    }
}
