/*
 * Base for objects that broadcast numbered property changes. Observers are stored per property in
 * a OneToManyHashMap, and listeners are added or removed per property. notify delivers the sender,
 * the property and the parameters to each observer listed under that property.
 */
package fentario.mchatcore.observer;

import java.util.ArrayList;

import fentario.mchatcore.util.OneToManyHashMap;
import fentario.mchatcore.util.Util;

public abstract class FentarioObservable {

    private final OneToManyHashMap<Integer, FentarioObserver> observers = new OneToManyHashMap<Integer, FentarioObserver>();

    public FentarioObservable() {

    }

    public void addListener(int property, FentarioObserver observer) {
        observers.put(Integer.valueOf(property), observer);
    }

    private boolean hasListener(int property) {
        return !Util.isNullOrEmpty(observers.get(Integer.valueOf(property)));
    }

    public void removeListener(int property, FentarioObserver observer) {
        observers.remove(Integer.valueOf(property), observer);
    }

    private void removeListener(FentarioObserver observer) {
        observers.removeValue(observer);
    }

    private void removeListener(int property) {
        observers.remove(Integer.valueOf(property));
    }

    public void clear() {
        observers.clear();
    }

    @SuppressWarnings("unchecked")
    public void notify(Object sender, int property, Object... params) {
        // The int property autoboxes to Integer to match the map keys.
        ArrayList<FentarioObserver> list = this.observers.get(property);
        if (!Util.isNullOrEmpty(list)) {
            // Iterate over a copy so observers may change the list while being notified.
            for (FentarioObserver observer : (ArrayList<FentarioObserver>) list
                                    .clone()) {
                // Each observer receives the same params array, so a change one observer makes to
                // it is seen by the observers after it.
                observer.onNotify(sender, property, params);
            }
        }
    }

    /**
     * Uses this observable as the sender.
     */
    public void notify(int property, Object... params) {
        notify(this, property, params);
    }
}
