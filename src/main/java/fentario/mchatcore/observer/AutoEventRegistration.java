/*
 * Keeps a global record of the event ids each observer has registered and mirrors every change
 * onto the agent obtained from FentarioCore. The outer map is synchronized, but the ArrayLists
 * inside it are changed without further locking. registerEvent(observer) takes its ids from
 * getEventArrayList, while the two-argument forms add or remove one id at a time.
 */
package fentario.mchatcore.observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fentario.mchatcore.logic.FentarioCore;

public final class AutoEventRegistration {
	static Map<FentarioObserver, ArrayList<Integer>> gRegisterHashMap = Collections
			.synchronizedMap(new HashMap<FentarioObserver, ArrayList<Integer>>());

	public static void registerEvent(FentarioObserver observer) {
		ArrayList<Integer> eventList = null;

		if (gRegisterHashMap.containsKey(observer)) {
			eventList = gRegisterHashMap.get(observer);
		} else {
			eventList = new ArrayList<Integer>();
			gRegisterHashMap.put(observer, eventList);
		}

		if (eventList == null) {
			return;
		}

		try {
			for (Integer obsEvent : observer.getEventArrayList()) {
				// A repeated id throws, the catch only prints the trace and the loop stops, so ids
				// after the duplicate in getEventArrayList are not added to the list.
				if (eventList.contains(obsEvent)) {
					throw new RepeatedEventException("You have registered this event before!");
				} else {
					eventList.add(obsEvent);
				}
			}
		} catch (RepeatedEventException e) {
			e.printStackTrace();
		}

		// Every id in the stored list is registered with the agent, including ones recorded by
		// earlier calls.
		for (final int key : eventList) {
			FentarioCore.getFentarioAgent().registerEvent(key, observer);
		}
	}

	public static void registerEvent(Integer obsEvent, FentarioObserver observer) {
		ArrayList<Integer> eventList = null;

		if (gRegisterHashMap.containsKey(observer)) {
			eventList = gRegisterHashMap.get(observer);
			try {
				if (eventList.contains(obsEvent)) {
					throw new RepeatedEventException("You have registered this event before!");
				} else {
					eventList.add(obsEvent);
				}
			} catch (RepeatedEventException e) {
				e.printStackTrace();
			}
		} else {
			// For a new observer the list starts from getEventArrayList plus obsEvent, yet only
			// obsEvent is registered with the agent below. Example: events [1, 2] with obsEvent 3
			// store [1, 2, 3] but register only 3.
			eventList = new ArrayList<Integer>(observer.getEventArrayList());
			eventList.add(obsEvent);
		}

		gRegisterHashMap.put(observer, eventList);
		// This runs even when obsEvent was reported as a repeat above.
		FentarioCore.getFentarioAgent().registerEvent(obsEvent, observer);
	}

	public static void unregisterEvent(FentarioObserver observer) {
		ArrayList<Integer> eventList = null;

		if (gRegisterHashMap.containsKey(observer)) {
			eventList = gRegisterHashMap.get(observer);
			// The record is dropped first, so a later registerEvent starts from a fresh list.
			gRegisterHashMap.remove(observer);
		}

		if (eventList == null) {
			return;
		}

		for (final int key : eventList) {
			FentarioCore.getFentarioAgent().unRegisterEvent(key, observer);
		}
	}

	public static void unregisterEvent(Integer obsEvent, FentarioObserver observer) {
		final ArrayList<Integer> eventList;
		if (gRegisterHashMap.containsKey(observer)) {
			eventList = gRegisterHashMap.get(observer);
			// obsEvent is an Integer, so remove(Object) is chosen and deletes that value rather
			// than the element at that index.
			eventList.remove(obsEvent);
		}

		// The agent is asked to unregister even when this class holds no record for the observer.
		FentarioCore.getFentarioAgent().unRegisterEvent(obsEvent, observer);
	}
	
}
