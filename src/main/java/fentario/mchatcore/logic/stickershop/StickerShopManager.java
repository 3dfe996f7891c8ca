/*
 * Keeps an in-memory, database-backed model of sticker sets and coordinates the sticker shop's
 * server requests. One shared instance holds a table of every known set keyed by set id, plus
 * ordered lists for the tab panel, purchase history, pending updates and recommended ids. Every
 * server reply is merged into that table, so the lists and the arrays handed on hold the same
 * shared objects. Changes are written through DBTableSticker and announced through
 * StickerShopNotification, while results for callers go back as message ids posted on a BaseTask
 * to the UI or background thread. loadCachedData must fill the table before the lists that look
 * sets up by id, and onNotify starts the settings sync and the history upload.
 */
package fentario.mchatcore.logic.stickershop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import fentario.mchatcore.database.onymous.sticker.DBTableSticker;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.billing.PurchaseTransaction;
import fentario.mchatcore.model.billing.RequestPurchaseObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.PurchaseDataObject;
import fentario.mchatcore.model.sticker.StickerBannerObject;
import fentario.mchatcore.model.sticker.StickerSetHistoryObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.StickerShopAddToHistory;
import fentario.mchatcore.net.http.fun.StickerShopConfirmToPayRequest;
import fentario.mchatcore.net.http.fun.StickerShopGetBanners;
import fentario.mchatcore.net.http.fun.StickerShopGetSetFromIds;
import fentario.mchatcore.net.http.fun.StickerShopGetSettings;
import fentario.mchatcore.net.http.fun.StickerShopGetStickerSetList;
import fentario.mchatcore.net.http.fun.StickerShopPullPurchaseResultRequest;
import fentario.mchatcore.net.http.fun.StickerShopRequestPurchaseRequest;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.CalculateArrayList;
import fentario.mchatcore.util.MoLog;

/**
 * Implements ITaskHandler so that private message ids queued through KTask run in handlerTask on a
 * background thread, and FentarioObserver so that onNotify receives the events listed by
 * getEventArrayList.
 */
public class StickerShopManager implements ITaskHandler, FentarioObserver {
    /**
     * Public MSG_ ids are posted back to callers' BaseTask objects; the private ids in this range
     * are handled only by handlerTask in this class.
     */
    public static final int MSG_LOAD_MY_STICKER_SUCCESS = 5461;
    public static final int MSG_GET_STICKER_SHOP_SET_LIST_SUCCESS = 5462;
    public static final int MSG_GET_STICKER_SHOP_SET_LIST_FAILURE = 5463;
    public static final int MSG_ADD_TO_HISTORY_SUCCESS = 5464;
    public static final int MSG_ADD_TO_HISTORY_FAILURE = 5465;
    public static final int MSG_GET_SETTER_FROM_IDS_SUCCESS = 5466;
    public static final int MSG_GET_SETTER_FROM_IDS_FAILURE = 5467;
    public static final int MSG_LOAD_PURCHASE_HISTORY_SUCCESS = 5468;
    /**
     * Internal messages: each is queued by a public wrapper below and carries its payload as the
     * task object.
     */
    private static final int MSG_RESET_MY_SET_OBJECTS = 5469;
    private static final int MSG_SET_STICKER_PURCHASED = 5470;
    private static final int MSG_SET_PRODUCT_PURCHASED = 5471;

    public static final int MSG_ON_GET_REQUEST_PURCHASE_SUCCESS = 5472;
    public static final int MSG_ON_GET_REQUEST_PURCHASE_FAIL = 5473;
    public static final int MSG_ON_GET_CONFIRM_TO_PAY_SUCCESS = 5474;
    public static final int MSG_ON_GET_CONFIRM_TO_PAY_FAIL = 5475;
    public static final int MSG_ON_GET_PULL_PURCHASE_RESULT_SUCCESS = 5476;
    public static final int MSG_ON_GET_PULL_PURCHASE_RESULT_FAIL = 5477;

    /**
     * Supplies the low 16 bits of getNextLocalId.
     */
    private Random mRandomObj = null;

    /**
     * Global table from set id to the one shared StickerSetObject for that set; the lists below
     * and merged server arrays hold references into it, and compound check-then-read steps take
     * its lock.
     */
    private final Map<String, StickerSetObject> mAllStickerSetTable = Collections
            .synchronizedMap(new Hashtable<String, StickerSetObject>());
    /**
     * Sets shown in the tab panel in display order, with the most recently added set at index 0.
     */
    private List<StickerSetObject> mStickerSetTabArray = Collections.synchronizedList(new ArrayList<StickerSetObject>());
    /**
     * Purchase history entries, newest at index 0; loops over it run while holding its lock.
     */
    private final List<StickerSetHistoryObject> mStickerSetHistoryArray = Collections
            .synchronizedList(new ArrayList<StickerSetHistoryObject>());
    /**
     * Sets the server reported as updated; this list is sent with every settings request and grows
     * with each successful reply.
     */
    private List<StickerSetObject> mStickerSetUpdateArray = Collections.synchronizedList(new ArrayList<StickerSetObject>());
    /**
     * Ids of the sets currently recommended by the server, compared against new recommendations in
     * megerRecommendsSetObjects.
     */
    private List<String> mRecommendSetIdArray = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A flag only: lockTransaction and unlockTransaction set it, isTransactionInProgress reads it
     * without locking, and volatile lets that read see the last write.
     */
    private volatile boolean mIsTransactionLocked;

    private StickerShopManager() {
        mRandomObj = new Random();
    }

    public synchronized void unlockTransaction() {
        mIsTransactionLocked = false;
    }

    public synchronized void lockTransaction() {
        mIsTransactionLocked = true;
    }

    public boolean isTransactionInProgress() {
        return mIsTransactionLocked;
    }

    private static StickerShopManager _ins;

