/*
 * Shared constants for profile screens: string keys for intent extras, one entry value, two
 * request codes, and five numbered sources (1 to 5) telling where a profile was opened from. As
 * interface fields they are implicitly public static final.
 */
package fentario.mchatcore.ui;

public interface IProfileActivity {
	String EXT_ACTION_TYPE = "EXT_ACTION_TYPE";
	String EXT_FROM = "EXT_FROM";
	String EXT_PEER_ID = "EXT_PEER_ID";
	String EXT_DELETE = "EXT_DELETE";
	String EXT_ENTRY = "EXT_ENTRY";
	String EXT_PUBLIC_GROUP_ID = "EXT_PUBLIC_GROUP_ID";
	String EXT_GROUP_ID = "EXT_GROUP_ID";

	String EXT_PEER_OBJECT = "EXT_PEER_OBJECT";
	String EXT_MONET_PEER = "EXT_MONET_PEER";

	int ENTRY_GROUP = 1;

	int CODE_VIEW_PROFILE = 2013;
	int CODE_VIEW_PROFILE_FROM_RANDOM_CHAT = 2014;

	int ACTION_FROM_FRIEND = 1;
	int ACTION_FROM_STRANGER = 2;
	int ACTION_FROM_BLOCK = 3;
	int ACTION_FROM_FRIEND_REQUEST = 4;
	int ACTION_FROM_PUBLIC_GROUP_REQUEST = 5;

}
