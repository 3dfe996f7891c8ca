/*
 * Gathers int codes and String texts as constants of one interface that declares no methods and
 * holds no mutable state, so no call order applies. The int fields fall into numeric blocks
 * (10xxx, 11xxx, 12xxx, 13xxx, 14xxx, 15xxx, 17xxx, 20xxx, 23xxx, 24xxx), but the source groups
 * them by feature, so neighbouring fields often come from different blocks. The String fields are
 * short texts, and many of them repeat under several names. Every field is a compile-time
 * constant, so its value is copied into each class that uses it when that class is compiled.
 */
package fentario.mchatcore.logic.statistics;

/**
 * Every member is implicitly public, static and final, whether or not those modifiers are written.
 * Each initializer is a constant expression, so every field can serve as a switch case label. A
 * class that implements the interface can use the names unqualified; any other class writes
 * IStatisticsConstant followed by the name.
 */
public interface IStatisticsConstant {

    /**
     * The tab codes take the four consecutive values 10001 to 10004 and are the only fields in the
     * 10xxx block. Position in the source does not set a value, so a new code must be checked
     * against the whole interface, not only against its neighbours.
     */
    public static final int ID_TAB_CHATS                                    = 10001;
    public static final int ID_TAB_SOCIAL                                   = 10002;
    public static final int ID_TAB_ME                                       = 10003;
    public static final int ID_TAB_CONTACTS                                 = 10004;
    /**
     * Although it is declared with the tab codes, its value of 24085 places it in the 24xxx block,
     * where no other shown value is higher than 24063.
     */
    public static final int ID_JUMP_RINGS_GO                                = 24085;

    /**
     * Login codes use 11001 to 11015 with gaps: 11005, 11009, 11010 and 11013 belong to no field
     * of this interface. The block resumes at 11029 with the register codes, so 11016 to 11028 are
     * also free here.
     */
    public static final int ID_LOGIN_WELCOME                                = 11001;
    public static final int ID_LOGIN_WELCOME_PAGE_START                     = 11002;
    public static final int ID_LOGIN_PHONE_NUMBER_CHECK                     = 11003;
    public static final int ID_LOGIN_PHONE_NUMBER_COUNTRY_CODE              = 11004;
    public static final int ID_LOGIN_PHONE_NUMBER_EXCEED                    = 11006;
    public static final int ID_LOGIN_PHONE_NUMBER_CONFIRM                   = 11007;
    public static final int ID_LOGIN_PHONE_NUMBER_CANCEL                    = 11008;
    public static final int ID_LOGIN_VERIFY_CODE_INVALID                    = 11011;
    public static final int ID_LOGIN_VERIFY_CODE_RESEND                     = 11012;
    public static final int ID_LOGIN_VERIFY_CODE_PHONE_NUMBER               = 11014;
    public static final int ID_LOGIN_PROFILE                                = 11015;
    /**
     * The key text is "country_code", while PARAM_BILLING_COUNTRY uses "country", so the two are
     * distinct keys.
     */
    public static final String PARAM_LOGIN_PHONE_NUMBER_COUNTRY_CODE_COUNTRY_CODE = "country_code";
    /**
     * Register and user guide codes run without a break from 11029 to 11035 and share the 11xxx
     * block with the login codes.
     */
    public static final int ID_REGISTER_EDIT_AVATAR_CAMERA                  = 11029;
    public static final int ID_REGISTER_EDIT_AVATAR_ALBUM                   = 11030;
    public static final int ID_REGISTER_EDIT_AVATAR_CANCEL                  = 11031;
    public static final int ID_REGISTER_EDIT_NAME                           = 11032;
    public static final int ID_REGISTER_EDIT_GENDER                         = 11033;
    public static final int ID_USER_GUIDE                                   = 11034;
    public static final int ID_USER_GUIDE_SKIP                              = 11035;
    //nearby
    public static final String CONST_PROFILE_FROM_NEARBY                    = "nearby";
    //FriendRequest
    public static final String CONST_PROFILE_FROM_FRIEND_REQUEST            = "friendrequest";

    /**
     * Together with ID_NEARBY_LOCATION_ALERT_DO_NOT_REMIND (14047) and ID_NEARBY_LOCATION_ALERT_OK
     * (14048), which are declared much later, this makes up the consecutive codes 14047 to 14049.
     */
    public static final int ID_NEARBY_LOCATION_ALERT_CANCEL                 = 14049;


    /**
     * Billing codes occupy 12001 to 12012 and are the only 12xxx values in the interface; 12005
     * and 12007 are not assigned, so these ten codes are not one unbroken run.
     */
    public static final int  ID_BILLING_START                               = 12001;
    public static final int  ID_BILLING_NETWORK_ERR                         = 12002;
    public static final int  ID_BILLING_UN_SUPPORT_CANCEL                   = 12003;
    public static final int  ID_BILLING_UN_SUPPORT_VIEW_LIST                = 12004;
    public static final int  ID_BILLING_UN_SUPPORT_VIEW_EMPTY               = 12006;
    public static final int  ID_BILLING_MO_CANCEL                           = 12008;
    public static final int  ID_BILLING_MO_SENT                             = 12009;
    public static final int  ID_BILLING_MO_DELIVERED                        = 12010;
    public static final int  ID_BILLING_MO_CLOSE                            = 12011;
    public static final int  ID_BILLING_MO_SEND_FAIL                        = 12012;


    /**
     * Many keys from here on repeat the same text under different names: "target_id" under seven
     * names, "from" under five, "uid" under four and "group_id" under three. Strings compare by
     * content, so a key value alone cannot show which constant produced it.
     */
    public static final String PARAM_BILLING_COUNTRY                        = "country";
    public static final String PARAM_PROFILE_TARGET_ID                      = "target_id";
    public static final String PARAM_PROFILE_GROUP_ID                       = "group_id";
    /**
     * These keys are abbreviated texts such as "cnt" and "e". "fid" is also the text of
     * PARAM_FRIEND_ID and PARAM_SOCIAL_FID, so all three fields denote one key.
     */
    public static final String PARAM_FRIEND_REQUEST_FRIEND_NUMBER           = "cnt";
    public static final String PARAM_FRIEND_REQUEST_FRIEND_ID               = "fid";
    public static final String PARAM_FRIEND_REQUEST_EMPTY                   = "e";
    public static final String PARAM_FRIEND_ID                              = "fid";
    public static final String PARAM_PROFILE_FROM                           = "from";
    public static final String PARAM_PROFILE_UID                            = "uid";

