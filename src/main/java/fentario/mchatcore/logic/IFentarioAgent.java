package fentario.mchatcore.logic;

import fentario.mchatcore.observer.FentarioObserver;

/**
 * agent provide and manage all api provide for logic layer
 */
public interface IFentarioAgent {

    /**
     * Must be called before registerEvent or unRegisterEvent.
     */
    public void init();

    public void registerEvent(int key, FentarioObserver observer);

    public void unRegisterEvent(int key, FentarioObserver observer);

}
