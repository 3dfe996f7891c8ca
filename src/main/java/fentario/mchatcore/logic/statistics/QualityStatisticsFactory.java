/*
 * Tracks in-progress quality measurements by mark string and hands finished ones to a single
 * QualityStatistics instance. startAQualityObject samples users by user ID modulo a configured
 * operator, creates an object for the requested type and posts its registration to a background
 * task; endAQualityObject and extraEndAQualityObject post completion tasks. handlerTask runs those
 * tasks and stamps each finished object with the network type and signal level that onNotify keeps
 * current from network events. init must run before any start or end call, since it creates the
 * map and the statistics instance.
 */
package fentario.mchatcore.logic.statistics;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateObject;
import fentario.mchatcore.logic.network.TMoGSMSignalStrength;
import fentario.mchatcore.logic.network.TMoWifiSignalLevel;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.HoteventQualityObject;
import fentario.mchatcore.model.statistics.HttpApiQualityObject;
import fentario.mchatcore.model.statistics.MsgQualityObject;
import fentario.mchatcore.model.statistics.RegSmsQualityObject;
import fentario.mchatcore.model.statistics.SocketConnectQualityObject;
import fentario.mchatcore.model.statistics.StickerDownLoadQualityObject;
import fentario.mchatcore.model.statistics.StoryImageLoadQualityObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class QualityStatisticsFactory implements ITaskHandler, FentarioObserver
{
    /**
     * Type codes passed to startAQualityObject; QualityStatistics derives the same codes back from
     * action IDs when it writes rows.
     */
    public static final int QUALITY_TYPE_MSG = 1;
    public static final int QUALITY_TYPE_STORY_IMAGE = 2;
    public static final int QUALITY_TYPE_HOT_EVENT = 3;
    public static final int QUALITY_TYPE_REG_SMS = 4;
    public static final int QUALITY_TYPE_HTTP_API = 5;
    public static final int QUALITY_TYPE_SOCKET_CONNECT = 6;
    public static final int QUALITY_TYPE_STICKER_DOWNLOAD = 7;

    /**
     * Created by getIns together with the shared Random, so GetAutoSeftMarking needs getIns to
     * have run first.
     */
    private static QualityStatisticsFactory _ins;
    private static Random gRandomObj;
    /**
     * Open objects keyed by mark string; guarded by this object's monitor and null until init.
     */
    private HashMap<String, BaseQualityObject> mMarkToQuality;
    private QualityStatistics mStatistics;

    /**
     * Background task IDs dispatched by handlerTask.
     */
    private static final int MSG_ADD_QUALITY = 8212;
    private static final int MSG_START_PHONE_LISTEN = 8213;
    private static final int MSG_ADD_EXTRA_QUALITY = 8214;
    private static final int MSG_NEW_QUALITY = 8215;

    /**
     * 1 for Wi-Fi, 2 for mobile or WiMAX, 3 for the listed 2G mobile subtypes; zero until the
     * first network-state event.
     */
    private int mSignalType;
    private TMoWifiSignalLevel mMoWifiSignalLevel = TMoWifiSignalLevel.EMoWifiSignalLevel_0;
    private TMoGSMSignalStrength mMoGSMSignalStrength = TMoGSMSignalStrength.EMoGSMSignalStrength_0;

    public static synchronized QualityStatisticsFactory getIns()
    {
        if (_ins == null)
        {
            _ins = new QualityStatisticsFactory();
            gRandomObj = new Random();
        }

        return _ins;
    }

    /**
     * Called from QualityStatistics.clear(); the null check covers calls made before init.
     */
    public synchronized void clearHash(){
        if(mMarkToQuality != null)
            mMarkToQuality.clear();
    }

    public void init()
    {
        mMarkToQuality = new HashMap<String, BaseQualityObject>();
        mStatistics = new QualityStatistics();
        AutoEventRegistration.registerEvent(this);
    }

    private void destroy()
    {
        AutoEventRegistration.unregisterEvent(this);
    }

    /**
     * A null or empty mark returns null without touching the map.
     */
    public synchronized BaseQualityObject getQualityObject(String markString)
    {
        return Util.isNullOrEmpty(markString) ? null : mMarkToQuality.get(markString);
    }

    /**
     * Packs the current time into the upper bits and 16 random bits into the lower ones. The mask
     * stops a negative short from sign-extending over the time bits: time 5 and random -1 give (5
     * << 16) | 0xFFFF = 393215.
     */
    public static long GetAutoSeftMarking()
    {
        long curTime = System.currentTimeMillis();
        short theRandNum = (short) gRandomObj.nextInt();
        return (curTime << 16) | (theRandNum & 0xFFFF);
    }

    /**
     * A missing or empty configured set admits no one, so sampling is off unless the set lists
     * some remainder.
     */
    private static boolean isInModuloResultSets(int res)
    {
        if (SystemConfigManager.getIns().getConfigGeneralObject().getModuloResultSets() == null || SystemConfigManager.getIns().getConfigGeneralObject().getModuloResultSets().isEmpty())
            return false;
        if (SystemConfigManager.getIns().getConfigGeneralObject().getModuloResultSets().contains(res))
            return true;
        else
            return false;
    }

    public BaseQualityObject startAQualityObject(String markString, int qualityType) {

        // Java's % keeps the dividend's sign, so a negative user ID gives a negative remainder
        // such as -7 % 5 = -2, and a zero operator throws ArithmeticException.
        boolean isModuloResult = isInModuloResultSets(Configs.GetUserId() % SystemConfigManager.getIns().getConfigGeneralObject().getModuloOperator());
        if(!isModuloResult)return null;

        if (Util.isNullOrEmpty(markString)) return null;
        BaseQualityObject resultObj = null;

        // An unknown type code leaves resultObj null, so nothing is registered and null is
        // returned.
        switch (qualityType) {
            case QUALITY_TYPE_MSG:
                resultObj = new MsgQualityObject();
                break;
            case QUALITY_TYPE_STORY_IMAGE:
                resultObj = new StoryImageLoadQualityObject();
                break;
            case QUALITY_TYPE_HOT_EVENT:
                resultObj = new HoteventQualityObject();
                break;
            case QUALITY_TYPE_REG_SMS:
                resultObj = new RegSmsQualityObject();
                break;
            case QUALITY_TYPE_HTTP_API:
                resultObj = new HttpApiQualityObject();
                break;
            case QUALITY_TYPE_SOCKET_CONNECT:
                resultObj = new SocketConnectQualityObject();
                break;
            case QUALITY_TYPE_STICKER_DOWNLOAD:
                resultObj = new StickerDownLoadQualityObject();
                break;
        }

        // The caller gets the object at once, but it can only be found by mark string after the
        // background task has put it in the map.
        if(resultObj != null){
            new KTask(this, MSG_NEW_QUALITY).PostToBG(new Object[]{markString, resultObj});
        }

        return resultObj;
    }

    /**
     * Posts completion only for a mark that is already registered; an unknown mark, or one ended
     * before its registration task ran, is ignored without notice.
     */
    public synchronized void endAQualityObject(String markString, boolean isSuccess)
    {
        BaseQualityObject resultObj = mMarkToQuality.get(markString);
        if (resultObj != null) {
            new KTask(this, MSG_ADD_QUALITY).PostToBG(new Object[]{markString, isSuccess});
        }
    }

    /*** Ends an object that is not tracked by its mark string */
    public void extraEndAQualityObject(BaseQualityObject inObj, boolean isSuccess){
        if(inObj != null){
            new KTask(this, MSG_ADD_EXTRA_QUALITY).PostToBG(new Object[]{inObj, isSuccess});
        }
    }

    /**
     * Other network types leave mSignalType unchanged; mobile starts at 2 and drops to 3 only for
     * the subtypes listed.
     */
    private void updateSignalType(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {      //TYPE_WIFI
            mSignalType = 1;
        }else if (type == ConnectivityManager.TYPE_MOBILE) {      //TYPE_MOBILE
            mSignalType = 2;
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN	:   //网络类型为iDen
                case TelephonyManager.NETWORK_TYPE_GPRS:      //网络类型为2G
                case TelephonyManager.NETWORK_TYPE_EDGE :
                    mSignalType = 3;
                    break;
                default:
            }
        }else if (type == ConnectivityManager.TYPE_WIMAX) {      //TYPE_WIMAX
            mSignalType = 2;
        }
    }

    int mSingalValue;
    @Override
    public void handlerTask(int taskHandlerID, int callerID,
                            int objID, Object objData)
    {
        switch (taskHandlerID)
        {
            // The lookup and the removal each take the monitor, but ending the object and passing
            // it to QualityStatistics run outside it, so this lock is not held while
            // QualityStatistics takes its own.
            case MSG_ADD_QUALITY:
                Object[] objArray = (Object[]) objData;
                String markString = (String)objArray[0];
                boolean isSucceed = (Boolean)objArray[1];

                BaseQualityObject resultObj;
                synchronized (this)
                {
                    resultObj = mMarkToQuality.get(markString);
                }
                if (resultObj != null)
                {
                    // Only Wi-Fi uses the Wi-Fi level; mobile, WiMAX and unset types all use the
                    // cellular strength.
                    mSingalValue = (mSignalType == 1) ? mMoWifiSignalLevel.getIntValue(): mMoGSMSignalStrength.getIntValue();
                    resultObj.setSignalStatus(mSignalType, mSingalValue);
                    String outMarkString = resultObj.endObjectAndGetMarkString(isSucceed);
                    // Stored under the mark string the object returns after ending; an empty
                    // result skips recording.
                    if(!Util.isNullOrEmpty(outMarkString) && resultObj != null)
                        mStatistics.addBaseQualityObject(outMarkString, resultObj);

                    synchronized (this)
                    {
                        // Removed by the original mark even when nothing was recorded, so a second
                        // end of the same mark finds nothing.
                        mMarkToQuality.remove(markString);
                    }
                }
                break;
            case MSG_NEW_QUALITY:

                objArray = (Object[]) objData;
                markString = (String)objArray[0];
                resultObj = (BaseQualityObject)objArray[1];

                if(!Util.isNullOrEmpty(markString) && resultObj != null)
                {
                    synchronized (this)
                    {
                        // A repeated mark overwrites the earlier open object, which can then no
                        // longer be ended through the map.
                        mMarkToQuality.put(markString, resultObj);
                    }
                }
                break;
            case MSG_ADD_EXTRA_QUALITY:

                objArray = (Object[]) objData;
                resultObj = (BaseQualityObject)objArray[0];
                isSucceed = (Boolean)objArray[1];

                if(resultObj != null){
                    mSingalValue = (mSignalType == 1) ? mMoWifiSignalLevel.getIntValue(): mMoGSMSignalStrength.getIntValue();
                    resultObj.setSignalStatus(mSignalType, mSingalValue);
                    String outMarkString = resultObj.endObjectAndGetMarkString(isSucceed);
                    if(!Util.isNullOrEmpty(outMarkString) && resultObj != null)
                        mStatistics.addBaseQualityObject(outMarkString, resultObj);
                }
                break;
            default:
        }
    }

    // observer-code
    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        // Subscribes to network state and both signal-level events, so each finished object
        // carries the current conditions.
        ArrayList<Integer> eventList = new ArrayList<Integer>();
        eventList.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
        eventList.add(EventType.ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE);
        eventList.add(EventType.ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE);
        return eventList;
    }

    @Override
    public void onNotify(Object sender, int eventID, Object... params)
    {
        switch (eventID)
        {
            case EventType.ID_ON_NETWORK_STATE_CHANGE:
                // Each event is expected to carry a NetworkStateObject as its first parameter;
                // only a null params array is skipped.
                if (params != null)
                {
                    NetworkStateObject obj = (NetworkStateObject) params[0];
                    updateSignalType(obj.getNetworkType(), obj.getNetworkSubtype());
                }
                break;
            case EventType.ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE:
                if (params != null)
                {
                    NetworkStateObject obj = (NetworkStateObject) params[0];
                    mMoWifiSignalLevel = obj.getMoWifiSignalLevel();
                }
                break;
            case EventType.ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE:
                if (params != null)
                {
                    NetworkStateObject obj = (NetworkStateObject) params[0];
                    mMoGSMSignalStrength = obj.getMoGSMSignalStrength();
                }
                break;
            default:
                MoLog.i("QualityStatisticFactory", "unknown event");
                break;
        }
    }


}
