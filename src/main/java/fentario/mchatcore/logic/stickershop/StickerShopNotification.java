/*
 * Singleton observable that broadcasts sticker-shop changes to its observers. Each method posts
 * its own event code (54, 55 or 56) with a list of sticker sets as the payload.
 */
package fentario.mchatcore.logic.stickershop;

import java.util.ArrayList;

import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.observer.FentarioObservable;

public class StickerShopNotification extends FentarioObservable {

    private static StickerShopNotification _instance = null;
    public synchronized static StickerShopNotification getInstance(){
        if(_instance == null) {
            _instance = new StickerShopNotification();
        }

        return _instance;
    }

    public void notifyUpdateMyStickersChanged(ArrayList<StickerSetObject> objs) {
        this.notify(this, 54, objs);
    }

    /**
     * Wraps the single set in a one-element list, so listeners of code 55 always receive an
     * ArrayList payload.
     */
    public void notifyStickerSetDataChanged(StickerSetObject obj){
        ArrayList<StickerSetObject> array = new ArrayList<StickerSetObject>();
        array.add(obj);
        notifyStickerSetDataChanged(array);
    }

    public void notifyStickerSetDataChanged(ArrayList<StickerSetObject> objs) {
        this.notify(this, 55, objs);
    }

    public void notifyPurchaseHistoryChanged(ArrayList<StickerSetObject> objs) {
        this.notify(this, 56, objs);
    }


}
