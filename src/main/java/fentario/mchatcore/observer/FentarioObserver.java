/*
 * Contract for receivers of numbered events; each one also reports the event ids it wants
 * registered.
 */
package fentario.mchatcore.observer;

import java.util.ArrayList;

public interface FentarioObserver {
	public void onNotify(Object sender, int event, Object... params);

    public ArrayList<Integer> getEventArrayList();
}