    public static final String PARAM_REPORT_REASON                          = "reason";

    /**
     * The chat codes in the 13000s are not declared in numeric order: 13005 comes before 13003 and
     * 13004, while 13001, 13009 to 13013 and 13015 appear much later. 13006 and 13008 are not
     * assigned anywhere in the interface.
     */
    public static final int  ID_CHAT_VIDEO_UPLOAD_FAIL                      = 13002;
    public static final int  ID_CHAT_CLICK_MESSAGE                          = 13005;
    public static final int  ID_CHAT_COPY_MESSAGE                           = 13003;
    public static final int  ID_CHAT_DELETE_MESSAGE                         = 13004;
    public static final int  ID_CHAT_RESEND_MESSAGE                         = 13007;
    /**
     * "type" is shared with PARAM_GROUP_CHAT_TYPE, PARAM_BROADCAST_TYPE and
     * PARAM_RANDOM_CHAT_MESSAGE_TYPE, and "duration" with PARAM_RANDOM_CHAT_DURATION.
     */
    public static final String PARAM_CHAT_TARGET_ID                         = "target_id";
    public static final String PARAM_CHAT_TYPE                              = "type";
    public static final String PARAM_CHAT_DURATION                          = "duration";
    public static final String PARAM_CHAT_FILE_SIZE                         = "file_size";
    public static final String PARAM_CHAT_LIST_FROM                         = "from";
    /**
     * The VIP codes fill 24000 to 24005 exactly, though 24002 is declared after 24003 and 24004.
     */
    public static final int  ID_VIP_ME_CLICK                                = 24000;
    public static final int  ID_VIP_PROFILE_CLICK                           = 24001;
    public static final int  ID_VIP_DATA_USAGE_REMINDER_CANCEL              = 24003;
    public static final int  ID_VIP_DATA_USAGE_REMINDER_DO_NOT_REMIND       = 24004;
    public static final int  ID_VIP_DATA_USAGE_REMINDER_OK                  = 24002;
    public static final int  ID_VIP_PUSH_NOTIFY                             = 24005;

    /**
     * Sticker codes cover 23001 to 23033 with only 23022 unassigned. 23026 is
     * ID_DISCOVERY_STICKER_SHOP at the end of this group, which is why the run appears to skip it.
     */
    public static final int  ID_STICKER_SHOP_SETTINGS                       = 23001;
    public static final int  ID_STICKER_SHOP_MY_STICKERS_EDIT               = 23002;
    public static final int  ID_STICKER_SHOP_PURCHASE_HISTORY               = 23003;
    public static final int  ID_STICKER_DETAILS                             = 23004;
    public static final int  ID_STICKER_SHOP_EDIT_STICKER_DEL               = 23005;
    public static final int  ID_STICKER_SHOP_EDIT_STICKER_DONE              = 23006;
    public static final int  ID_STICKER_SHOP_BANNER                         = 23007;
    public static final int  ID_STICKER_SHOP_DOWNLOAD                       = 23008;
    public static final int  ID_STICKER_SHOP_PURCHASE                       = 23009;
    public static final int  ID_STICKER_SHOP_EMPTY                          = 23010;
    public static final int  ID_STICKER_DETAIL_DOWNLOAD                     = 23011;
    public static final int  ID_STICKER_DETAIL_PURCHASE                     = 23012;
    public static final int  ID_STICKER_DETAIL_EMPTY                        = 23013;
    public static final int  ID_STICKER_DETAIL_PURCHASE_LOGIN_OK            = 23014;
    public static final int  ID_STICKER_DETAIL_PURCHASE_LOGIN_CANCEL        = 23015;
    public static final int  ID_STICKER_DETAIL_PURCHASE_LOGIN_FAIL          = 23016;
    public static final int  ID_STICKER_SHOP_STOP_DOWNLOAD                  = 23017;
    public static final int  ID_STICKER_SHOP_DOWNLOAD_FAIL                  = 23018;
    public static final int  ID_STICKER_DETAIL_SHARE                        = 23019;
    public static final int  ID_STICKER_DETAIL_MENU_SHARE                   = 23020;
    public static final int  ID_STICKER_DETAIL_SHARE_SUCCESS                = 23021;
    public static final int  ID_CHAT_VIEW_STICKER                           = 23023;
    public static final int  ID_STICKER_PANEL_VIEW_STICKER                  = 23024;
    public static final int  ID_STICKER_PANEL_STICKER_SHOP                  = 23025;
    public static final int  ID_STICKER_PANEL_SMILEY_DEL                    = 23027;
    public static final int  ID_STICKER_PANEL_RECENT                        = 23028;
    public static final int  ID_STICKER_PANEL_RECENT_SENT                   = 23029;
    public static final int  ID_STICKER_PANEL_VIEW_MORE                     = 23030;
    public static final int  ID_STICKER_SHOUT_GUIDE                         = 23031;
    public static final int  ID_STICKER_SHOUT_GUIDE_SKIP                    = 23032;
    public static final int  ID_STICKER_DETAIL_NOT_AVAILABLE                = 23033;
    public static final int  ID_DISCOVERY_STICKER_SHOP                      = 23026;

