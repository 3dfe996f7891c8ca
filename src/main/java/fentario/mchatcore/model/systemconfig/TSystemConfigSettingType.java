/*
 * Lists the system config setting kinds, each with an int code and a lowercase type string.
 * parseInt and parseStr map codes and strings back to constants, and both fall back to EUnknown
 * when nothing matches.
 */
package fentario.mchatcore.model.systemconfig;

import fentario.mchatcore.util.Util;

public enum TSystemConfigSettingType
{
	EUnknown      (0),
	EHotEvent     (1),
	EStickerShop  (2),
	ENotification (3),
	EMembership   (4),
	EGeneral      (5),
	EInvitationObject(6),
	EAbuseObject(7),
	ECheckVersionObject(8),
	ENearbyObject(9),
	ETempPublicGroupObject(10),
	EPublicGroupObject(11),
	ERandomChatObject(12);
	private int mIntValue;

	private TSystemConfigSettingType (int intValue)
	{
        this.mIntValue = intValue;
    }

    /**
     * ETempPublicGroupObject maps to "publicgroup" and EPublicGroupObject maps to
     * "newpublicgroup", so a maintainer must not swap them when matching server strings.
     */
    public String toTypeStr()
    {
		String typeStr = "unknow";
		switch (this)
		{
		   case EHotEvent:
			   typeStr = "hotevents";
			   break;
		   case ENotification:
			   typeStr = "newnotification";
			   break;
		   case EStickerShop:
			   typeStr = "stickershop";
			   break;
		   case EMembership:
			   typeStr = "membership";
			   break;
		   case EGeneral:
			   typeStr = "general";
			   break;
		   case EAbuseObject:
			   typeStr = "abuse";
			   break;
		   case ECheckVersionObject:
			   typeStr = "checkversion";
			   break;
		   case EInvitationObject:
			   typeStr = "invitation";
			   break;
		   case ENearbyObject:
			   typeStr = "nearby";
			   break;
		   case ETempPublicGroupObject:
			   typeStr = "publicgroup";
			   break;
		   case EPublicGroupObject:
			   typeStr = "newpublicgroup";
			   break;
		   case ERandomChatObject:
			   typeStr = "randomchat";
			   break;
		   case EUnknown:
			   typeStr = "unknow";
			   break;
		   default:
			   typeStr = "unknow";
			   break;
		}
		return  typeStr;
    }

	public int getIntValue()
	{
		return mIntValue;
	}

    @Override
	public String toString()
    {
        return toTypeStr();
    }

    /**
     * Matching ignores case and goes through toString; for example, "StickerShop" returns
     * EStickerShop. Null, empty or unmatched input returns EUnknown.
     */
    public static TSystemConfigSettingType parseStr(String typeStr)
    {
		if (!Util.isNullOrEmpty(typeStr))
		{
			for (TSystemConfigSettingType type : TSystemConfigSettingType.values())
			{
				if (type.toString().equalsIgnoreCase(typeStr))
				{
					return type;
				}
			}
		}
		return TSystemConfigSettingType.EUnknown;
    }

    /**
     * Does a linear scan over the int codes; for example, 2 returns EStickerShop, and a code such
     * as 99 returns EUnknown.
     */
    public static TSystemConfigSettingType parseInt(int settingType)
    {
    	for (TSystemConfigSettingType type : TSystemConfigSettingType.values())
        {
			if (type.getIntValue() == settingType)
			{
				return type;
			}
		}
    	return TSystemConfigSettingType.EUnknown;
    }
}
