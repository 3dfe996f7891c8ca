/*
 * Declares the event keys, 1 through 99 with no gaps, that observers pass when subscribing through
 * the agent. MainAgent implements this interface, so it can use the names unqualified as case
 * labels. Which component receives a key is decided only by those switches, not by the section
 * comments here, and several keys sit under a heading whose component does not handle them.
 */
package fentario.mchatcore.logic;

/**
 * Event keys passed to IFentarioAgent.registerEvent. Each value must stay unique: MainAgent uses them
 * as case labels, and a duplicate would not compile. A new key also needs a case in both switches
 * of MainAgent, or registering it does nothing.
 */
public interface EventType {

    /**
     * Keys 1 to 3 route to the login notifier, together with 65 and 66 from the group chat block.
     */
    int ID_ON_LOGIN_SUCCESS = 1;
    int ID_ON_DISCONNECT = 2;
    int ID_ON_AUTH = 3;

    /**
     * Keys 4 to 8 all route to the address book notifier.
     */
    int ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS = 4;
    int ID_ON_ADDRESS_BOOK_UPDATE_FAILED = 5;
    int ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS = 6;
    int ID_ON_START_UPLOAD_ALL = 7;
    int ID_ON_ADDRESS_BOOK_CHANGE = 8;

    //Contact management
    int ID_ON_USER_ONLINE_STATUS_CHANGED = 9;
    /**
     * Keys 9 and 10 route to the contacts notifier, but 11 goes to the chat session notifier even
     * though it sits under contact management.
     */
    int ID_ON_GET_CONTACTS_COMPLETE = 10;
    int ID_ON_GET_GROUPS_COMPLETE = 11;


    /**
     * Keys 12 to 18 all route to the contacts notifier.
     */
    int ID_ON_GET_CONTACTS_AFTER_ADDRESS_BOOK = 12;
    int ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS = 13;
    int ID_ON_GET_FRIENDS_AND_PROFILES_FAILED = 14;

    int ID_ON_DELETE_PHONE_FRIENDS = 15;
    int ID_ON_PHONE_NUMBER_DELETED = 16;
    int ID_ON_DELETE_SOCIAL_FRIENDS = 17;
    int ID_ON_CONTACTS_FRIENDS_UPDATE = 18;

    //Message
    int ID_CHAT_MESSAGE_NEW = 19;
    /**
     * Under this heading, 19 to 22 and 24 go to the chat messages notifier, 23 to the chat session
     * notifier, and 25 to 27 to the contacts notifier.
     */
    int ID_CHAT_MESSAGE_UPDATE = 20;
    int ID_CHAT_MESSAGE_DELETE = 21;
    int ID_SENT_MESSAGE_STATE_CHANGE = 22;
    int ID_CHAT_MESSAGE_TYPING_CHANGE = 23;
    int ID_CHAT_MESSAGE_CLEAR_ALL = 24;
    int ID_ON_PROFILE_CHANGED = 25;
    int ID_ON_NEW_PROFILE = 26;
    int ID_ON_UPDATE_MYSELF = 27;

    /**
     * Keys 28 and 29 route to the chat session notifier.
     */
    int ID_ON_SESSION_INFO_UPDATED = 28;
    int ID_ON_SESSION_LIST_UPDATED = 29;

    /**
     * Key 30 routes to the chat session notifier, while 31 to 33 go to the chat messages notifier.
     */
    int ID_CHAT_MESSAGE_RECORDING_CHANGE = 30;
    int ID_CHAT_BROADCAST_SENT = 31;
    int ID_CHAT_CLEAR_CHAT_HISTORY = 32;

    int ID_ON_MESSAGE_EXTRA_CHANGE = 33;


    /**
     * Keys 34 to 41 share the system config notifier with the config keys 58 to 61, while 42 goes
     * to the chat session notifier.
     */
    int ID_ON_UPDATE_VERSION = 34;
    int ID_ON_UPDATE_ABUSE = 35;
    int ID_ON_UPDATE_INVITATION = 36;
    int ID_ON_UPDATE_MEMBER_SHIP_CONFIG = 37;
    int ID_ON_UPDATE_NEARBY_CONFIG = 38;
    int ID_ON_UPDATE_TEMP_PUBLIC_GROUP_CONFIG = 39;
    int ID_ON_UPDATE_PUBLIC_GROUP_CONFIG = 40;
    int ID_ON_UPDATE_RANDOM_CHAT_CONFIG = 41;
    int ID_ON_CHANGE_GROUP_NAME_SUCCESS = 42;