    /**
     * Single-letter keys keep the texts short. "p" is the text of PARAM_STICKER_GUIDE_PAGE,
     * PARAM_STICKER_PRICE, PARAM_WALK_THROUGH_PAGE_INDEX and PARAM_CHAT_NOTIFICATION_PAGE_NAME.
     * "w" is shared by PARAM_STICKER_SHOUT_VERSION and PARAM_WALK_THROUGH_VERSION, and "n" by
     * PARAM_BROADCAST_N. Wherever values are stored by key, one entry serves every name that
     * shares a text.
     */
    public static final String PARAM_STICKER_BUNDLE_ID                      = "b";
    public static final String PARAM_STICKER_DOWNLOAD                       = "d";
    public static final String PARAM_STICKER_GUIDE_PAGE                     = "p";
    public static final String PARAM_STICKER_IS_GIF                         = "g";
    public static final String PARAM_STICKER_IS_NEW                         = "n";
    public static final String PARAM_STICKER_PRICE                          = "p";
    public static final String PARAM_STICKER_RECOMMENDER_ID                 = "uid";
    public static final String PARAM_STICKER_SHOUT_VERSION                  = "w";
    public static final String PARAM_STICKER_URL                            = "url";

    /**
     * The wallpaper code 15015 lies in the 15xxx block with the settings codes. Its "group_id" and
     * "target_id" keys repeat the texts of the profile and chat keys.
     */
    public static final int  ID_WALLPAPER_LOCAL                             = 15015;
    public static final String PARAM_WALLPAPER_GROUP_ID                     = "group_id";
    public static final String PARAM_WALLPAPER_PIC_ID                       = "pic_id";
    public static final String PARAM_WALLPAPER_SOURCE                       = "source";
    public static final String PARAM_WALLPAPER_TARGET_ID                    = "target_id";


    /**
     * These use the same texts as the sticker guide page and shout version keys, so a page index
     * and a version land under "p" and "w" whichever name the caller uses.
     */
    public static final String PARAM_WALK_THROUGH_PAGE_INDEX = "p";
    public static final String PARAM_WALK_THROUGH_VERSION    = "w";

    /**
     * These are values rather than keys. Some contain a dot, as in "pymk.add", and the dot is an
     * ordinary character of the text.
     */
    public static final String CONST_PROFILE_CHAT                           = "chat";
    public static final String CONST_PROFILE_PYMK                           = "pymk";
    public static final String CONST_PROFILE_PYMK_ADD                       = "pymk.add";
    /**
     * "chat_list" is also the text of CONST_GROUP_CHAT_CHAT_LIST, and "chat" is also the text of
     * CONST_JUMP_FIRST_UNREAD_IN_CHAT and CONST_SOCIAL_CHAT.
     */
    public static final String CONST_PROFILE_CHAT_LIST                      = "chat_list";
    public static final String CONST_PROFILE_CONTACTS                       = "contacts";
    public static final String CONST_PROFILE_GROUP_CHAT_INFO                = "group_chat.info";
    public static final String CONST_PROFILE_GROUP_SHARE_CONTACT            = "group_chat.share_contact";
    public static final String CONST_PROFILE_RANDOM_CHAT_SHARE_CONTACT      = "random_chat.share_contact";
    public static final String CONST_PROFILE_STORY                          = "story";
    public static final String CONST_PROFILE_BLOCK_LIST                     = "block_list";
    public static final String CONST_PROFILE_CHAT_STRANGER_BANNER           = "stranger_banner";
    /**
     * "chat.chat_info" equals CONST_GROUP_CHAT_CHAT_CHAT_INFO, while the group form is
     * "group_chat.chat_info". CONST_PROFILE_GROUP_CHAT_INFO uses a third text, "group_chat.info".
     */
    public static final String CONST_PROFILE_CHAT_CHAT_INFO                 = "chat.chat_info";
    public static final String CONST_PROFILE_PUBLIC_GROUP_REQUEST           = "public_group.request";


    //Public Group Statistics
    public static final String CONST_PUBLIC_GROUP_CHAT  				    = "public_group_chat";
    /**
     * This group mixes underscore forms such as "public_group_info" with dotted forms such as
     * "public_group.chat_bubble". Comparison is by exact content, so the two styles never match
     * each other.
     */
    public static final String CONST_PUBLIC_GROUP_INFO  					= "public_group_info";
    public static final String CONST_PUBLIC_GROUP_GALLERY  					= "public_group.galley";
    public static final String CONST_PUBLIC_GROUP_CHAT_BUBBLE  				= "public_group.chat_bubble";
    public static final String CONST_PROFILE_PUBLIC_GROUP					= "public_group";
    public static final String CONST_CHAT_LIST_POPUP                        = "popup";

    //Public Group Tab
    public static final int    ID_CHAT_DELETE_GROUP_CONFIRM                 = 13219;
    public static final int    ID_CHAT_DELETE_GROUP_CANCEL                  = 13220;
    /**
     * Public group list codes are 24016 to 24018, with 24017 and 24018 declared first. The two
     * 13xxx codes just above instead belong to the chat list range, which runs from 13201 to
     * 13220.
     */
    public static final int    ID_CHATS_BAR_PUBLIC_GROUP_LIST               = 24017;
    public static final int    ID_PUBLIC_GROUP_LIST_GROUP_INFO              = 24018;
    public static final int    ID_DISCOVER_PUBLIC_GROUP_LIST                = 24016;
    public static final String PARAM_PUBLIC_GROUP_ID 						= "group_id";
    /**
     * "is_m" and "is_o" are abbreviated keys, and "group_id" here is the same text as
     * PARAM_PROFILE_GROUP_ID and PARAM_WALLPAPER_GROUP_ID.
     */
    public static final String PARAM_PUBLIC_GROUP_IS_MEMBER  				= "is_m";
    public static final String PARAM_PUBLIC_GROUP_IS_OWNER  				= "is_o";
    public static final String PARAM_PUBLIC_GROUP_TARGET_ID                 = "target_id";