    /**
     * Creates the single instance on first call; the method lock keeps two threads from creating
     * two instances.
     */
    public static synchronized StickerShopManager getIns() {
        if (_ins == null)
            _ins = new StickerShopManager();
        return _ins;
    }

    /**
     * Rebuilds all in-memory state from the database. The set table is filled first because the
     * recommend, tab and history lists are resolved to objects by id through it.
     */
    public void loadCachedData() {
        mAllStickerSetTable.clear();
        ArrayList<StickerSetObject> StickerSetObjectArray = DBTableSticker.getIns().loadAllSetObjectsData();
        synchronized (mAllStickerSetTable) {
            for (StickerSetObject stickerSetObject : StickerSetObjectArray) {
                if (stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloading)
                    // A download still marked as running in the cache is treated as stopped
                    stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EStopDownload);
                mAllStickerSetTable.put(stickerSetObject.getSetId(), stickerSetObject);
            }
        }
        mRecommendSetIdArray.clear();
        mRecommendSetIdArray.addAll(DBTableSticker.getIns().loadAllRecommendSetObjects());
        mStickerSetTabArray.clear();
        // Stored tab ids are turned into the shared table objects, so the table must already be
        // loaded.
        mStickerSetTabArray.addAll(loadAllTabPanelSetListObjectData());
        synchronized (mStickerSetHistoryArray) {
            mStickerSetHistoryArray.clear();
            mStickerSetHistoryArray.addAll(DBTableSticker.getIns().loadAllHistorySetListObjectData());
        }
    }

    /**
     * Empties every cache without touching the database; onNotify calls it for event 2 when flag 4
     * or 2 is set.
     */
    private void clearAll() {
        mAllStickerSetTable.clear();
        mStickerSetTabArray.clear();
        mStickerSetHistoryArray.clear();
        mStickerSetUpdateArray.clear();
        mRecommendSetIdArray.clear();
    }

    /**
     * Registers with AutoEventRegistration so that onNotify starts receiving the events from
     * getEventArrayList.
     */
    public void init() {
        AutoEventRegistration.registerEvent(this);
    }

    /**
     * Runs the private messages queued by setStickerPurchased, setProductPurchased and
     * resetMySetObjectsAsync on the background thread.
     */
    public void handlerTask(int msgId, int p1, int p2, Object obj) {

        switch (msgId) {
            case MSG_SET_STICKER_PURCHASED: {
                // Expects an ArrayList of sets already in the table; each global object is marked
                // purchased under the table lock, and the copy() of each is then stored and
                // announced.
                ArrayList<StickerSetObject> setObjectArray = (ArrayList<StickerSetObject>) obj;
                synchronized (mAllStickerSetTable) {
                    for (StickerSetObject stickerSetObject : setObjectArray)
                        mAllStickerSetTable.get(stickerSetObject.getSetId()).setIsPurchased(true);
                }
                ArrayList<StickerSetObject> newPurchasedSetObjectArray = new ArrayList<StickerSetObject>();
                for (StickerSetObject stickerSetObject : setObjectArray)
                    newPurchasedSetObjectArray.add(getSetObjectByIdFromLocal(stickerSetObject.getSetId()).copy());
                DBTableSticker.getIns().addOrUpdateDetailData(newPurchasedSetObjectArray);
                StickerShopNotification.getInstance().notifyStickerSetDataChanged(newPurchasedSetObjectArray);
                break;
            }

            case MSG_SET_PRODUCT_PURCHASED:
                if (obj != null) {
                    ArrayList<String> productArray_ = (ArrayList<String>) obj;
                    // The table values are taken into a list first. Then every set whose product
                    // id is in the given list is marked purchased, stored and announced, so
                    // products [p1] mark every known set whose product id is p1.
                    ArrayList<StickerSetObject> setObjectArray_ = new ArrayList<StickerSetObject>(mAllStickerSetTable.values());
                    ArrayList<StickerSetObject> newPurchasedSetObjectArray_ = new ArrayList<StickerSetObject>();
                    synchronized (mAllStickerSetTable) {
                        for (StickerSetObject stickerSetObject : setObjectArray_)
                            if (productArray_.contains(stickerSetObject.getProductId())) {
                                mAllStickerSetTable.get(stickerSetObject.getSetId()).setIsPurchased(true);
                                newPurchasedSetObjectArray_.add(getSetObjectByIdFromLocal(stickerSetObject.getSetId()).copy());
                            }
                    }
                    DBTableSticker.getIns().addOrUpdateDetailData(newPurchasedSetObjectArray_);
                    StickerShopNotification.getInstance().notifyStickerSetDataChanged(newPurchasedSetObjectArray_);
                }
                break;
            case MSG_RESET_MY_SET_OBJECTS: {
                // The payload is {originals, new list}, packed in that order by
                // resetMySetObjectsAsync.
                Object[] tempArray = (Object[]) obj;
                ArrayList<StickerSetObject> oriSetObjectArray = (ArrayList<StickerSetObject>) tempArray[0];
                ArrayList<StickerSetObject> newSetObjectArray = (ArrayList<StickerSetObject>) tempArray[1];

                resetMySetObjects(oriSetObjectArray, newSetObjectArray);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Subscribes to event codes 1 and 2, the two cases handled in onNotify.
     */
    public ArrayList<Integer> getEventArrayList() {
        ArrayList<Integer> eventArray = new ArrayList<Integer>();
        eventArray.add(1);
        eventArray.add(2);
        return eventArray;
    }

    public void onNotify(Object eventPublisher, int eventCode, Object... args) {
        switch (eventCode) {
            case 1: {
                // Event 1 carries a Boolean first argument; only true starts the settings sync,
                // but the history upload below runs either way.
                boolean isCompleteStart = (Boolean) args[0];
                if (isCompleteStart)
                    getStickerShopSettingsFromServerAsync();

                // Entries not yet flagged as uploaded are copied under the lock and resent with no
                // task, so their result reaches only the history table.
                ArrayList<StickerSetHistoryObject> unUpdateStickerSetHistoryArray = new ArrayList<StickerSetHistoryObject>();
                synchronized (mStickerSetHistoryArray) {
                    for (StickerSetHistoryObject stickerSetHistoryObject : mStickerSetHistoryArray) {
                        if (!stickerSetHistoryObject.getIsUploadToServer())
                            unUpdateStickerSetHistoryArray.add(stickerSetHistoryObject.copy());
                    }
                }
                if (unUpdateStickerSetHistoryArray.size() > 0)
                    addSetObjectToHistoryAsync(null, unUpdateStickerSetHistoryArray, false);

                break;
            }
            case 2: {
                // Event 2 carries the packet type as an Integer first argument.
                int packetType_ = (Integer) args[0];
                // packet type flags 4 and 2 drop all cached sticker data
                if (((packetType_ & 4) == 4)
                        || ((packetType_ & 2) == 2)) {
                    clearAll();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only a set whose status is EDownloadSuccess is moved to the front of the tab panel; null or
     * any other status is ignored.
     */
    void notifyStickerSetDownloadSuccess(StickerSetObject stickerSetObject) {
        if ((stickerSetObject != null) && (stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess))
            addOrUpdateMySetObject(stickerSetObject);
    }

    // 贴圈切页面display
    public Object[] getStickerShopMainDataFromLocal() {
        // Returns {shop main sets, banners, null}; the third slot is always null here. Shop sets
        // come from ids stored in the database, resolved through the global table.
        ArrayList<StickerSetObject> stickerSetObjectArray_ = loadAllShopMainSetObjects();
        ArrayList<StickerBannerObject> stickerBannerObjectArray_ = DBTableSticker.getIns().loadAllBannerObjectData();
        ArrayList<String> recommendSetObjectArray_ = null;
        return new Object[]{stickerSetObjectArray_, stickerBannerObjectArray_, recommendSetObjectArray_};
    }

    // 購物頁面重新整理
    public void getStickerShopMainDataFromServerAsync(final BaseTask baseTask, int count, final int pageIndex, final boolean isToUI) {
        // Only the first page sends the stored list version; other pages send 0.
        int version = 0;
        if (pageIndex == 0)
            version = StickerDataVersionManager.getIns().getGetStickerSetListVersion();

        new StickerShopGetStickerSetList(new IRequestHandler() {
            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                Object[] tempArray = (Object[]) obj;
                // The reply is {version, sets}.
                int version = (Integer) tempArray[0];
                ArrayList<StickerSetObject> stickerSetObjectArray = (ArrayList<StickerSetObject>) tempArray[1];

                // An empty or null first page keeps the locally stored shop list and leaves the
                // database unchanged. Any other reply is merged into the global table and
                // overwrites the stored shop list.
                if ((pageIndex == 0) && ((stickerSetObjectArray == null) || (stickerSetObjectArray.size() <= 0)))
                    stickerSetObjectArray = loadAllShopMainSetObjects();
                else {
                    mergeServerSetObjectWithLocal(stickerSetObjectArray);
                    DBTableSticker.getIns().overwriteShopMainData(stickerSetObjectArray);
                }

                // Page 0 saves the new version and then chains a banner request, so its success
                // message carries {0, sets, banners}; later pages reply at once with banners null.
                if (pageIndex == 0) {
                    StickerDataVersionManager.getIns().setGetStickerSetListVersion(version);

                    final ArrayList<StickerSetObject> finalStickerSetObjectArray = stickerSetObjectArray;
                    new StickerShopGetBanners(new IRequestHandler() {
                        @Override
                        public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                            Object[] tempArray = (Object[]) obj;
                            int version = (Integer) tempArray[0];
                            ArrayList<StickerBannerObject> stickerBannerObjectArray = (ArrayList<StickerBannerObject>) tempArray[1];
                            StickerDataVersionManager.getIns().setGetBannersVersion(version);

                            // Banners and their version are stored before the caller is told.
                            DBTableSticker.getIns().overwriteBannerData(stickerBannerObjectArray);
                            handlerCallBack(baseTask, isToUI, MSG_GET_STICKER_SHOP_SET_LIST_SUCCESS, new Object[]{pageIndex,
                                    finalStickerSetObjectArray, stickerBannerObjectArray});
                        }

                        @Override
                        public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                            // A banner failure is reported as a set list failure with no data,
                            // although the set list and its version were already stored.
                            handlerCallBack(baseTask, isToUI, MSG_GET_STICKER_SHOP_SET_LIST_FAILURE, new Object[]{pageIndex, null,
                                    null});
                        }
                    }, 0).send();
                } else
                    handlerCallBack(baseTask, isToUI, MSG_GET_STICKER_SHOP_SET_LIST_SUCCESS, new Object[]{pageIndex,
                            stickerSetObjectArray, null});
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                handlerCallBack(baseTask, isToUI, MSG_GET_STICKER_SHOP_SET_LIST_FAILURE, new Object[]{pageIndex, null, null});
            }
        }, count, pageIndex, version).send();
    }

    /**
     * Returns the shared global object itself, or null when the id is unknown.
     */
    public StickerSetObject getSetObjectByIdFromLocal(String setId) {
        synchronized (mAllStickerSetTable) {
            if (mAllStickerSetTable.containsKey(setId))
                return mAllStickerSetTable.get(setId);
            else
                return null;
        }
    }

    /**
     * Sorts in place by ascending seq: seqs 3 and 1 compare as 3 - 1 = 2, so the banner with seq 1
     * comes first.
     */
    public void sortBannerArrayListForDisplay(ArrayList<StickerBannerObject> stickerBannerObjectArray) {
        Collections.sort(stickerBannerObjectArray, new Comparator<StickerBannerObject>() {
            @Override
            public int compare(StickerBannerObject s1, StickerBannerObject s2) {
                return s1.getSeq() - s2.getSeq();
            }
        });
    }

    /**
     * Puts the single id in the updated-ids slot of the by-ids request and leaves the received and
     * purchased slots null.
     */
    public void getSetDetailObjectByIdFromServerAsync(BaseTask baseTask, String stickerSetId, boolean isToUI) {
        ArrayList<String> stickerSetIdArray = new ArrayList<String>();
        stickerSetIdArray.add(stickerSetId);
        getStickerSetDataByIdsFromServerAsync(baseTask, null, null, stickerSetIdArray, isToUI);
    }

    /**
     * Copies the tab list on a background task and posts the copies with
     * MSG_LOAD_MY_STICKER_SUCCESS.
     */
    public void getAllMySetObjectsFromLocalAsync(final BaseTask baseTask, final boolean isToUI) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int msgId, int p1, int p2, Object obj) {
                handlerCallBack(baseTask, isToUI, MSG_LOAD_MY_STICKER_SUCCESS, copyStickerSetObjectArray(mStickerSetTabArray));
            }
        }, 0).PostToBG(null);
    }

    public ArrayList<StickerSetObject> getAllMySetObjectsFromLocal() {
        return copyStickerSetObjectArray(mStickerSetTabArray);
    }

    /**
     * True when at least one tab set has status EDownloadSuccess.
     */
    public boolean isHaveAvailableStickerSet() {
        boolean isHaveAvailableSet = false;
        for (StickerSetObject stickerSetObject : mStickerSetTabArray) {
            if (stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess)
                isHaveAvailableSet = true;
        }
        return isHaveAvailableSet;
    }

    public void getPurchaseHistoryFromLocalAsync(final BaseTask baseTask, final boolean isToUI) {
        new KTask(new ITaskHandler() {
            @Override
            public void handlerTask(int msgId, int p1, int p2, Object obj) {
                // For each history entry in list order, takes the copy() of its global set and
                // stamps it with the entry's purchase time.
                ArrayList<StickerSetObject> stickerSetObjectArray = new ArrayList<StickerSetObject>();
                synchronized (mStickerSetHistoryArray) {
                    for (StickerSetHistoryObject stickerSetHistoryObject : mStickerSetHistoryArray) {
                        StickerSetObject newStickerSetObject = getSetObjectByIdFromLocal(stickerSetHistoryObject.getSetId())
                                .copy();
                        newStickerSetObject.setPurchaseTime(stickerSetHistoryObject.getPurchaseTime());
                        stickerSetObjectArray.add(newStickerSetObject);
                    }
                }
                handlerCallBack(baseTask, isToUI, MSG_LOAD_PURCHASE_HISTORY_SUCCESS, stickerSetObjectArray);
            }
        }, 0).PostToBG(null);
    }

    public void addSetObjectToHistoryAsync(BaseTask baseTask, StickerSetObject stickerSetObject,
                                           PurchaseDataObject purchaseDataObject, boolean isToUI) {
        // Reuses the history entry already held for this set if there is one, in which case
        // purchaseDataObject is not applied; otherwise a new entry is built from it.
        StickerSetHistoryObject stickerSetHistoryObject = null;
        synchronized (mStickerSetHistoryArray) {
            for (StickerSetHistoryObject stickerSetHistoryObject_ : mStickerSetHistoryArray)
                if (stickerSetHistoryObject_.getSetId().equals(stickerSetObject.getSetId())) {
                    stickerSetHistoryObject = stickerSetHistoryObject_;
                    break;
                }
        }
        if (stickerSetHistoryObject == null)
            stickerSetHistoryObject = new StickerSetHistoryObject(stickerSetObject.getSetId(), purchaseDataObject);
        // The entry is stored before it is moved to the front of the list and listeners are told;
        // only this entry's copy is then sent to the server.
        DBTableSticker.getIns().addOrUpdateHistoryTable(stickerSetHistoryObject);
        synchronized (mStickerSetHistoryArray) {
            for (StickerSetHistoryObject stickerSetHistoryObject_ : mStickerSetHistoryArray)
                if (stickerSetHistoryObject_.getSetId().equals(stickerSetObject.getSetId())) {
                    mStickerSetHistoryArray.remove(stickerSetHistoryObject_);
                    break;
                }
            mStickerSetHistoryArray.add(0, stickerSetHistoryObject);
        }
        StickerShopNotification.getInstance().notifyPurchaseHistoryChanged(null);

        ArrayList<StickerSetHistoryObject> stickerSetHistoryObjectArray = new ArrayList<StickerSetHistoryObject>();
        stickerSetHistoryObjectArray.add(stickerSetHistoryObject.copy());
        addSetObjectToHistoryAsync(baseTask, stickerSetHistoryObjectArray, isToUI);
    }

    /**
     * Uploads entries to the server; the list the server returns is written to the history table
     * before the caller gets MSG_ADD_TO_HISTORY_SUCCESS.
     */
    private void addSetObjectToHistoryAsync(final BaseTask baseTask, ArrayList<StickerSetHistoryObject> stickerSetHistoryObjectArray,
                                            final boolean isToUI) {
        new StickerShopAddToHistory(new IRequestHandler() {
            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                ArrayList<StickerSetHistoryObject> stickerSetHistoryObjectArray = (ArrayList<StickerSetHistoryObject>) obj;
                DBTableSticker.getIns().addOrUpdateHistoryTable(stickerSetHistoryObjectArray);

                handlerCallBack(baseTask, isToUI, MSG_ADD_TO_HISTORY_SUCCESS, stickerSetHistoryObjectArray);
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                handlerCallBack(baseTask, isToUI, MSG_ADD_TO_HISTORY_FAILURE, null);
            }
        }, stickerSetHistoryObjectArray).send();
    }

    /**
     * Always reports to the UI thread. A success with a null result posts nothing; otherwise the
     * message carries {the set, the request purchase result}.
     */
    public void requestPurchaseAsync(final BaseTask baseTask, final StickerSetObject stickerSetObject) {

        new StickerShopRequestPurchaseRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                MoLog.i("requestPurchase", "requst purchase success");
                if (obj != null) {
                    RequestPurchaseObject requestPurchaseObject = (RequestPurchaseObject) obj;
                    handlerCallBack(baseTask, true, MSG_ON_GET_REQUEST_PURCHASE_SUCCESS, new Object[]{stickerSetObject,
                            requestPurchaseObject});
                }
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                MoLog.i("requestPurchase", "requst purchase fail");
                handlerCallBack(baseTask, true, MSG_ON_GET_REQUEST_PURCHASE_FAIL, null);
            }
        }, stickerSetObject).send();

    }

    /**
     * Passes the server result straight through to the UI thread on success; failure posts null.
     */
    public void confirmToPayAsync(final BaseTask baseTask, String requestId) {
        new StickerShopConfirmToPayRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                MoLog.i("purchase", "confirm to pay success");
                handlerCallBack(baseTask, true, MSG_ON_GET_CONFIRM_TO_PAY_SUCCESS, obj);
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                MoLog.i("purchase", "confirm to pay fail");
                handlerCallBack(baseTask, true, MSG_ON_GET_CONFIRM_TO_PAY_FAIL, null);
            }
        }, requestId).send();
    }

    /**
     * A success with a null result posts nothing; otherwise the PurchaseTransaction is posted to
     * the UI thread.
     */
    public void pullPurchaseResultAsync(final BaseTask baseTask, final String requestId) {
        new StickerShopPullPurchaseResultRequest(new IRequestHandler() {

            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                if (obj != null) {
                    PurchaseTransaction purchaseTransaction = (PurchaseTransaction) obj;
                    handlerCallBack(baseTask, true, MSG_ON_GET_PULL_PURCHASE_RESULT_SUCCESS, purchaseTransaction);
                    MoLog.i("purchase", "pull purchase result success");
                }
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                MoLog.i("purchase", "pull purchase result fail");
                handlerCallBack(baseTask, true, MSG_ON_GET_PULL_PURCHASE_RESULT_FAIL, null);
            }
        }, requestId).send();
    }

    /**
     * Queues resetMySetObjects on the background thread, packing both lists into one Object array.
     */
    public void resetMySetObjectsAsync(ArrayList<StickerSetObject> oriSetObjectArray,
                                       ArrayList<StickerSetObject> newSetObjectArray) {
        new KTask(this, MSG_RESET_MY_SET_OBJECTS).PostToBG(new Object[]{oriSetObjectArray, newSetObjectArray});
    }

    private void setStickerPurchased(StickerSetObject stickerSetObject) {
        ArrayList<StickerSetObject> newPurchasedSetObjectArray = new ArrayList<StickerSetObject>();
        newPurchasedSetObjectArray.add(stickerSetObject);
        setStickerPurchased(newPurchasedSetObjectArray);
    }

    /**
     * Queues the marking so that table updates, database writes and notifications run on the
     * background thread through handlerTask.
     */
    public void setStickerPurchased(ArrayList<StickerSetObject> newPurchasedSetObjectArray) {
        new KTask(this, MSG_SET_STICKER_PURCHASED).PostToBG(newPurchasedSetObjectArray);
    }

    /**
     * Puts the low 16 bits of the current time in the high half and 16 random bits in the low
     * half: time bits 0x1234 and random bits 0xABCD give 0x1234ABCD. Time bits of 0x8000 or more
     * make the int negative.
     */
    public int getNextLocalId() {
        return (int) ((System.currentTimeMillis() & 0xFFFF) << 16) | (mRandomObj.nextInt() & 0xFFFF);
    }

    public void setProductPurchased(ArrayList<String> productArray) {
        new KTask(this, MSG_SET_PRODUCT_PURCHASED).PostToBG(productArray);
    }

    /**
     * Null or empty product ids are ignored; any other id is queued as a one-element list.
     */
    public void setProductPurchased(String productId) {
        if ((productId == null) || productId.equals(""))
            return;

        ArrayList<String> productArray = new ArrayList<String>();
        productArray.add(productId);
        setProductPurchased(productArray);
    }

    /**
     * A known set gets the new status and file count on its global object, which is then stored.
     * An unknown set is stored as given, without applying downloadStatus or fileCount.
     */
    void resetDownloadStatus(StickerSetObject stickerSetObject, TStickerDownloadStatus downloadStatus, int fileCount) {
        if (mAllStickerSetTable.containsKey(stickerSetObject.getSetId())) { // 安全方式
            mAllStickerSetTable.get(stickerSetObject.getSetId()).setDownloadStatus(downloadStatus);
            mAllStickerSetTable.get(stickerSetObject.getSetId()).setHasDownloadFiles(fileCount);

            DBTableSticker.getIns().addOrUpdateDetailData(mAllStickerSetTable.get(stickerSetObject.getSetId()));
        } else {
            mAllStickerSetTable.put(stickerSetObject.getSetId(), stickerSetObject);
            DBTableSticker.getIns().addOrUpdateDetailData(stickerSetObject);
        }
    }

    // Fetches recommend, purchase history and update data from the server
    private void getStickerShopSettingsFromServerAsync() {

        // Sends the current recommend sets, history sets and pending update list; the reply holds
        // three lists: recommend, history and update.
        new StickerShopGetSettings(new IRequestHandler() {

            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                Object[] tempArray = (Object[]) obj;
                ArrayList<StickerSetObject> recommendSetObjectArray = (ArrayList<StickerSetObject>) tempArray[0];
                ArrayList<StickerSetObject> historySetObjectArray = (ArrayList<StickerSetObject>) tempArray[1];
                ArrayList<StickerSetObject> updateSetObjectArray = (ArrayList<StickerSetObject>) tempArray[2];
                // tab panel(recommend)
                if (recommendSetObjectArray.size() > 0) {
                    // Recommendations are merged first so that megerRecommendsSetObjects works
                    // with the global objects.
                    mergeServerSetObjectWithLocal(recommendSetObjectArray);

                    megerRecommendsSetObjects(recommendSetObjectArray);
                }
                // purchase history
                if (historySetObjectArray.size() > 0) {
                    mergeServerSetObjectWithLocal(historySetObjectArray);
                    synchronized (mStickerSetHistoryArray) {
                        // Walks the server history from last to first, removing any entry for the
                        // same set and inserting a new uploaded entry at index 0, so the server
                        // order ends up at the front. Server [A, B] on local [B, C] gives [B, C],
                        // then [A, B, C].
                        for (int i = (historySetObjectArray.size() - 1); i >= 0; i--) {
                            StickerSetObject stickerSetObject = historySetObjectArray.get(i);
                            for (StickerSetHistoryObject stickerSetHistoryObject : mStickerSetHistoryArray)
                                if (stickerSetHistoryObject.getSetId().equals(stickerSetObject.getSetId())) {
                                    mStickerSetHistoryArray.remove(stickerSetHistoryObject);
                                    break;
                                }
                            StickerSetHistoryObject stickerSetHistoryObject = new StickerSetHistoryObject(stickerSetObject, null);
                            stickerSetHistoryObject.setIsUploadToServer(true);
                            mStickerSetHistoryArray.add(0, stickerSetHistoryObject);
                        }
                        // The whole history list is written while its lock is still held.
                        DBTableSticker.getIns().addOrUpdateHistoryTable(mStickerSetHistoryArray);
                    }
                }
                // update
                restorePurchaseAll();
                // Merged updates are appended to the list that the next settings request sends.
                if (updateSetObjectArray.size() > 0) {
                    mergeServerSetObjectWithLocal(updateSetObjectArray);
                    mStickerSetUpdateArray.addAll(updateSetObjectArray);
                }
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                // do nothing
            }
        }, loadAllRecommendsObjectData(), loadAllHistoryObjectData(), mStickerSetUpdateArray).send();
    }

    /**
     * Marks as purchased each history set in the table whose getIsFree() is 0 and that is not yet
     * purchased; only the in-memory objects change. Runs after every successful settings reply,
     * even when the history list was empty.
     */
    private void restorePurchaseAll() {
        for (StickerSetHistoryObject stickerSetHistoryObject : mStickerSetHistoryArray)
            if (mAllStickerSetTable.containsKey(stickerSetHistoryObject.getSetId())) {
                StickerSetObject stickerSetObject = mAllStickerSetTable.get(stickerSetHistoryObject.getSetId());
                if ((stickerSetObject.getIsFree() == 0) && !stickerSetObject.getIsPurchased())
                    stickerSetObject.setIsPurchased(true);
            }
    }

    private void megerRecommendsSetObjects(ArrayList<StickerSetObject> newRecommendSetObjectArray_) {
        // Drops sets that were only in the old recommend list and adds the newly recommended ones
        CalculateArrayList localIdSetA = new CalculateArrayList();
        // A holds the old recommend ids and B the new ones.
        CalculateArrayList localIdSetB = new CalculateArrayList();

        localIdSetA.addAll(mRecommendSetIdArray);
        for (StickerSetObject stickerSetObject : newRecommendSetObjectArray_)
            localIdSetB.add(stickerSetObject.getSetId());

        // Starts from the ids of tab sets already downloaded. origin joins them with the old
        // recommendations through doAddition, and the second doAddition joins them with the new
        // ones.
        CalculateArrayList localDownloadSetIdArray_ = new CalculateArrayList();
        for (StickerSetObject stickerSetObject : mStickerSetTabArray)
            if (stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess)
                localDownloadSetIdArray_.add(stickerSetObject.getSetId());
        CalculateArrayList localDownloadSetIdArray_origin = localDownloadSetIdArray_.doAddition(localIdSetA);

        localDownloadSetIdArray_ = localDownloadSetIdArray_.doAddition(localIdSetB);
        // Ids from doSubtraction of the new combination from origin are dropped from the tab
        // panel, walking backward so removals don't shift indexes not yet visited.
        CalculateArrayList randomlyRemoveSetIdArray_ = localDownloadSetIdArray_origin.doSubtraction(localDownloadSetIdArray_);
        for (int i = mStickerSetTabArray.size() - 1; i >= 0; i--)
            if (randomlyRemoveSetIdArray_.contains(mStickerSetTabArray.get(i).getSetId()))
                mStickerSetTabArray.remove(i);

        // Ids from doSubtraction of origin from the new combination are appended to the tab panel
        // and flagged as a new recommendation.
        for (String localSetId : (CalculateArrayList<String>) localDownloadSetIdArray_.doSubtraction(localDownloadSetIdArray_origin)) {
            StickerSetObject stickerSetObject = getSetObjectByIdFromLocal(localSetId);
            stickerSetObject.setIsShowRecommendNew(true);
            mStickerSetTabArray.add(stickerSetObject);
        }
        // The tab panel is stored and announced before the recommend ids are replaced, because the
        // steps above compare against the old ids.
        DBTableSticker.getIns().overwriteTabPanelTable(mStickerSetTabArray);
        StickerShopNotification.getInstance().notifyUpdateMyStickersChanged(copyStickerSetObjectArray(mStickerSetTabArray));

        mRecommendSetIdArray.clear();
        for (StickerSetObject stickerSetObject : newRecommendSetObjectArray_)
            mRecommendSetIdArray.add(stickerSetObject.getSetId());
        DBTableSticker.getIns().overwriteRecommendData(newRecommendSetObjectArray_);
    }

    /**
     * Clears the new-recommendation flag on the global object and stores it.
     */
    public void setRecommendSetNoNew(String setId) {
        StickerSetObject stickerSetObject = getSetObjectByIdFromLocal(setId);
        stickerSetObject.setIsShowRecommendNew(false);
        DBTableSticker.getIns().addOrUpdateDetailData(stickerSetObject);
    }

    void addOrUpdateMySetObject(StickerSetObject stickerSetObject) {
        // Update mStickerSetTabArray (MoveToFirst)
        boolean isHaveThisSet = false;
        // An entry with the same id is replaced at index 0 by the given object, and a missing one
        // is inserted there, so a set already listed is not added twice.
        for (int i = mStickerSetTabArray.size() - 1; i >= 0; i--)
            if (mStickerSetTabArray.get(i).getSetId().equals(stickerSetObject.getSetId())) {
                isHaveThisSet = true;
                mStickerSetTabArray.remove(i);
                mStickerSetTabArray.add(0, stickerSetObject);
                break;
            }
        if (!isHaveThisSet)
            mStickerSetTabArray.add(0, stickerSetObject);

        // The whole tab order is rewritten, and listeners get copies.
        DBTableSticker.getIns().overwriteTabPanelTable(mStickerSetTabArray);
        StickerShopNotification.getInstance().notifyUpdateMyStickersChanged(copyStickerSetObjectArray(mStickerSetTabArray));
    }

    /**
     * Applies a new tab order: oriSetObjectArray lists the sets the caller started from and
     * newSetObjectArray the order to apply.
     */
    private void resetMySetObjects(ArrayList<StickerSetObject> oriSetObjectArray, ArrayList<StickerSetObject> newSetObjectArray) {
        CalculateArrayList localSetIdArray_ori = new CalculateArrayList();
        for (StickerSetObject stickerSetObject : mStickerSetTabArray)
            localSetIdArray_ori.add(stickerSetObject.getSetId());

        CalculateArrayList remainSetIdArray_new = new CalculateArrayList();
        for (StickerSetObject stickerSetObject : oriSetObjectArray)
            remainSetIdArray_new.add(stickerSetObject.getSetId());
        CalculateArrayList newSetIdArray_ = new CalculateArrayList();
        for (StickerSetObject stickerSetObject : newSetObjectArray)
            newSetIdArray_.add(stickerSetObject.getSetId());
        // Tab ids the caller did not list as originals are kept and appended after the new list.
        // Tab ids missing from the new list, other than kept ones, are deleted. For example, tab
        // [A, B, X], originals [A, B] and new [B] give tab [B, X] and delete [A, X] minus kept
        // [X], so only A is deleted.
        CalculateArrayList randomlyRemoveSetIdArray_ori = localSetIdArray_ori.doSubtraction(remainSetIdArray_new);
        CalculateArrayList deleteSetIdArray_ = localSetIdArray_ori.doSubtraction(newSetIdArray_).doSubtraction(randomlyRemoveSetIdArray_ori);// sets missing from the new list
        CalculateArrayList localSetIdArray_new = newSetIdArray_.doAddition(randomlyRemoveSetIdArray_ori);

        // update all relevant data
        StickerChatRecentManager.getIns().delete(deleteSetIdArray_);
        // The tab list is rebuilt in the new order from the shared table objects, then stored and
        // announced.
        mStickerSetTabArray.clear();
        for (String localSetId : (CalculateArrayList<String>) localSetIdArray_new)
            mStickerSetTabArray.add(getSetObjectByIdFromLocal(localSetId));
        DBTableSticker.getIns().overwriteTabPanelTable(mStickerSetTabArray);
        StickerShopNotification.getInstance().notifyUpdateMyStickersChanged(copyStickerSetObjectArray(mStickerSetTabArray));
        synchronized (mAllStickerSetTable) {
            // Deleted sets lose their file count and go back to EStopDownload in the table; their
            // copies are then stored and announced.
            for (String localSetId : (CalculateArrayList<String>) deleteSetIdArray_) {
                mAllStickerSetTable.get(localSetId).setHasDownloadFiles(0);
                mAllStickerSetTable.get(localSetId).setDownloadStatus(TStickerDownloadStatus.EStopDownload);
            }
        }

        ArrayList<StickerSetObject> deletedStickerSetObjectArray_ = new ArrayList<StickerSetObject>();
        for (String localSetId : (CalculateArrayList<String>) deleteSetIdArray_)
            deletedStickerSetObjectArray_.add(getSetObjectByIdFromLocal(localSetId).copy());

        DBTableSticker.getIns().addOrUpdateDetailData(deletedStickerSetObjectArray_);
        StickerShopNotification.getInstance().notifyStickerSetDataChanged(deletedStickerSetObjectArray_);
    }

    /**
     * Asks the server for full set data for three id lists, any of which may be null, and gets
     * three lists back in the same order.
     */
    private void getStickerSetDataByIdsFromServerAsync(final BaseTask baseTask, ArrayList<String> recievedSetIdArray,
                                                       ArrayList<String> purchasedSetIdArray, ArrayList<String> updatedSetIdArray, final boolean isToUI) {

        new StickerShopGetSetFromIds(new IRequestHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSucceeded(int cmdId, int reqSeq, Object obj, AARequestWrapper request) {
                Object[] tempStickerSetObjectArray = (Object[]) obj;

                ArrayList<StickerSetObject> recievedStickerSetObjectArray = (ArrayList<StickerSetObject>) tempStickerSetObjectArray[0];
                ArrayList<StickerSetObject> purchasedStickerSetObjectArray = (ArrayList<StickerSetObject>) tempStickerSetObjectArray[1];
                ArrayList<StickerSetObject> updateStickerSetObjectArray = (ArrayList<StickerSetObject>) tempStickerSetObjectArray[2];
                // temp add to global
                mergeServerSetObjectWithLocal(recievedStickerSetObjectArray);
                mergeServerSetObjectWithLocal(purchasedStickerSetObjectArray);
                mergeServerSetObjectWithLocal(updateStickerSetObjectArray);

                // Merging first replaces each array's items with the global objects, so the stored
                // rows and the posted arrays match the table.
                DBTableSticker.getIns().addOrUpdateDetailData(recievedStickerSetObjectArray);
                DBTableSticker.getIns().addOrUpdateDetailData(purchasedStickerSetObjectArray);
                DBTableSticker.getIns().addOrUpdateDetailData(updateStickerSetObjectArray);

                // Posts the three merged arrays the same way handlerCallBack does; a null task
                // gets no callback.
                if (baseTask != null)
                    if (isToUI)
                        baseTask.setMsg(MSG_GET_SETTER_FROM_IDS_SUCCESS).PostToUI(new Object[]{recievedStickerSetObjectArray,
                                purchasedStickerSetObjectArray, updateStickerSetObjectArray});
                    else
                        baseTask.setMsg(MSG_GET_SETTER_FROM_IDS_SUCCESS).PostToBG(new Object[]{recievedStickerSetObjectArray,
                                purchasedStickerSetObjectArray, updateStickerSetObjectArray});
            }

            @Override
            public void onFailed(int cmdId, int reqSeq, int errCode, AARequestWrapper request) {
                if (baseTask != null)
                    if (isToUI)
                        baseTask.setMsg(MSG_GET_SETTER_FROM_IDS_FAILURE).PostToUI(null);
                    else
                        baseTask.setMsg(MSG_GET_SETTER_FROM_IDS_FAILURE).PostToBG(null);
                // A failure also adds a log record to the login statistics.
                StatisticsFactory.getLoginStatIns().addLogObject(
                        new LogObject(23013));
            }
        }, recievedSetIdArray, purchasedSetIdArray, updatedSetIdArray).send();
    }

    /**
     * Single-object form; the caller's own reference still points to the object it passed in, not
     * to the global object that may replace it in the temporary list.
     */
    void mergeServerSetObjectWithLocal(StickerSetObject stickerSetObject) {
        ArrayList<StickerSetObject> stickerSetObjectArray = new ArrayList<StickerSetObject>();
        stickerSetObjectArray.add(stickerSetObject);
        mergeServerSetObjectWithLocal(stickerSetObjectArray);
    }

    /**
     * For each server object, merges it into the known global object and puts that object into the
     * array slot, or stores the server object itself as the global one when the id is new. For
     * example, [S] with id a and a known L becomes [L] after L.merge(S).
     */
    private void mergeServerSetObjectWithLocal(ArrayList<StickerSetObject> stickerSetObjectArray) {
        for (int i = 0; i < stickerSetObjectArray.size(); i++) {
            StickerSetObject stickerSetObject = stickerSetObjectArray.get(i);
            String setId = stickerSetObject.getSetId();

            synchronized (mAllStickerSetTable) {
                if (mAllStickerSetTable.containsKey(setId)) {
                    mAllStickerSetTable.get(setId).merge(stickerSetObject);
                    stickerSetObjectArray.set(i, mAllStickerSetTable.get(setId)); // 強制回傳global物件
                } else
                    mAllStickerSetTable.put(setId, stickerSetObject);
            }
        }
    }

    /**
     * Returns a new list of each item's copy(), so callers and listeners never hold the shared
     * list.
     */
    private ArrayList<StickerSetObject> copyStickerSetObjectArray(List<StickerSetObject> stickerSetObjectArray) {
        ArrayList<StickerSetObject> newStickerSetObjectArray = new ArrayList<StickerSetObject>();
        for (StickerSetObject stickerSetObject : stickerSetObjectArray)
            newStickerSetObjectArray.add(stickerSetObject.copy());

        return newStickerSetObjectArray;
    }

    /**
     * Resolves stored shop ids through the table; an id missing from the table yields a null
     * element.
     */
    private ArrayList<StickerSetObject> loadAllShopMainSetObjects() {
        ArrayList<String> setIdArray_ = DBTableSticker.getIns().loadAllShopMainSetObjects();
        ArrayList<StickerSetObject> setObjectArray = new ArrayList<StickerSetObject>();
        for (String id : setIdArray_)
            setObjectArray.add(getSetObjectByIdFromLocal(id));
        return setObjectArray;
    }

    private ArrayList<StickerSetObject> loadAllTabPanelSetListObjectData() {
        ArrayList<String> setIdArray_ = DBTableSticker.getIns().loadAllTabPanelSetListObjectData();
        ArrayList<StickerSetObject> setObjectArray = new ArrayList<StickerSetObject>();
        for (String id : setIdArray_)
            setObjectArray.add(getSetObjectByIdFromLocal(id));
        return setObjectArray;
    }

    /**
     * Resolves the recommend ids to global objects for the settings request.
     */
    private ArrayList<StickerSetObject> loadAllRecommendsObjectData() {
        ArrayList<StickerSetObject> recommendSetObjectArray = new ArrayList<StickerSetObject>();
        for (String recommendSetId : mRecommendSetIdArray)
            recommendSetObjectArray.add(getSetObjectByIdFromLocal(recommendSetId));
        return recommendSetObjectArray;
    }

    /**
     * Resolves history entries to global objects while holding the history lock.
     */
    private ArrayList<StickerSetObject> loadAllHistoryObjectData() {
        ArrayList<StickerSetObject> historySetObjectArray = new ArrayList<StickerSetObject>();
        synchronized (mStickerSetHistoryArray) {
            for (StickerSetHistoryObject stickerSetHistoryObject : mStickerSetHistoryArray)
                historySetObjectArray.add(getSetObjectByIdFromLocal(stickerSetHistoryObject.getSetId()));
        }
        return historySetObjectArray;
    }

    /**
     * A null task gets no reply; otherwise the message id is set and the object is posted to the
     * UI or background thread.
     */
    private void handlerCallBack(BaseTask baseTask, boolean isToUI, int msgId, Object obj) {
        if (baseTask != null)
            if (isToUI)
                baseTask.setMsg(msgId).PostToUI(obj);
            else
                baseTask.setMsg(msgId).PostToBG(obj);
    }
}
