/*
 * Collects finished quality objects keyed by mark string, saves them in batches to a database
 * table and uploads the saved rows. addBaseQualityObject stores or updates an object in the shared
 * map and, whenever the count reaches a multiple of twenty, queues WriteDBRunnable on a
 * single-thread executor. That runnable turns the map into database rows and empties it. Once more
 * than twelve whole hours have passed since the earliest start, it also resets the counters and
 * calls reportLogs. reportLogs loads every row and sends one upload request; the success callback
 * deletes the rows, and mIsUploading holds off a second upload and any further flush until the
 * request finishes.
 */
package fentario.mchatcore.logic.statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.database.anonymous.DBTableStatisticsQuality;
import fentario.mchatcore.model.QualityDBObject;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.UploadQualityAPIRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class QualityStatistics implements ITaskHandler {

    /**
     * Task IDs handled by handlerTask: the first drops the cache file and in-memory state, the
     * second also deletes every database row.
     */
    private static final int MSG_CLEAR_HASH_MAP = 8212;
    private static final int MSG_CLEAR_HASH_MAP_AND_DB = 8213;

    private static final int MAX_ACTION_COUNT = 100;
    /**
     * Compared with mDuration using a strict greater-than, so a span of exactly 12 whole hours
     * does not yet report.
     */
    private static final long MAX_ACCUMULATE_HOUR = 12;
    /**
     * Flush period: a database write is queued whenever mCount becomes a multiple of this value.
     */
    private static final int QUALITY_WRITE_DB_COUNT = 20;
    private String mFileName = null;
    /**
     * Earliest start time seen since the last clear, in milliseconds; zero means unset and lets
     * the next object supply it.
     */
    private long mStartTime;
    /**
     * Counts objects since the last clear; loading adds each stored object's own count, while each
     * addition adds one.
     */
    private int mCount;
    /**
     * Whole hours from mStartTime to the end time of the last added object, truncated by integer
     * division.
     */
    private long mDuration;

    /**
     * One worker thread runs flushes in submission order, so two flushes never overlap.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    /**
     * True from the moment reportLogs claims the upload until the request callback, or a null
     * load, resets it.
     */
    private boolean mIsUploading = false;

    /**
     * Result callback passed to every upload request; both branches reset mIsUploading under this
     * object's monitor, the same lock reportLogs checks it with.
     */
    private IRequestHandler OnUploadResult = new IRequestHandler()
    {
        @Override
        public void onSucceeded(int requestId, int requestTypeId, Object extraData, AARequestWrapper requestWrapper)
        {
            // Rows are deleted only after a successful upload; on failure they stay for the next
            // report. No flush writes while the flag is set, so they are the rows that were sent.
            DBTableStatisticsQuality.getIns().deleteAll();
            synchronized (QualityStatistics.this)
            {
                mIsUploading = false;
            }
        }

        @Override
        public void onFailed(int requestId, int requestTypeId, int errorCode, AARequestWrapper requestWrapper)
        {
            synchronized (QualityStatistics.this)
            {
                mIsUploading = false;
            }
        }

    };

    private Map<String, BaseQualityObject> mStatisticsHashMap = Collections.synchronizedMap(new HashMap<String, BaseQualityObject>());

    /**
     * Restores state from the cache file instead of the database: the earliest stored start
     * becomes mStartTime and the stored counts are summed; a null read leaves an empty map.
     */
    private QualityStatistics(String inFileName){
        this.mFileName = inFileName;
        clear();
        long starttime = System.currentTimeMillis();
        MoLog.e("quality file", " read start at " + starttime);
        mStatisticsHashMap = Util.readFileRefMapObj(getStatisticsFile());
        MoLog.e("quality file", " read end at " + System.currentTimeMillis());

        if (mStatisticsHashMap != null)
        {
            for (BaseQualityObject obj : mStatisticsHashMap.values()) {
                if (obj != null && obj instanceof BaseQualityObject) {
                    // Zero marks an unset start, so the first object's start seeds it and later
                    // ones keep the minimum, e.g. starts 500, 300, 400 give 300.
                    if(mStartTime == 0){
                        mStartTime = obj.getStartTime();
                    }else{
                        mStartTime = mStartTime > obj.getStartTime() ? obj.getStartTime() : mStartTime;
                    }
                    mCount += obj.getCount();
                }
            }
        }
        else{
            mStatisticsHashMap = new HashMap<String, BaseQualityObject>();
        }
        MoLog.e("quality file", " read end duration " + (System.currentTimeMillis() - starttime) + " count " + mCount);
    }

    /**
     * Restores the counters from rows already waiting in the database, so the time and count
     * limits include them; the map itself starts empty.
     */
    public QualityStatistics(){
        clear();
        //  读数据库。然后记录开始时间 开始个数
        List<QualityDBObject> data = DBTableStatisticsQuality.getIns().loadAllData();
        if(data != null){
            for(QualityDBObject qdbObj : data){
                BaseQualityObject obj = qdbObj.getQualityObjectFromQualityDBObject();
                if (obj != null)
                {
                    if(mStartTime == 0){
                        mStartTime = obj.getStartTime();
                    }else{
                        mStartTime = mStartTime > obj.getStartTime() ? obj.getStartTime() : mStartTime;
                    }
                    // With stored counts summing to 7, the thirteenth addition brings mCount to 20
                    // and queues the first flush.
                    mCount += obj.getCount();
                }
            }
        }
    }

    private BaseQualityObject getBaseQualityObject(String inMarkString)
    {
        return mStatisticsHashMap.get(inMarkString);
    }

    /**
     * Shares the monitor with WriteDBRunnable's block, so the map is not changed while a flush
     * copies and clears it.
     */
    public synchronized void addBaseQualityObject(String inMarkString, BaseQualityObject inObj)
    {
        BaseQualityObject obj = mStatisticsHashMap.get(inMarkString);
        // A repeated mark string updates the stored object from the new one and the new object
        // itself is not kept; a new mark string is finalized and stored.
        if (obj != null)
        {
            obj.updateFinishtoSend(inObj);
        }
        else
        {
            inObj.updateFinishtoSend();
            mStatisticsHashMap.put(inMarkString, inObj);
        }

        // Only the first object after a clear sets the start, so the window is measured from it.
        if(mStartTime == 0){
            mStartTime = inObj.getStartTime();
        }
        // For example, a start of 0 and an end of 46,800,000 ms give 13 hours, which exceeds 12;
        // 43,200,000 ms gives 12 and does not.
        mDuration = (inObj.getEndTime() - mStartTime)/3600000;

        mCount ++;
        // The hour limit is checked only inside the flush, so it is evaluated only at these
        // multiples of twenty.
        if(mCount % QUALITY_WRITE_DB_COUNT == 0){
            mExecutorService.execute(new QualityStatistics.WriteDBRunnable());
        }

    }

    private class WriteRunable implements Runnable
    {
        public void run()
        {
            long starttime = System.currentTimeMillis();
            MoLog.d("quality file", " write start at " + starttime + " count " + mCount );
            Util.writeFileRefMapObj(mStatisticsHashMap, getStatisticsFile());
            MoLog.d("quality file", " write start end duration " + (System.currentTimeMillis() - starttime));
            if(mCount >= MAX_ACTION_COUNT || mDuration > MAX_ACCUMULATE_HOUR){
                reportLogs();
            }
        }
    }

    /**
     * Builds the database rows while holding the monitor, then calls reportLogs after releasing
     * it, because reportLogs takes the same monitor and then does database and network work.
     */
    private class WriteDBRunnable implements Runnable
    {
        public void run()
        {
            //  可以分批存入，先把mStatisticsHashMap转成object
            List<QualityDBObject> list = new ArrayList<QualityDBObject>();
            boolean report;
            synchronized (QualityStatistics.this)
            {
            Collection<BaseQualityObject> c = mStatisticsHashMap.values();
            // Iterates over a copy of the map's values.
            Iterator<BaseQualityObject> it = new ArrayList<BaseQualityObject>(c).iterator();

            while (it.hasNext())
            {
                BaseQualityObject obj = it.next();
                if (obj != null)
                {
                    QualityDBObject dbObj = new QualityDBObject();
                    // Maps each success or failure action to its quality type; an action not
                    // listed here leaves setType uncalled for that row.
                    switch (obj.getActionID())
                    {
                        case BaseQualityObject.EVENT_MSG_SUCCESS:
                        case BaseQualityObject.EVENT_MSG_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_MSG);
                            break;
                        case BaseQualityObject.EVENT_STORY_IMAGE_SUCCESS:
                        case BaseQualityObject.EVENT_STORY_IMAGE_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_STORY_IMAGE);
                            break;
                        case BaseQualityObject.EVENT_STICKER_DOWNLOAD_SUCCESS:
                        case BaseQualityObject.EVENT_STICKER_DOWNLOAD_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_STICKER_DOWNLOAD);
                            break;
                        case BaseQualityObject.EVENT_HOTEVENT_SUCCESS:
                        case BaseQualityObject.EVENT_HOTEVENT_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_HOT_EVENT);
                            break;
                        case BaseQualityObject.EVENT_REG_SMS:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_REG_SMS);
                            break;
                        case BaseQualityObject.EVENT_HTTP_API_SUCCESS:
                        case BaseQualityObject.EVENT_HTTP_API_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_HTTP_API);
                            break;
                        case BaseQualityObject.EVENT_SOCKET_CONNECT_SUCCESS:
                        case BaseQualityObject.EVENT_SOCKET_CONNECT_FAILED:
                            dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_SOCKET_CONNECT);
                            break;
                    }
                    dbObj.setMarkString(obj.getMarkString());
                    dbObj.setJsonString(obj.toJsonString());

                    list.add(dbObj);

                }
            }

            // The map is emptied only after something was written, so an empty flush touches
            // nothing. While an upload is in flight nothing is written and the map keeps its
            // objects for a later flush.
            if(!list.isEmpty() && !mIsUploading){
                DBTableStatisticsQuality.getIns().addOrUpdate(list);
                mStatisticsHashMap.clear();
            }

            // Read under the lock so a concurrent addition cannot change mDuration between this
            // check and clear().
            report = mDuration > MAX_ACCUMULATE_HOUR;
            if(report){
                // clear() also empties the factory's open-object map, so objects started before a
                // report can no longer be ended through their mark string.
                clear();
            }
            }
            if(report){
                reportLogs();
            }

        }
    }

    /**
     * Builds and stores one database row for a single object with the same action-to-type mapping
     * as WriteDBRunnable; a null or empty mark, or a null object, writes nothing.
     */
    private void writeDataToDB(String inMarkString, BaseQualityObject inObj){

        if(Util.isNullOrEmpty(inMarkString) || inObj == null)return;
        MoLog.d("quality db", " write start parse at " + System.currentTimeMillis()+ " count " + mCount );

        QualityDBObject dbObj = new QualityDBObject();

        switch (inObj.getActionID())
        {
            case BaseQualityObject.EVENT_MSG_SUCCESS:
            case BaseQualityObject.EVENT_MSG_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_MSG);
                break;
            case BaseQualityObject.EVENT_STORY_IMAGE_SUCCESS:
            case BaseQualityObject.EVENT_STORY_IMAGE_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_STORY_IMAGE);
                break;
            case BaseQualityObject.EVENT_STICKER_DOWNLOAD_SUCCESS:
            case BaseQualityObject.EVENT_STICKER_DOWNLOAD_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_STICKER_DOWNLOAD);
                break;
            case BaseQualityObject.EVENT_HOTEVENT_SUCCESS:
            case BaseQualityObject.EVENT_HOTEVENT_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_HOT_EVENT);
                break;
            case BaseQualityObject.EVENT_REG_SMS:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_REG_SMS);
                break;
            case BaseQualityObject.EVENT_HTTP_API_SUCCESS:
            case BaseQualityObject.EVENT_HTTP_API_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_HTTP_API);
                break;
            case BaseQualityObject.EVENT_SOCKET_CONNECT_SUCCESS:
            case BaseQualityObject.EVENT_SOCKET_CONNECT_FAILED:
                dbObj.setType(QualityStatisticsFactory.QUALITY_TYPE_SOCKET_CONNECT);
                break;
        }

        dbObj.setMarkString(inMarkString);
        dbObj.setJsonString(inObj.toJsonString());
        DBTableStatisticsQuality.getIns().addOrUpdate(dbObj);

    }

    /**
     * Resets the window and in-memory objects only; database rows and the cache file are left for
     * handlerTask to remove.
     */
    private synchronized void clear(){
        mStartTime = 0;
        mCount = 0;
        mDuration = 0;
        mStatisticsHashMap.clear();
        QualityStatisticsFactory.getIns().clearHash();
    }

    private String getStatisticsSupplementFile(){
        return CoreApp.getInst().getCacheDir().getAbsolutePath() + File.separator + mFileName + ".sub";
    }

    /**
     * Path inside the app cache directory; with mFileName null, as after the public constructor,
     * string concatenation names the file "null".
     */
    public String getStatisticsFile()
    {
        return CoreApp.getInst().getCacheDir().getAbsolutePath() + File.separator + mFileName;
    }

    /**
     * Sends every database row, not only the latest flush; a non-null but empty result still sends
     * a request with an empty list.
     */
    public void reportLogs()
    {
        // Check-and-set under the lock lets only one upload run; the result callback, or a failed
        // load, clears the flag.
        synchronized (this)
        {
            if (mIsUploading)
            {
                return;
            }
            mIsUploading = true;
        }

        List<QualityDBObject> data = DBTableStatisticsQuality.getIns().loadAllData();
        // A null load sends nothing, so the flag is released here instead of in a callback.
        if(data != null){
            List<BaseQualityObject> list = new ArrayList<BaseQualityObject>();
            for(QualityDBObject qdbObj : data){
                BaseQualityObject obj = qdbObj.getQualityObjectFromQualityDBObject();
                if (obj != null)
                {
                    list.add(obj);
                }
            }
            new UploadQualityAPIRequest(OnUploadResult, list).send();
        }else{
            synchronized (this)
            {
                mIsUploading = false;
            }
        }

    }

    /**
     * MSG_CLEAR_HASH_MAP removes the cache file but keeps the database rows;
     * MSG_CLEAR_HASH_MAP_AND_DB deletes the rows but keeps the file. Both reset the counters
     * through clear().
     */
    @Override
    public void handlerTask(int taskHandlerID, int callerID, int objID, Object objData)
    {
        switch (taskHandlerID)
        {
            case MSG_CLEAR_HASH_MAP:
            {
                String logs = getStatisticsFile();
                File f = new File(logs);
                if (f.exists())
                {
                    f.delete();
                }
                clear();
                break;
            }
            case MSG_CLEAR_HASH_MAP_AND_DB:
                DBTableStatisticsQuality.getIns().deleteAll();
                clear();
                break;
            default:
                break;
        }

    }
}