    /**
     * Group info and chat menu codes run from 24019 to 24024 without 24020, then jump to 24033
     * through 24036. 24032, ID_PUBLIC_GROUP_NOTIFY_CENTER, is declared further down among other
     * blocks.
     */
    public static final int    ID_PUBLIC_GROUP_INFO_PARTICIPANTS            = 24019;
    public static final int    ID_PUBLIC_GROUP_INFO_MUTE_SETTING            = 24021;
    public static final int    ID_PUBLIC_GROUP_CHAT_MENU_MUTE               = 24022;
    public static final int    ID_PUBLIC_GROUP_CHAT_MENU_CANCEL_MUTE        = 24023;
    public static final int    ID_PUBLIC_GROUP_CHAT_MENU_EMAIL_CHAT_HISTORY = 24024;
    public static final int    ID_PUBLIC_GROUP_CHAT_PRIVACY_GUIDE           = 24033;
    public static final int    ID_PUBLIC_GROUP_CREATE                       = 24034;
    public static final String CONST_PROFILE_PUBLIC_GROUP_GROUP_INFO_PARTICIPANTS  = "public_group.group_info.participants";
    public static final int    ID_PUBLIC_GROUP_LIST_SEARCH_GROUP_INFO       = 24035;
    public static final String CONST_PROFILE_PUBLIC_GROUP_SHARE_CONTACT     = "public_group.share_contact";
    public static final int    ID_PUBLIC_GROUP_CREATE_LIMIT                 = 24036;

    /**
     * By name, the key "on" pairs with the int values 1 for on and 0 for off; for example, the on
     * state is the value 1. The same key text is used by PARAM_PHONE_BOOK_ACCESS_SWITCH,
     * PARAM_SETTINGS_ON and PARAM_GROUP_CHAT_ON.
     */
    public static final String PARAM_PUBLIC_GROUP_SWITCH                    = "on";
    public static final int    CONST_PUBLIC_GROUP_SWITCH_ON                 = 1;
    public static final int    CONST_PUBLIC_GROUP_SWITCH_OFF                = 0;
    /**
     * Random chat match codes 24037 to 24041 are consecutive once ID_RANDOM_CHAT_MATCH_SUCCESS
     * (24038), declared further down, is counted.
     */
    public static final int    ID_RANDOM_CHAT_START_MATCH                   = 24037;//Random chat button
    public static final int    ID_RANDOM_CHAT_MATCH_SKIP                    = 24039;
    public static final int    ID_RANDOM_CHAT_QUIT_CANCEL                   = 24040;
    public static final int    ID_RANDOM_CHAT_QUIT_COMFIRM                  = 24041;
    /**
     * The topic, gallery, story-like and search codes 24042 to 24048 form an unbroken run, and
     * ID_JUMP_FIRST_UNREAD continues it with 24049.
     */
    public static final String PARAM_PUBLIC_GROUP_TOPIC_ID  				= "topic_id";
    public static final int    ID_PUBLIC_GROUP_TOPIC_GROUP_INFO             = 24042;
    public static final int    ID_PUBLIC_GROUP_TOPIC_SEARCH                 = 24043;
    public static final int    ID_PUBLIC_GROUP_GALLERY_LATEST               = 24044;
    public static final int    ID_PUBLIC_GROUP_GALLERY_HOTTEST              = 24045;
    public static final int    ID_PUBLIC_GROUP_STORY_LIKE_CHAT              = 24046;
    public static final int    ID_PUBLIC_GROUP_STORY_LIKE_GALLERY           = 24047;
    public static final int    ID_PUBLIC_GROUP_SEARCH                       = 24048;

    /**
     * The key "in" takes one of three texts: "chat", "g" or "pg". "chat" also equals
     * CONST_PROFILE_CHAT and CONST_SOCIAL_CHAT.
     */
    public static final int    ID_JUMP_FIRST_UNREAD                         = 24049;
    public static final String PARAM_JUMP_FIRST_UNREAD_IN                   = "in";
    public static final String CONST_JUMP_FIRST_UNREAD_IN_CHAT              = "chat";
    public static final String CONST_JUMP_FIRST_UNREAD_IN_GROUP             = "g";
    public static final String CONST_JUMP_FIRST_UNREAD_IN_PUBLIC_GROUP      = "pg";
    /**
     * The codes from here to the nearby alert codes come from four blocks (24xxx, 20xxx, 15xxx and
     * 14xxx), so a value cannot be inferred from its neighbours.
     */
    public static final int    ID_PUBLIC_GROUP_NOTIFY_CENTER                = 24032;
    public static final int    ID_PUSH_NOTIFY_GAME                          = 20006;
    public static final int    ID_SYS_UPGRADE_CONFIRM                       = 15022;
    public static final int    ID_FRIEND_REC_ADD_FAIL                       = 14045;
    public static final int    ID_NEARBY_LOCATION_ALERT_DO_NOT_REMIND       = 14047;
    public static final int    ID_NEARBY_LOCATION_ALERT_OK                  = 14048;

    public static final String CONST_PROFILE_CHAT_SHARE_CONTACT  			= "chat.share_contact";

    //Invite Friend (WhatsApp/Message
    public static final int ID_SOCIAL_INVITE_WHATSAPP                       = 14037;
    /**
     * Invite codes 14027 and 14037 are not adjacent, and ID_SOCIAL_INVITE_PHONE (14028) is
     * declared much later.
     */
    public static final int ID_SOCIAL_INVITE                                = 14027;

    /**
     * The block list code 15018 belongs to the settings range, which runs from 15001 to 15035.
     * "chat" in CONST_SOCIAL_CHAT repeats the text of CONST_PROFILE_CHAT.
     */
    public static final int ID_SETTINGS_BLOCK_LIST                          = 15018;
    public static final String CONST_SOCIAL_CHAT  				    = "chat";
    public static final String CONST_SOCIAL_PROFILE  			    = "profile";
    public static final String CONST_SOCIAL_SETTINGS_BLOCK_LIST     = "setting.blco_list";

    /**
     * From here on most fields omit public. In an interface this changes nothing: they are public
     * static final exactly like the earlier fields and can be reached from any package.
     */
    static final String PARAM_GAME_ID                                      = "gameid";
    static final String PARAM_GAME_IS_NEW                                  = "isnew";
    /**
     * "msg" is also the text of PUSH_NOTIFY_VIP_MSG and PARAM_PUSH_NOTIFY_HOT_EVENT_MSG, and
     * "isnew" is shared with PARAM_HOT_EVENT_IS_NEW.
     */
    static final String PARAM_GAME_MSG                                     = "msg";