    //Foreground/ background
    int ID_ON_APP_SWITCH_FOREGROUND = 43;
    /**
     * Keys 43 to 45 route to the foreground/background task controller.
     */
    int ID_ON_APP_SWITCH_BACKGROUND = 44;
    int ID_ON_REPORT_APP_IN_BACKGROUND_TIME = 45;

    //audio player listener
    int ID_VOICE_MSG_PLAY = 46;
    int ID_VOICE_MSG_STOP = 47;

    //Airdrop
    int ID_ENTER_AIRDROP_BY_GPS_LOCATION = 48;
    /**
     * Keys 48 to 51 route to the airdrop controller. Key 52 goes to the chat session notifier and
     * 53 to the token notifier, despite sharing this block.
     */
    int ID_ENTER_AIRDROP_BY_CELL_LOCATION = 49;
    int ID_ON_USER_ENTER_AIRDROP = 50;
    int ID_ON_USER_LEAVE_AIRDROP = 51;
    int ID_CHAT_SESSION_NEED_TO_TOP = 52;
    int ID_UPDATE_TOKEN = 53;

    //sticker
    int ID_UPDATE_MY_STICKER_CHANGED = 54;
    /**
     * Keys 54 to 56 route to the sticker shop notifier, while 57 goes to the friend request
     * notifier.
     */
    int ID_UPDATE_STICKER_SET_CHANGED = 55;
    int ID_PURCHASE_HISTORY_CHANGED = 56;
    int ID_FRIEND_REQUEST_NEW_UNREAD = 57;


    //config
    int ID_CONFIG_HOT_EVENTS_CHANGED = 58;
    int ID_CONFIG_NOTIFICATION_CHANGED = 59;
    int ID_CONFIG_STICKER_SHOP_CHANGED = 60;
    int ID_CONFIG_GENERAL_CHANGED = 61;

    //network state
    int ID_ON_NETWORK_STATE_CHANGE = 62;
    int ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE = 63;
    int ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE = 64;

    //group chat
    int ID_ON_KICK_SUB = 65;
    /**
     * Both kick keys route to the login notifier rather than to a group chat component.
     */
    int ID_ON_KICK_UN_SUB = 66;
    int ID_ON_ENTER_CHAT_ROOM = 67;
    int ID_ON_LIST_USER_CHAT_ROOM = 68;
    int ID_ON_USER_CHANGE_CHAT_ROOM = 69;
    int ID_ON_RECEIVE_MSG_CHAT_ROOM = 70;
    int ID_ON_SYS_MSG_CHAT_ROOM = 71;

    //GameCenter
    int ID_ON_NEW_GAME_CENTER_NOTIFICATION = 72;
    //story
    int ID_ON_STORY_UNREAD_UPDATED = 73;
    /**
     * Every story key from 73 to 94, 22 in all, routes to the single story notifier.
     */
    int ID_ON_STORY_UNREAD_COMMENT_UPDATED = 74;
    int ID_ON_STORY_UN_SEND_COUNTER_UPDATED = 75;
    int ID_ON_STORY_CREATE_START = 76;
    int ID_ON_STORY_CREATE_MULTI_START = 77;
    int ID_ON_STORY_CREATE_SUCCESS = 78;
    int ID_ON_STORY_CREATE_FAILURE = 79;
    int ID_ON_STORY_DELETE_START = 80;
    int ID_ON_STORY_DELETE_SUCCESS = 81;
    int ID_ON_STORY_DELETE_FAILURE = 82;
    int ID_ON_STORY_ADD_COMMENT_START = 83;
    int ID_ON_STORY_ADD_COMMENT_SUCCESS = 84;
    int ID_ON_STORY_ADD_COMMENT_FAILURE = 85;
    int ID_ON_STORY_REMOVE_COMMENT_START = 86;
    int ID_ON_STORY_REMOVE_COMMENT_SUCCESS = 87;
    int ID_ON_STORY_REMOVE_COMMENT_FAILURE = 88;
    int ID_ON_STORY_ADD_LIKE_START = 89;
    int ID_ON_STORY_ADD_LIKE_SUCCESS = 90;
    int ID_ON_STORY_ADD_LIKE_FAILURE = 91;
    int ID_ON_STORY_REMOVE_LIKE_START = 92;
    int ID_ON_STORY_REMOVE_LIKE_SUCCESS = 93;
    int ID_ON_STORY_REMOVE_LIKE_FAILURE = 94;

    //PUBLIC GROUP
    int ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT = 95;
    int ID_ON_PUBLIC_GROUP_INFO_CHANGE = 96;
    int ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE = 97;

    //RANDOM CHAT
    int ID_ON_RANDOM_CHAT_SESSION_CREATED = 98;
    int ID_ON_RANDOM_CHAT_SESSION_ENDED = 99;
}
