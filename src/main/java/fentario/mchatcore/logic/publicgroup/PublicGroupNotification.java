/*
 * A single shared observable that broadcasts public-group events to its observers: a request
 * count, a list of changed groups, or a bare signal that the "my groups" set changed. Each method
 * passes this as the source and its own EventType id to notify.
 */
package fentario.mchatcore.logic.publicgroup;

import java.util.ArrayList;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.observer.FentarioObservable;

public class PublicGroupNotification extends FentarioObservable{
    private static PublicGroupNotification gInstance;

    /**
     * Creates the single instance lazily under the class lock.
     */
    static public synchronized PublicGroupNotification getInst() {
        if (gInstance == null) {
            gInstance = new PublicGroupNotification();
        }
        return gInstance;
    }

    /**
     * Observers tell events apart by ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT,
     * ID_ON_PUBLIC_GROUP_INFO_CHANGE and ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE, so these ids must stay
     * distinct.
     */
    public void notifyNewRequestNum(int num){
        notify(this, EventType.ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT, num);
    }

    /**
     * The list holds MoPublicGroup objects rather than ids, and it is handed to notify as the
     * event payload.
     */
    public void notifyGroupInfoChange(ArrayList<MoPublicGroup> changedPublicGroupIdList){
        notify(this, EventType.ID_ON_PUBLIC_GROUP_INFO_CHANGE, changedPublicGroupIdList);
    }

    public void notifyMyPublicGroupChange(){
        notify(this, EventType.ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE);
    }

}