    static final int ID_PUSH_NOTIFY_NEW_FRIEND      = 24014;
    public static final String PUSH_NOTIFY_VIP_MSG                       = "msg";
    static final String PARAM_CHAT_NOTIFICATION_PAGE_NAME        = "p";

    static final int ID_PUSH_NOTIFY_HOT_EVENT        = 14036;
    static final String PARAM_PUSH_NOTIFY_HOT_EVENT_MSG       = "msg";

    /**
     * The key "to" is declared after its four candidate texts: "facebook", "twitter", "instagram"
     * and "stories".
     */
    static final int ID_HOT_EVENTS_SHARE	     = 24008;
    static final String PARAM_HOT_EVENT_IS_NEW                         = "isnew";
    static final String HOT_EVENTS_SHARE_FACEBOOK      = "facebook";
    static final String HOT_EVENTS_SHARE_TWITTER       = "twitter";
    static final String HOT_EVENTS_SHARE_INSTAGRAM     = "instagram";
    static final String HOT_EVENTS_SHARE_STORIES       = "stories";

    static final String PARAM_HOT_EVENTS_SHARE_TO      = "to";

    /**
     * 14033 joins 14036 as the hot event codes within the 14xxx block.
     */
    static final int ID_HOT_EVENT                      = 14033;



    static final String PARAM_INVITE_TARGET_ID           = "target_id";
    /**
     * By name, "invite_by_sms" is a value for the "from" key PARAM_PHONE_BOOK_ACCESS_FROM below.
     * ID_SOCIAL_INVITE_PHONE (14028) sits beside 14027 in value but is declared far from it.
     */
    static final String PHONE_BOOK_ACCESS_FROM_INVITE_BY_SMS = "invite_by_sms";
    static final int ID_SOCIAL_INVITE_PHONE            = 14028;

    static final String PARAM_PHONE_BOOK_ACCESS_SWITCH = "on";
    static final String PARAM_PHONE_BOOK_ACCESS_FROM   = "from";
    static final int ID_PROFILE_EDIT_NAME              = 15205;

    /**
     * "on" repeats the public group switch key text, while "hide" appears under no other name.
     */
    static final String PARAM_SETTINGS_ON              = "on";
    static final String PARAM_SETTINGS_HIDE            = "hide";
    static final int ID_SETTINGS_FRI_REQ               = 15035;

    /**
     * The block and report codes 24026 and 24025 are declared in reverse order. The chat list
     * codes that follow take 13201 to 13211, leaving 13203 and 13206 unassigned; 13204 is
     * ID_CHAT_LIST_GROUP_CHAT, declared further down.
     */
    static final int ID_BLOCK                        = 24026;
    static final int ID_REPORT                       = 24025;
    static final int ID_CHAT_LIST_SIGN_UP_GOOGLE_ACCOUNT          = 13201;
    static final int ID_CHAT_LIST_SEARCH_CHATS                    = 13202;
    static final int ID_CHAT_LIST_BROADCAST                       = 13205;
    static final int ID_CHAT_LIST_START_NEW_CHAT_SELECT_CONTACTS  = 13207;
    static final int ID_CHAT_LIST_START_NEW_CHAT_SEARCH_CONTACT   = 13208;
    static final int ID_CHAT_LIST_START_NEW_CHAT_ADD_CONTACT      = 13209;
    static final int ID_CHAT_LIST_OPEN_CHAT                       = 13210;
    static final int ID_CHAT_LIST_DELETE_CHAT                     = 13211;
    /**
     * 15019 sits in the settings range. With ID_SYS_UPGRADE_CONFIRM, the codes 15023, 15024 and
     * 15025 below complete the span from 15022 to 15025.
     */
    static final int ID_SYS_NETWORK_UNAVAILABLE_OK	       = 15019;

    static final int ID_REVIEW_REMINDER_ACCEPT	       = 15024;
    static final int REVIEW_REMINDER_REJECT	       = 15025;
    static final int ID_SYS_UPGRADE_CANCEL	       = 15023;

    /**
     * The match outcome codes 24029 to 24031 follow ID_RANDOM_CHAT (24027), and 24028 is not
     * assigned anywhere in the interface.
     */
    static final int ID_RANDOM_CHAT_MATCH_TIMEOUT      = 24029;
    static final int ID_RANDOM_CHAT_MATCH_DISCONNECTED = 24030;
    static final int ID_RANDOM_CHAT_MATCH_BACK         = 24031;
    static final String PARAM_RANDOM_CHAT_DURATION       = "duration";
    static final int ID_RANDOM_CHAT_MATCH_SUCCESS      = 24038;
    static final int ID_RANDOM_CHAT                    = 24027;
    static final String CONST_RANDOM_CHAT                = "random_chat";
    static final String CONST_RANDOM_CHAT_BUBBLE         = "random_chat_bubble";
    static final String CONST_RANDOM_CHAT_PROFILE        = "random_chat_profile";

    /**
     * The other-profile codes 15212 to 15215 are split: block and unblock are here, and stories
     * and accept come a few fields below.
     */
    static final int ID_OTHERS_PROFILE_BLOCK		   = 15214;
    static final int ID_OTHERS_PROFILE_UNBLOCK	       = 15215;
    static final String PARAM_OTHERS_PROFILE_UID         = "uid";
    static final String CONST_PROFILE_STORY_OTHER_AVATAR = "story_other.avatar";
    static final String CONST_PROFILE_CHAT_ICON		   = "chat.icon";

    static final String PARAM_NEW_FRIEND_TARGET_ID       = "target_id";
    static final int ID_PROFILE_DELETE_FRIEND	       = 15206;
    static final String CONST_PROFILE_ADD_BY_PIN			   = "add_by_pin";
    static final String CONST_PROFILE_ADD_BY_MSISDN 		   = "add_by_msisdn";

