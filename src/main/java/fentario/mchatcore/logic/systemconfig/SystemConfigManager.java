/*
 * Holds the app's server-driven settings in memory, one object per setting kind, and keeps them in
 * step with a local database cache and the server. Init registers for login, disconnect and
 * network events and posts a background task that loads the anonymous cache and requests the
 * anonymous set; a later login event requests the full signed-in set. Each reply is written to the
 * anonymous or onymous table and then merged by updateCacheData, which applies an entry only when
 * its version is not older than the held one and then notifies SystemConfigNotification. A failed
 * request raises a retry flag that the next network-change event acts on when connected.
 * Per-version "new", "show" and "shown" flags are kept in SharedPreferences, and version-check
 * status can show an update dialog that may end the process.
 */
package fentario.mchatcore.logic.systemconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.anonymous.DBTableSystemConfigAnonymous;
import fentario.mchatcore.database.onymous.DBTableSystemConfigOnymous;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.domain.DomainManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.systemconfig.ConfigAbuseObject;
import fentario.mchatcore.model.systemconfig.ConfigBaseObject;
import fentario.mchatcore.model.systemconfig.ConfigCheckVersionObject;
import fentario.mchatcore.model.systemconfig.ConfigGeneralObject;
import fentario.mchatcore.model.systemconfig.ConfigHotEventsObject;
import fentario.mchatcore.model.systemconfig.ConfigInvitationObject;
import fentario.mchatcore.model.systemconfig.ConfigMemberShipObject;
import fentario.mchatcore.model.systemconfig.ConfigNearbyObject;
import fentario.mchatcore.model.systemconfig.ConfigNotificationObject;
import fentario.mchatcore.model.systemconfig.ConfigPublicGroupObject;
import fentario.mchatcore.model.systemconfig.ConfigRandomChatObject;
import fentario.mchatcore.model.systemconfig.ConfigStickerShopObject;
import fentario.mchatcore.model.systemconfig.ConfigTempPublicGroupObject;
import fentario.mchatcore.model.systemconfig.TSystemConfigSettingType;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.SystemInfoGetSystemConfig;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.util.TSLProxy;

import org.json.JSONObject;

/**
 * Process-wide singleton that is both an event observer, subscribing to the ids from
 * getEventArrayList, and the KTask handler for its own MSG_ codes.
 */
public class SystemConfigManager implements FentarioObserver, ITaskHandler {
  /**
   * Created lazily by getIns.
   */
  private static SystemConfigManager _ins = null;

  /**
   * Message codes run from 8 * 1024 = 8192 up to 8198. The two protected ones are posted to
   * callers' handlers by getSystemConfigFromServerAsync; the private ones arrive back at this
   * class's handlerTask.
   */
  protected static final int MSG_ON_GET_SYSTEM_CONFIG_SUCCESS = 8 * 1024;
  protected static final int MSG_ON_GET_SYSTEM_CONFIG_FAILURE = 8 * 1024 + 1;
  private static final int MSG_ON_INIT = 8 * 1024 + 2;
  private static final int MSG_ON_SUGGEST_UPDATE = 8 * 1024 + 3;
  private static final int MSG_ON_FORCE_UPDATE = 8 * 1024 + 4;
  private static final int MSG_ON_FORCE_CLOSE = 8 * 1024 + 5;
  private static final int MSG_ON_NETWORK_CHANGED = 8 * 1024 + 6;

  /**
   * Set from the Init argument on the background task. It is called from the cache path and from
   * the result of the startup request.
   */
  private OnAnonymousServerConfigsReadyListener mAnonymousConfigsReadyListener;
  /**
   * Flipped to true at most once, by the first non-empty anonymous cache load or the first
   * successful request from getSystemConfig. The readiness callback on those paths fires only
   * while it is still false.
   */
  private boolean mIsAnonymousSystemConfigReadied = false;
  /**
   * After construction these fields are reassigned only in clear(); updates call copyFrom on the
   * existing object instead. A reference obtained from a getter therefore stays the current object
   * until clear() swaps in new instances. The general object is never swapped.
   */
  private ConfigGeneralObject mConfigGeneralObject = new ConfigGeneralObject();
  private ConfigNotificationObject mConfigNotificationObject = new ConfigNotificationObject();
  private ConfigHotEventsObject mConfigHotEventsObject = new ConfigHotEventsObject();
  private ConfigStickerShopObject mConfigStickerShopObject = new ConfigStickerShopObject();
  private ConfigMemberShipObject mConfigMemberShipObject = new ConfigMemberShipObject();
  private ConfigInvitationObject mConfigInvitationObject = new ConfigInvitationObject();
  private ConfigAbuseObject mConfigAbuseObject = new ConfigAbuseObject();
  private ConfigCheckVersionObject mConfigCheckVersionObject = new ConfigCheckVersionObject();
  private ConfigNearbyObject mConfigNearbyObject = new ConfigNearbyObject();
  private ConfigTempPublicGroupObject mConfigTempPublicGroupObject = new ConfigTempPublicGroupObject();
  private ConfigPublicGroupObject mConfigPublicGroupObject = new ConfigPublicGroupObject();
  private ConfigRandomChatObject mConfigRandomChatObject = new ConfigRandomChatObject();

