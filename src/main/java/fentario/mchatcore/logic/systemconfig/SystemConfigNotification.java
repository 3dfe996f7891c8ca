/*
 * Acts as the single broadcast point for system configuration changes. Each notify method wraps
 * the changed config object in a one-element array and passes it to the inherited notify of
 * FentarioObservable, along with that section's event code. Observers tell sections apart by the
 * code alone, so the extras they receive hold exactly one config object whose type matches the
 * code.
 */
package fentario.mchatcore.logic.systemconfig;

import fentario.mchatcore.model.systemconfig.ConfigAbuseObject;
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
import fentario.mchatcore.observer.FentarioObservable;

public class SystemConfigNotification extends FentarioObservable {
	
	/**
	 * Lazily created shared instance; getInstance is synchronized so concurrent first calls cannot
	 * create two instances.
	 */
	private static SystemConfigNotification _instance = null;
	public synchronized static SystemConfigNotification getInstance(){
		if(_instance == null){
			_instance = new SystemConfigNotification();
		}
		return _instance;
	}
	
	/**
	 * Event codes delivered to observers. The values are not contiguous (34 to 41, then 58 to 61),
	 * so they must not be treated as a range. New codes must stay distinct from other codes
	 * observers may receive, such as the 53 used for token updates.
	 */
	public static final int NTF_CONFIG_UPDATE_VERSION = 34;
	public static final int NTF_CONFIG_ABUSE_CHANGE = 35;
	public static final int NTF_CONFIG_INVITATION_CHANGE = 36;
	public static final int NTF_CONFIG_MEMBERSHIP_CHANGE = 37;
	public static final int NTF_CONFIG_NEARBY_CHANGE = 38;
	public static final int NTF_CONFIG_TEMP_PUBLIC_GROUP_CHANGE = 39;
	public static final int NTF_CONFIG_PUBLIC_GROUP_CHANGE = 40;
	public static final int NTF_CONFIG_RANDOMCHAT_CHANGE = 41;
	public static final int NTF_CONFIG_HOT_EVENTS_CHANGE = 58;
	public static final int NTF_CONFIG_NOTIFICATION_CHANGE = 59;
	public static final int NTF_CONFIG_STICKER_SHOP_CHANGE = 60;
    public static final int NTF_CONFIG_GENERAL_CHANGE = 61;

	/**
	 * Every notify method below follows one pattern: the argument becomes extras[0] for observers
	 * of the matching code, and nothing checks it for null.
	 */
	public void notifyConfigHotEventsChanged(ConfigHotEventsObject configHotEventsObject){
		notify(NTF_CONFIG_HOT_EVENTS_CHANGE,new Object[]{configHotEventsObject});
	}

	public void notifyConfigNotificationChanged(ConfigNotificationObject configNotificationObject){
		notify(NTF_CONFIG_NOTIFICATION_CHANGE,new Object[]{configNotificationObject});
	}

	public void notifyConfigStickerShopChanged(ConfigStickerShopObject configStickerShopObject){
		notify(NTF_CONFIG_STICKER_SHOP_CHANGE,new Object[]{configStickerShopObject});
	}

    public void notifyConfigGeneralChanged(ConfigGeneralObject configGeneralObject){
        notify(NTF_CONFIG_GENERAL_CHANGE,new Object[]{configGeneralObject});
    }

	/**
	 * Reports a version-check result rather than a settings change, under
	 * NTF_CONFIG_UPDATE_VERSION.
	 */
	public void notifyConfigOnUpdateVersion(ConfigCheckVersionObject configCheckVersionObject){
		notify(NTF_CONFIG_UPDATE_VERSION,new Object[]{configCheckVersionObject});
	}
	public void notifyConfigAbuseChanged(ConfigAbuseObject configAbuseObject){
		notify(NTF_CONFIG_ABUSE_CHANGE,new Object[]{configAbuseObject});
	}
	public void notifyConfigInvitationChanged(ConfigInvitationObject configInvitationObject){
		notify(NTF_CONFIG_INVITATION_CHANGE,new Object[]{configInvitationObject});
	}
	public void notifyConfigMemberShipChanged(ConfigMemberShipObject configMemberShipObject){
		notify(NTF_CONFIG_MEMBERSHIP_CHANGE,new Object[]{configMemberShipObject});
	}
	public void notifyConfigNearbyChanged(ConfigNearbyObject configNearbyObject){
		notify(NTF_CONFIG_NEARBY_CHANGE,new Object[]{configNearbyObject});
	}
	public void notifyConfigTempPublicGroupChanged(ConfigTempPublicGroupObject configTempPublicGroupObject){
		notify(NTF_CONFIG_TEMP_PUBLIC_GROUP_CHANGE,new Object[]{configTempPublicGroupObject});
	}
	
	public void notifyConfigPublicGroupChanged(ConfigPublicGroupObject configPublicGroupObject){
		notify(NTF_CONFIG_PUBLIC_GROUP_CHANGE,new Object[]{configPublicGroupObject});
	}
	
	public void notifyConfigRandomChatChanged(ConfigRandomChatObject configRandomChatObject){
		notify(NTF_CONFIG_RANDOMCHAT_CHANGE,new Object[]{configRandomChatObject});
	}
}