    /**
     * 14046 belongs with the friend codes 14041, 14042 and 14045. The remaining codes here are
     * profile, me, story and game codes from the 15xxx, 17xxx and 20xxx blocks.
     */
    static final int ID_FRIEND_REQUEST_SEND		   = 14046;
    static final int ID_OTHERS_PROFILE_STORIES         = 15212;
    static final int ID_OTHERS_PROFILE_ACCEPT          = 15213;
    static final int ID_PROFILE_STORIES                = 15211;
    static final int ID_ME_STATUS_CHANGE               = 15114;
    static final int ID_ME_STATUS_CHANGE_FAILED        = 15115;
    static final int ID_ME_PROFILE_EDIT                = 15116;
    static final int ID_STORIES     		   = 17001;
    static final int ID_GAME_CENTER_PLAY_GAME          = 20004;

    static final int ID_GAME_CENTER_DOWNLOAD	       = 20005;
    static final String CONST_PROFILE_AIRDROP		   = "airdrop";
    /**
     * CONST_GROUP_CHAT_CHAT_LIST equals CONST_PROFILE_CHAT_LIST, and CONST_GROUP_CHAT_TEXT equals
     * CONST_CHAT_TEXT, so each pair yields the same string.
     */
    static final String CONST_GROUP_CHAT_CHAT_CHAT_INFO             = "chat.chat_info";
    static final String CONST_GROUP_CHAT_GROUP_CHAT_CHAT_INFO       = "group_chat.chat_info";
    static final String CONST_GROUP_CHAT_GROUP_CHAT                 = "group_chat";
    static final String CONST_GROUP_CHAT_CHAT_LIST                  = "chat_list";
    static final String CONST_GROUP_CHAT_TEXT		                 = "text";
    static final String PARAM_GROUP_CHAT_FROM                       = "from";
    /**
     * The key "on" is shared with the other switch keys, "type" with the chat and broadcast type
     * keys, and "s" is used only here.
     */
    static final String PARAM_GROUP_CHAT_ON                         = "on";
    static final String PARAM_GROUP_CHAT_S                          = "s";
    static final String PARAM_GROUP_CHAT_TYPE                       = "type";

    /**
     * The chat texts "name_card", "location", "video", "audio", "photo" and, further down, "text"
     * and "youtube" follow. The broadcast texts later repeat "audio", "video", "photo", "location"
     * and "youtube" exactly.
     */
    static final int ID_CHAT_LIST_GROUP_CHAT		   = 13204;
    static final String CONST_CHAT_NAME_CARD	           = "name_card";
    static final String CONST_CHAT_LOCATION	           = "location";
    static final String CONST_CHAT_VIDEO                 = "video";
    static final String CONST_CHAT_AUDIO   	           = "audio";
    /**
     * Chat guide codes 13215 to 13218 continue on from ID_CHAT_NOTI (13214), and the delete-group
     * codes extend the chat list range to 13220.
     */
    static final int ID_CHAT_GUIDE_NEW_CHAT              = 13215;
    static final int ID_CHAT_GUIDE_ADD_CONTACT         = 13216;
    static final int ID_CHAT_GUIDE_INVITE                = 13217;
    static final int ID_CHAT_GUIDE_NEARBY                = 13218;
    static final String CONST_CHAT_PHOTO	                 = "photo";
    static final int ID_CHAT_NOTI                        = 13214;
    static final int ID_CHAT_CHAT_INFO_CLEAR_CHAT_HISTORY_OK         = 13015;

    /**
     * Group chat info codes run from 13311 to 13320 but skip 13313, 13316 and 13318. The
     * notification code (13314) is declared after add participant (13315).
     */
    static final int ID_GROUP_CHAT_CHAT_INFO_CHANGE_GROUP_NAME         = 13311;
    static final int ID_GROUP_CHAT_CHAT_INFO_CHANGE_GROUP_NAME_SAVE    = 13312;
    static final int ID_GROUP_CHAT_CHAT_INFO_ADD_PARTICIPANT           = 13315;
    static final int ID_GROUP_CHAT_CHAT_INFO_NOTIFICATION              = 13314;
    static final int ID_GROUP_CHAT_CHAT_INFO_CLEAR_CHAT_HISTORY        = 13317;
    static final int ID_GROUP_CHAT_CHAT_INFO_DELETE_EXIT_GROUP         = 13319;
    static final int ID_GROUP_CHAT_CHAT_INFO_DELETE_EXIT_GROUP_OK      = 13320;

    /**
     * Group chat codes run from 13301 to 13306, with 13303 unassigned and 13304 declared a few
     * fields below.
     */
    static final int ID_GROUP_CHAT_SELECT                = 13301;
    static final int ID_GROUP_CHAT_CONTACT_LIMIT_EXCEEDED_OK           = 13302;
    static final int ID_GROUP_CHAT_CREATE_FAILED_OK      = 13305;
    static final int ID_GROUP_CHAT_COPY_MESSAGE          = 13306;
    static final String CONST_CHAT_TEXT                    = "text";
    /**
     * These wallpaper codes, 13010 to 13013, belong to the chat block. The separate wallpaper code
     * 15015 is in the settings range.
     */
    static final int ID_CHAT_CHAT_INFO_CHAT_WALLPAPER                                  = 13010;
    static final int ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_WALLPAPER_LIBRARY                = 13011;
    static final int ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_LIBRARY_CAMERA                   = 13012;
    static final int ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_ALBUM                            = 13013;
    static final int ID_CHAT_PAGE_ADD_CONTACTS           = 13001;
    static final int ID_GROUP_CHAT_START                 = 13304;
    /**
     * 13401, declared later, plus 13404 to 13406 are the only codes in the 13400s; 13402 and 13403
     * are not assigned anywhere in the interface.
     */
    static final int ID_BROADCAST_CONTACT_LIMIT_EXCEEDED_OK                = 13404;
    static final int ID_BROADCAST_FAILED_OK              = 13405;
    static final int ID_BROADCAST_CLICK_MESSAGE          = 13406;