  /**
   * Set true when a request fails and false when one succeeds. It is read only on a network-change
   * event to decide whether to retry.
   */
  private boolean mIsNeedRefreshConfigImmediately = false;

  /**
   * Synchronized so that two threads making the first call still share a single instance.
   */
  public static synchronized SystemConfigManager getIns() {
    if (_ins == null) _ins = new SystemConfigManager();
    return _ins;
  }

  /**
   * Event registration happens on the calling thread. Loading and the first request run in the
   * MSG_ON_INIT branch of handlerTask on a background thread, with the listener as obj.
   */
  public void Init(OnAnonymousServerConfigsReadyListener listener) {
    AutoEventRegistration.registerEvent(this);
    new KTask(this, MSG_ON_INIT).PostToBG(listener);
  }

  /**
   * Loads the anonymous or signed-in table and merges its rows; listeners are notified only on the
   * anonymous path. When the table is empty, the held default objects are merged in instead. Each
   * default is compared with itself, so the >= version test passes. As a result, an empty
   * anonymous table still sends notifyConfigGeneralChanged with the current general object.
   */
  public void loadCachedData(boolean isAnonymous) {
    if (isAnonymous) {
      ArrayList<ConfigBaseObject> systemConfigList = DBTableSystemConfigAnonymous.getIns().loadAllData();
      if (systemConfigList.size() > 0) {
        updateCacheData(systemConfigList, true, true);

        // Readiness is signalled here only when the anonymous cache actually had rows; an empty
        // cache waits for the server request.
        if (!mIsAnonymousSystemConfigReadied) {
          mIsAnonymousSystemConfigReadied = true;
          if (mAnonymousConfigsReadyListener != null) {
            mAnonymousConfigsReadyListener.onAnonymousServerConfigsReady();
          }
        }
      } else {
        systemConfigList.add(mConfigGeneralObject);
        updateCacheData(systemConfigList, true, true);
      }
    } else {
      // The signed-in path passes isNotify false, so cached values update the held objects
      // silently.
      ArrayList<ConfigBaseObject> systemConfigList = DBTableSystemConfigOnymous.getIns().loadAllData();
      if (systemConfigList.size() > 0) {
        updateCacheData(systemConfigList, false, false);
      } else {
        systemConfigList.add(mConfigNotificationObject);
        systemConfigList.add(mConfigHotEventsObject);
        systemConfigList.add(mConfigStickerShopObject);
        systemConfigList.add(mConfigMemberShipObject);

        systemConfigList.add(mConfigGeneralObject);
        systemConfigList.add(mConfigInvitationObject);
        systemConfigList.add(mConfigAbuseObject);
        systemConfigList.add(mConfigCheckVersionObject);
        systemConfigList.add(mConfigNearbyObject);
        systemConfigList.add(mConfigTempPublicGroupObject);
        systemConfigList.add(mConfigPublicGroupObject);
        systemConfigList.add(mConfigRandomChatObject);
        updateCacheData(systemConfigList, false, false);
      }
    }
  }

  /**
   * These three ids are the events that AutoEventRegistration.registerEvent(this) in Init
   * subscribes this object to.
   */
  @Override
  public ArrayList<Integer> getEventArrayList() {
    ArrayList<Integer> result = new ArrayList<>();
    result.add(EventType.ID_ON_LOGIN_SUCCESS);
    result.add(EventType.ID_ON_DISCONNECT);
    result.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
    return result;
  }