    /**
     * The settings codes here are 15005, 15006, 15009 to 15011, 15017 and 15026 to 15029. They are
     * interleaved with broadcast texts and declared out of numeric order.
     */
    static final int ID_SETTINGS_ALERT_SOUND           = 15009;
    static final int ID_SETTINGS_ALERT_VIBRATION       = 15010;
    static final int ID_SETTINGS_AUTO_SAVE_PHOTOS      = 15011;
    static final int ID_SETTINGS_NOTIFICATIONS         = 15005;
    static final int ID_SETTINGS_ABOUT                 = 15017;
    static final int ID_SETTINGS_HIDE_FROM_PYMK        = 15026;
    static final int ID_SETTINGS_HIDE_FROM_ADD_BY_PHONE = 15027;
    static final int ID_SETTINGS_HIDE_FROM_ADD_BY_PIN  = 15028;
    static final int ID_SETTINGS_HIDE_LAST_SEEN        = 15029;
    static final String CONST_BROADCAST_AUDIO	       = "audio";
    static final String CONST_BROADCAST_VIDEO          = "video";
    static final String CONST_BROADCAST_PHOTO          = "photo";
    static final String CONST_BROADCAST_LOCATION          = "location";
    static final int ID_SETTINGS_HIDE_MESSAGE_PREVIEWS                  = 15006;
    static final String PARAM_BROADCAST_TYPE	           = "type";

    /**
     * 24063 is the highest random chat code. ID_SETTINGS_TONE_RESET (15034) follows on from the
     * tone codes 15030 to 15033, which are declared later.
     */
    static final int ID_RANDOM_CHAT_HINT               = 24063;
    static final int ID_SETTINGS_TONE_RESET            = 15034;



    /**
     * "target_id" repeats the text used by six other keys, and the message "type" and "text" keys
     * match texts used elsewhere as keys or values.
     */
    static final String PARAM_RANDOM_CHAT_TARGET_ID      = "target_id";
    static final String PARAM_RANDOM_CHAT_SESSION_ID     = "session_id";
    static final String PARAM_RANDOM_CHAT_STATUS  = "status";
    static final String PARAM_RANDOM_CHAT_INTERESTS = "interest";
    static final String PARAM_RANDOM_CHAT_OCCUPATION    = "occupation";
    static final String PARAM_RANDOM_CHAT_HINT  = "hint";
    static final int ID_RANDOM_CHAT_EDIT_PROFILE_STATUS  = 24056;
    static final String PARAM_RANDOM_CHAT_TOPIC         = "topic";
    static final int ID_SOCIAL_ADD_CONTACTS_AIRDROP_CLOSE   = 14024;

    /**
     * The end reasons are the distinct, consecutive ints 0, 1 and 2, so any valid reason falls
     * between 0 and 2. For example, the timeout reason is the value 1.
     */
    static final int CONST_RANDOM_CHAT_END_REASON_QUIT        = 0;
    static final int CONST_RANDOM_CHAT_END_REASON_TIMEOUT     = 1;
    static final int CONST_RANDOM_CHAT_END_REASON_DISCONNECTED= 2;
    static final String PARAM_RANDOM_CHAT_MESSAGE_SETID_ID      = "setid";
    static final String PARAM_RANDOM_CHAT_MESSAGE_STICKER_ID    = "sticker_id";
    static final String PARAM_RANDOM_CHAT_MESSAGE_TEXT      = "text";
    static final String PARAM_RANDOM_CHAT_MESSAGE_TYPE      = "type";
    static final String PARAM_RANDOM_CHAT_DISTANCE      = "distance";

    /**
     * The edit-profile codes from 24054 to 24062 join the tutorial codes 24050 to 24053,
     * ID_RANDOM_CHAT_EDIT_PROFILE_STATUS (24056) and ID_RANDOM_CHAT_HINT (24063) to form one
     * unbroken run from 24050 to 24063.
     */
    static final String PARAM_RANDOM_CHAT_GENDER   = "gender";
    static final int ID_RANDOM_CHAT_EDIT_PROFILE_OCCUPATION  = 24058;
    static final int ID_RANDOM_CHAT_EDIT_PROFILE_INTERESTS = 24057;
    static final int ID_RANDOM_CHAT_EDIT_PROFILE_INTERESTS_SEARCH  = 24059;

    static final int ID_RANDOM_CHAT_EDIT_PROFILE_OCCUPATION_CHOOSE    = 24062;

    static final int ID_RANDOM_CHAT_EDIT_PROFILE_INTERESRS_EXCEED_LIMIT = 24061;
    static final int ID_RANDOM_CHAT_EDIT_PROFILE_INTERESRS_SEARCH_NO_RESULT = 24060;

    static final int ID_RANDOM_CHAT_EDIT_PROFILE_PROFILE     = 24055;
    static final int ID_RANDOM_CHAT_EDIT_PROFILE             = 24054;
    static final int ID_RANDOM_CHAT_TUTORIAL_CHAT  = 24053;
    static final int ID_RANDOM_CHAT_TUTORIAL_BACK_TO_DISCOVERY  = 24051;
    static final int ID_RANDOM_CHAT_TUTORIAL_NEXT     = 24050;
    static final int ID_RANDOM_CHAT_TUTORIAL_SAVE_PROFILE     = 24052;



    /**
     * These codes join ID_ME_STATUS_CHANGE, ID_ME_STATUS_CHANGE_FAILED and ID_ME_PROFILE_EDIT,
     * declared earlier, to make the run 15114 to 15119, with 15122 just below. 15120 and 15121 are
     * not assigned here.
     */
    public static final int ID_ME_PROFILE_EDIT_SAVE_FAILED = 15117;
    public static final int ID_ME_PROFILE_EDIT_NAME = 15118;
    public static final int ID_ME_PROFILE_EDIT_GENDER = 15119;



    /**
     * The thumbnail codes 15102 and 15103 and the cover codes 15110 and 15111 are the lowest
     * values in the 15100s.
     */
    public static final int ID_ME_THUMBNAIL_UPLOAD_CAMERA = 15102;
    public static final int ID_ME_THUMBNAIL_UPLOAD_ALBUM = 15103;

    public static final int ID_ME_PROFILE_EDIT_BIRTHDAY = 15122;

    public static final int ID_ME_COVER_CHANGE_CAMERA = 15110;
    public static final int ID_ME_COVER_CHANGE_ALBUM = 15111;


    /**
     * "fid" and "uid" repeat the friend and profile key texts, and PARAM_SOCIAL_FROM is the fifth
     * name for "from".
     */
    public static final String PARAM_SOCIAL_PHONE	           = "phone";
    public static final String PARAM_SOCIAL_FROM	           = "from";
    public static final String PARAM_SOCIAL_FID 					= "fid";
    public static final String PARAM_SOCIAL_UID                   = "uid";

    /**
     * Social codes in the 14000s are spread out. Add contacts uses 14002 (declared later), 14003,
     * 14005, 14008 and 14009; block and report use 14016 to 14022; airdrop uses 14023, 14024
     * (declared earlier) and 14026.
     */
    public static final int ID_ADD_CONTACTS_ADD_BY_PIN				  = 14003;
    public static final int ID_ADD_CONTACTS_ADD_BY_PHONE			  = 14005;
    public static final int ID_ADD_CONTACTS_NEARBY				  = 14008;
    public static final int ID_ADD_CONTACTS_NEARBY_ADD			  = 14009;
    public static final int ID_ADD_CONTACTS_NEARBY_CLEAR			  = 14035;
    /**
     * 24011 sits inside the contact access run 24009 to 24013, whose other members are declared
     * just below.
     */
    public static final int ID_CHATS_SELECT_CONTACTS_CONTACT_ACCESS_OK   = 24011;
    public static final int ID_SOCIAL_ADD_CONTACTS_AIRDROP				  = 14023;
    public static final int ID_SOCIAL_ADD_CONTACTS_AIRDROP_SEARCH_TIMEOUT = 14026;
    public static final int ID_SOCIAL_BLOCK                               = 14016;
    public static final int ID_SOCIAL_BLOCK_OK                            = 14017;
    public static final int ID_SOCIAL_UNBLOCK                             = 14018;
    public static final int ID_SOCIAL_UNBLOCK_FAILED                      = 14019;
    public static final int ID_SOCIAL_REPORT                              = 14020;
    public static final int ID_SOCIAL_REPORT_SUBMIT                       = 14021;
    public static final int ID_SOCIAL_REPORT_SUBMIT_OK                    = 14022;


    /**
     * 15201 opens the profile range, which continues with 15205, 15206, 15208 and 15211 to 15215.
     */
    static final int ID_PROFILE_VIEW			= 15201;

    /**
     * The contact codes are 14050 and 14052, plus 24009 to 24013, which forms an unbroken run once
     * ID_CHATS_SELECT_CONTACTS_CONTACT_ACCESS_OK (24011) is counted.
     */
    public static final int ID_CONTACTS_ADD		= 14052;

    public static final int ID_CONTACTS_CONTACT_ACCESS_OK = 24010;

    public static final int ID_CONTACTS_ACCESS = 24009;

    public static final int ID_CONTACTS_DEL = 14050;
    public static final int ID_CONTACTS_VIEW_PROFILE_NEW_FRIEND = 24012;
    public static final int ID_CONTACTS_DEL_NEW_FRIEND = 24013;

    /**
     * The tone codes 15030 to 15033 and ID_SETTINGS_TONE_RESET (15034) come just before
     * ID_SETTINGS_FRI_REQ (15035), the highest settings code.
     */
    public static final int ID_SETTINGS_TONE_NEW_MSG = 15030;
    public static final int ID_SETTINGS_TONE_NEW_MSG_SAVE = 15031;
    public static final int ID_SETTINGS_TONE_GROUP_MSG = 15032;
    public static final int ID_SETTINGS_TONE_GROUP_MSG_SAVE = 15033;
    public static final int ID_FRIEND_REQUEST = 14053;
    /**
     * By name, 24007 pairs with the key "t", a single-letter text used by no other field.
     */
    public static final int ID_CHAT_PRIVACY_REMINDER = 24007;

    static final int ID_PROFILE_CHAT				= 15208;
    public static final String CHAT_PRIVACY_REMINDER	    = "t";

    /**
     * 24006 and 14002 come from different blocks. 24006 sits just below the chat privacy reminder
     * code, 24007.
     */
    static final int ID_BROADCAST_SELECT_ALL                                = 24006;
    static final int ID_ADD_CONTACTS = 14002;

    /**
     * The friend request codes are 14041, 14042 and 14053, and 14053 is declared earlier among the
     * tone codes.
     */
    static final int ID_FRIEND_REQUEST_CLEAR = 14042;
    static final int ID_FRIEND_REQUEST_DEL              = 14041;

    static final int ID_BROADCAST_SELECT                           = 13401;
    /**
     * "n" is the same text as PARAM_STICKER_IS_NEW, and both youtube constants hold "youtube", so
     * either name yields the same value.
     */
    static final String PARAM_BROADCAST_N                   = "n";
    static final String CONST_BROADCAST_YOUTUBE               = "youtube";
    static final String CONST_CHAT_YOUTUBE                   = "youtube";

    /**
     * 13009 is in the chat block, between the resend code 13007 and the wallpaper codes 13010 to
     * 13013.
     */
    public static final int ID_CHAT_SHARE_TO_DEJA = 13009;

    public static final int ID_CHAT_FORWARD = 13015;

    /**
     * The lowest settings codes, 15001 to 15004, are consecutive and all four are assigned.
     */
    static final int ID_FAQ                     = 15001;
    static final int ID_FEEDBACK                = 15002;
    static final int ID_CLEAR_CHAT_HISTORY		= 15003;
    static final int ID_LOG_OUT                 = 15004;
}