  @Override
  public void onNotify(Object sender, int msgType, Object... params) {
    switch (msgType) {
      case EventType.ID_ON_LOGIN_SUCCESS:
        getSystemConfig(false);
        break;
      case EventType.ID_ON_DISCONNECT:
        int logoutType = (Integer) params[0];
        boolean shouldClear = ((logoutType & 4) == 4 || (logoutType & 2) == 2);
        if (shouldClear) clear();
        break;
      case EventType.ID_ON_NETWORK_STATE_CHANGE:
        if (params[0] != null) {
          new KTask(this, MSG_ON_NETWORK_CHANGED).PostToBG(params[0]);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Replaces every signed-in object with a fresh default instance. The general object, the only
   * one the anonymous path uses, is kept. Callers holding references from earlier getter calls
   * keep the old objects.
   */
  private void clear() {
    mConfigNotificationObject = new ConfigNotificationObject();
    mConfigHotEventsObject = new ConfigHotEventsObject();
    mConfigStickerShopObject = new ConfigStickerShopObject();
    mConfigMemberShipObject = new ConfigMemberShipObject();
    mConfigInvitationObject = new ConfigInvitationObject();
    mConfigAbuseObject = new ConfigAbuseObject();
    mConfigCheckVersionObject = new ConfigCheckVersionObject();
    mConfigNearbyObject = new ConfigNearbyObject();
    mConfigTempPublicGroupObject = new ConfigTempPublicGroupObject();
    mConfigPublicGroupObject = new ConfigPublicGroupObject();
    mConfigRandomChatObject = new ConfigRandomChatObject();
  }

  /**
   * Requests with isForce false and replies posted to the UI thread. Success signals readiness at
   * most once. Failure calls onAnonymousServerConfigsReady every time without setting the flag, so
   * a later success can call the listener again.
   */
  private void getSystemConfig(boolean isAnonymous) {
    getSystemConfigFromServerAsync(new ITaskHandler() {
      @Override
      public void handlerTask(int messageType, int arg1, int arg2, Object obj) {
        switch (messageType) {
          case MSG_ON_GET_SYSTEM_CONFIG_SUCCESS:
            if (!mIsAnonymousSystemConfigReadied) {
              mIsAnonymousSystemConfigReadied = true;
              if (mAnonymousConfigsReadyListener != null) {
                mAnonymousConfigsReadyListener.onAnonymousServerConfigsReady();
              }
            }
            break;
          case MSG_ON_GET_SYSTEM_CONFIG_FAILURE:
            if (mAnonymousConfigsReadyListener != null) {
              mAnonymousConfigsReadyListener.onAnonymousServerConfigsReady();
            }
            break;
        }
      }
    }, isAnonymous, false, true);
  }

  /**
   * Merge rule for every kind: an incoming object is applied only if its version is greater than
   * or equal to the held one. For example, with held version 3, incoming 3 or 4 is applied (and
   * notified when isNotify), while incoming 2 is skipped. On the anonymous path, only EGeneral
   * entries are handled and all others are ignored.
   */
  private void updateCacheData(ArrayList<ConfigBaseObject> systemConfigList, boolean isAnonymous, boolean isNotify) {
    if (isAnonymous) {
      for (ConfigBaseObject configBaseObject : systemConfigList) {
        switch (configBaseObject.getSystemConfigSettingType()) {
          case EGeneral:
            if (configBaseObject.getVersion() >= mConfigGeneralObject.getVersion()) {
              mConfigGeneralObject.copyFrom((ConfigGeneralObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigGeneralChanged(mConfigGeneralObject);
              }
            }
            break;
        }
      }
    } else {
      for (ConfigBaseObject configBaseObject : systemConfigList) {
        // dispatch on the ordinal of the TSystemConfigSettingType
        switch (configBaseObject.getSystemConfigSettingType().ordinal()) {
          // Ordinal 5 is deliberately passed over, like the default branch. Ordinal 0 and any
          // ordinal above 12 also fall to default and are dropped. For each handled ordinal, the
          // cast requires the object to be that case's subclass.
          case 5:
            break;
          case 1:
            if (configBaseObject.getVersion() >= mConfigHotEventsObject.getVersion()) {
              mConfigHotEventsObject.copyFrom((ConfigHotEventsObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigHotEventsChanged(mConfigHotEventsObject);
              }
            }
            break;
          case 3:
            if (configBaseObject.getVersion() >= mConfigNotificationObject.getVersion()) {
              mConfigNotificationObject.copyFrom((ConfigNotificationObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigNotificationChanged(mConfigNotificationObject);
              }
            }
            break;
          case 2:
            if (configBaseObject.getVersion() >= mConfigStickerShopObject.getVersion()) {
              mConfigStickerShopObject.copyFrom((ConfigStickerShopObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigStickerShopChanged(mConfigStickerShopObject);
              }
            }
            break;
          case 7:
            if (configBaseObject.getVersion() >= mConfigAbuseObject.getVersion()) {
              mConfigAbuseObject.copyFrom((ConfigAbuseObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigAbuseChanged(mConfigAbuseObject);
              }
            }
            break;
          case 8:
            if (configBaseObject.getVersion() >= mConfigCheckVersionObject.getVersion()) {
              mConfigCheckVersionObject.copyFrom((ConfigCheckVersionObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigOnUpdateVersion(mConfigCheckVersionObject);
              }
            }
            break;
          case 6:
            if (configBaseObject.getVersion() >= mConfigInvitationObject.getVersion()) {
              mConfigInvitationObject.copyFrom((ConfigInvitationObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigInvitationChanged(mConfigInvitationObject);
              }
            }
            break;
          case 4:
            if (configBaseObject.getVersion() >= mConfigMemberShipObject.getVersion()) {
              mConfigMemberShipObject.copyFrom((ConfigMemberShipObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigMemberShipChanged(mConfigMemberShipObject);
              }
            }
            break;
          case 9:
            if (configBaseObject.getVersion() >= mConfigNearbyObject.getVersion()) {
              mConfigNearbyObject.copyFrom((ConfigNearbyObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigNearbyChanged(mConfigNearbyObject);
              }
            }
            break;
          case 10:
            if (configBaseObject.getVersion() >= mConfigTempPublicGroupObject.getVersion()) {
              mConfigTempPublicGroupObject.copyFrom((ConfigTempPublicGroupObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance()
                    .notifyConfigTempPublicGroupChanged(mConfigTempPublicGroupObject);
              }
            }
            break;
          case 11:
            if (configBaseObject.getVersion() >= mConfigPublicGroupObject.getVersion()) {
              mConfigPublicGroupObject.copyFrom((ConfigPublicGroupObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigPublicGroupChanged(mConfigPublicGroupObject);
              }
            }
            break;
          case 12:
            if (configBaseObject.getVersion() >= mConfigRandomChatObject.getVersion()) {
              mConfigRandomChatObject.copyFrom((ConfigRandomChatObject) configBaseObject);
              if (isNotify) {
                SystemConfigNotification.getInstance().notifyConfigRandomChatChanged(mConfigRandomChatObject);
              }
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Builds the request from the held objects themselves, stamping isForce as 1 or 0 on each before
   * sending. The stamp changes state that the getters also expose. The anonymous request carries
   * only the general object. The signed-in request carries the other eleven objects, not the
   * general one. isToUI chooses whether the caller's handler runs on the UI or background thread.
   */
  public void getSystemConfigFromServerAsync(final ITaskHandler handler, final boolean isAnonymous,
      boolean isForce, final boolean isToUI) {
    ArrayList<ConfigBaseObject> configList = new ArrayList<>();
    if (isAnonymous) {
      mConfigGeneralObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigGeneralObject);
    } else {
      mConfigNotificationObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigNotificationObject);
      mConfigHotEventsObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigHotEventsObject);
      mConfigStickerShopObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigStickerShopObject);
      mConfigMemberShipObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigMemberShipObject);
      mConfigInvitationObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigInvitationObject);
      mConfigAbuseObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigAbuseObject);
      mConfigCheckVersionObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigCheckVersionObject);
      mConfigNearbyObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigNearbyObject);
      mConfigPublicGroupObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigPublicGroupObject);
      mConfigRandomChatObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigRandomChatObject);
      mConfigTempPublicGroupObject.setIsForce(isForce ? 1 : 0);
      configList.add(mConfigTempPublicGroupObject);
    }

    (new SystemInfoGetSystemConfig(new IRequestHandler() {
      @Override
      public void onSucceeded(int what, int arg1, Object object, AARequestWrapper wrapper) {
        // On success the retry flag is cleared, the returned list is persisted to the table that
        // matches isAnonymous, and only then merged with notifications. Every returned entry is
        // therefore stored, even ones the version check later skips. The caller's handler receives
        // the same list as obj.
        mIsNeedRefreshConfigImmediately = false;
        @SuppressWarnings("unchecked")
        ArrayList<ConfigBaseObject> out = (ArrayList<ConfigBaseObject>) object;
        if (isAnonymous) {
          DBTableSystemConfigAnonymous.getIns().addOrUpdate(out);
        } else {
          DBTableSystemConfigOnymous.getIns().addOrUpdate(out);
        }
        updateCacheData(out, isAnonymous, true);
        if (handler != null)
          if (isToUI)
            new KTask(handler, MSG_ON_GET_SYSTEM_CONFIG_SUCCESS).PostToUI(out);
          else
            new KTask(handler, MSG_ON_GET_SYSTEM_CONFIG_SUCCESS).PostToBG(out);
      }

      @Override
      public void onFailed(int what, int arg1, int arg2, AARequestWrapper wrapper) {
        // On failure the retry flag is raised so that the next connected network-change event
        // requests again. The caller's handler gets null as obj.
        mIsNeedRefreshConfigImmediately = true;
        if (handler != null)
          if (isToUI)
            new KTask(handler, MSG_ON_GET_SYSTEM_CONFIG_FAILURE).PostToUI(null);
          else
            new KTask(handler, MSG_ON_GET_SYSTEM_CONFIG_FAILURE).PostToBG(null);
      }
    }, configList, isAnonymous)).send();
  }

  /**
   * The getters return the live held objects, not snapshots. Their contents change in place
   * whenever a newer version is merged.
   */
  public ConfigNotificationObject getConfigNotificationObject() {
    return mConfigNotificationObject;
  }

  public ConfigHotEventsObject getConfigHotEventsObject() {
    return mConfigHotEventsObject;
  }

  public ConfigStickerShopObject getConfigStickerShopObject() {
    return mConfigStickerShopObject;
  }

  public ConfigMemberShipObject getConfigMemberShipObject() {
    return mConfigMemberShipObject;
  }

  public ConfigGeneralObject getConfigGeneralObject() {
    return mConfigGeneralObject;
  }

  public ConfigInvitationObject getConfigInvitationObject() {
    return mConfigInvitationObject;
  }

  public ConfigAbuseObject getConfigAbuseObject() {
    return mConfigAbuseObject;
  }

  private ConfigCheckVersionObject getConfigCheckVersionObject() {
    return mConfigCheckVersionObject;
  }

  public ConfigNearbyObject getConfigNearbyObject() {
    return mConfigNearbyObject;
  }

  private ConfigTempPublicGroupObject getConfigTempPublicGroupObject() {
    return mConfigTempPublicGroupObject;
  }

  public ConfigPublicGroupObject getConfigPublicGroupObject() {
    return mConfigPublicGroupObject;
  }

  public ConfigRandomChatObject getConfigRandomChatObject() {
    return mConfigRandomChatObject;
  }

  /**
   * Each set/get pair below passes the object's current version to SharedPreferencesFactory
   * together with the value. The getter's default comes from the server-supplied field, so the
   * stored choice is looked up alongside that version.
   */
  private void setConfigTempPublicGroupObjectNoNew() {
    SharedPreferencesFactory
        .setSystemConfigTempPublicGroupIsShowNew(CoreApp.getInst(), mConfigTempPublicGroupObject.getVersion(), false);
  }

  private boolean getConfigTempPublicGroupObjectIsShowNew() {
    return SharedPreferencesFactory
        .getSystemConfigTempPublicGroupIsShowNew(CoreApp.getInst(), mConfigTempPublicGroupObject.getVersion(),
            mConfigTempPublicGroupObject.getNew() == 1);
  }

  public void setConfigPublicGroupObjectNoNew() {
    SharedPreferencesFactory
        .setSystemConfigPublicGroupIsShowNew(CoreApp.getInst(), mConfigPublicGroupObject.getVersion(), false);
  }

  public boolean getConfigPublicGroupObjectIsShowNew() {
    return SharedPreferencesFactory
        .getSystemConfigPublicGroupIsShowNew(CoreApp.getInst(), mConfigPublicGroupObject.getVersion(),
            mConfigPublicGroupObject.getNew() == 1);
  }

  public void setConfigRandomChatObjectNoNew() {
    SharedPreferencesFactory
        .setSystemConfigRandomChatIsShowNew(CoreApp.getInst(), mConfigRandomChatObject.getVersion(), false);
  }

  /**
   * Random chat reads its server default from getIsNew, whereas the other "new" getters use
   * getNew.
   */
  public boolean getConfigRandomChatObjectIsShowNew() {
    return SharedPreferencesFactory
        .getSystemConfigRandomChatIsShowNew(CoreApp.getInst(), mConfigRandomChatObject.getVersion(),
            mConfigRandomChatObject.getIsNew() == 1);
  }

  public void setConfigHotEventsObjectNoNew() {
    SharedPreferencesFactory
        .setSystemConfigHotEventIsShowNew(CoreApp.getInst(), mConfigHotEventsObject.getVersion(), false);
  }

  public boolean getConfigHotEventsObjectIsShowNew() {
    return SharedPreferencesFactory
        .getSystemConfigHotEventIsShowNew(CoreApp.getInst(), mConfigHotEventsObject.getVersion(),
            mConfigHotEventsObject.getNew() == 1);
  }

  /**
   * After storing the choice, listeners are notified with the unchanged notification object so
   * they can re-read getConfigNotificationObjectIsShow.
   */
  public void setConfigNotificationObjectNoShow() {
    SharedPreferencesFactory
        .setSystemConfigNotificationIsShow(CoreApp.getInst(), mConfigNotificationObject.getVersion(), false);
    SystemConfigNotification.getInstance().notifyConfigNotificationChanged(mConfigNotificationObject);
  }

  public boolean getConfigNotificationObjectIsShow() {
    return SharedPreferencesFactory
        .getSystemConfigNotificationIsShow(CoreApp.getInst(), mConfigNotificationObject.getVersion(),
            mConfigNotificationObject.getShow() == 1);
  }

  public void setConfigStickerShopObjectNoRightSideShow() {
    SharedPreferencesFactory
        .setSystemConfigStickerShopIsRightSideShow(CoreApp.getInst(), mConfigStickerShopObject.getVersion(),
            false);
  }

  public boolean getConfigStickerShopObjectIsShowRightSide() {
    return SharedPreferencesFactory
        .getSystemConfigStickerShopIsRightSideShow(CoreApp.getInst(), mConfigStickerShopObject.getVersion(),
            mConfigStickerShopObject.getIsRightSideShow() == 1);
  }

  private void setConfigCheckVersionObjectHasShown() {
    SharedPreferencesFactory
        .setSystemConfigCheckVersionIsShown(CoreApp.getInst(), mConfigCheckVersionObject.getVersion(), true);
  }

  /**
   * Opposite polarity to the other flags: the default is false, and the setter stores true once
   * the version prompt has been shown.
   */
  private boolean getConfigCheckVersionObjectIsShown() {
    return SharedPreferencesFactory
        .getSystemConfigCheckVersionIsShown(CoreApp.getInst(), mConfigCheckVersionObject.getVersion(),
            false);
  }

  public void setConfigMemberShipObjectNoNew() {
    SharedPreferencesFactory
        .setSystemConfigMemberShipIsShowNew(CoreApp.getInst(), mConfigMemberShipObject.getVersion(), false);
  }

  /**
   * When the server's new field is not 1, this returns false without reading preferences.
   * Otherwise it returns the stored value, which defaults to true.
   */
  public boolean getConfigMemberShipObjectIsHasNew() {
    return mConfigMemberShipObject.getNew() == 1 ? SharedPreferencesFactory
        .getSystemConfigMemberShipIsShowNew(CoreApp.getInst(), mConfigMemberShipObject.getVersion(), true) : false;
  }


  /**
   * Parses the hot-events JSON on a background thread while holding the current hot-events
   * object's monitor. A null parse result changes nothing. Unlike updateCacheData, there is no
   * version check: a parsed object always overwrites the held one and is persisted to the
   * signed-in table. Listeners receive the parsed temporary object rather than the held one.
   */
  public void updateHotEventsJsonData(final JSONObject extraJsonObj) {
    new KTask(new ITaskHandler() {
      @Override
      public void handlerTask(int messageType, int arg1, int arg2, Object obj) {
        synchronized (mConfigHotEventsObject) {
          ConfigHotEventsObject tempConfigNibBayObject = (ConfigHotEventsObject) ConfigBaseObject
              .parseJSONObject(TSystemConfigSettingType.EHotEvent, extraJsonObj);
          if (tempConfigNibBayObject != null) {
            mConfigHotEventsObject.copyFrom(tempConfigNibBayObject);
            DBTableSystemConfigOnymous.getIns().addOrUpdate(mConfigHotEventsObject);
            SystemConfigNotification.getInstance().notifyConfigHotEventsChanged(tempConfigNibBayObject);
          }
        }
      }
    }, 0).PostToBG(null);
  }

  /**
   * Only statuses 1 and 2 show a dialog; any other status does nothing. The dialog is given the
   * update URL, and handlerTask treats obj as that URL string for the update codes. The
   * suggested-update negative button carries code 0, which matches no case in handlerTask. The
   * forced-update negative button carries MSG_ON_FORCE_CLOSE.
   */
  public synchronized void checkIfShowUpdateVersionDialog(Activity activity) {
    switch (mConfigCheckVersionObject.getStatus()) {
      case 1:
        // suggested update
        new ConfirmDialog(this, MSG_ON_SUGGEST_UPDATE, 0, 0, 0, mConfigCheckVersionObject.getUrl())
            .Show(activity,
                String.format(TSLProxy.trans("New version %s is available."), mConfigCheckVersionObject.getLatestVersion()),
                mConfigCheckVersionObject.getDescription(),
                TSLProxy.trans("Update Now"), TSLProxy.trans("Later"), null, false);
        break;
      case 2:
        // forced update
        new ConfirmDialog(this, MSG_ON_FORCE_UPDATE, MSG_ON_FORCE_CLOSE, 0, 0, mConfigCheckVersionObject.getUrl())
            .Show(activity,
                String.format(TSLProxy.trans("New version %s is available."), mConfigCheckVersionObject.getLatestVersion()),
                mConfigCheckVersionObject.getDescription(),
                TSLProxy.trans("Update Now"), TSLProxy.trans("Exit"), null, false);
        break;
    }
  }

  @Override
  public void handlerTask(int messageType, int arg1, int arg2, Object obj) {
    switch (messageType) {
      case MSG_ON_INIT:
        OnAnonymousServerConfigsReadyListener l = (OnAnonymousServerConfigsReadyListener) obj;
        if (l != null) this.mAnonymousConfigsReadyListener = l;

        mAnonymousConfigsReadyListener.beforeSystemReady();

        DomainManager.getIns().init();
        loadCachedData(true);
        getSystemConfig(true);
        break;
      case MSG_ON_SUGGEST_UPDATE:
        CoreApp.getInst().OpenBrowser((String) obj);
        break;
      case MSG_ON_FORCE_UPDATE:
        // Forced update logs the confirmation, sends the user to the home screen, opens the update
        // URL in a browser and then kills the process. The browser launch is requested before the
        // kill.
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SYS_UPGRADE_CONFIRM));
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        CoreApp.getInst().startActivity(homeIntent);

        CoreApp.getInst().OpenBrowser((String) obj);
        Process.killProcess(Process.myPid());
        break;
      case MSG_ON_FORCE_CLOSE:
        // Declining a forced update logs the cancel, goes home and kills the process without
        // opening any URL.
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SYS_UPGRADE_CANCEL));
        Intent homeIntent1 = new Intent(Intent.ACTION_MAIN);
        homeIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent1.addCategory(Intent.CATEGORY_HOME);
        CoreApp.getInst().startActivity(homeIntent1);

        Process.killProcess(Process.myPid());
        break;
      case MSG_ON_NETWORK_CHANGED:
        // Retries only if the device is connected and the last request failed. A user id of zero
        // or below selects the anonymous set. The handler is empty, so only the persistence and
        // notification side effects of the request matter. The branch then falls through to
        // default, which does nothing.
        if (NetworkStateManager.isConnected() && mIsNeedRefreshConfigImmediately) {
          // update ui directly
          getSystemConfigFromServerAsync(new ITaskHandler() {
            @Override
            public void handlerTask(int messageType, int arg1, int arg2, Object obj) {
            }
          }, Configs.GetUserId() <= 0, false, true);
        }
      default:
        break;
    }
  }

  /**
   * beforeSystemReady is called on the background init task. onAnonymousServerConfigsReady can
   * arrive on that background thread from the cache path, or on the UI thread from the startup
   * request's result.
   */
  public interface OnAnonymousServerConfigsReadyListener {
    void onAnonymousServerConfigsReady();

    void beforeSystemReady();
  }
}
