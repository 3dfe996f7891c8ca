/*
 * Routes observer subscriptions for the EventType keys to the singleton notifier or controller
 * that raises each event. init fetches those singletons into fields. registerEvent and
 * unRegisterEvent then switch on the key and pass the same key and observer to that component's
 * addListener or removeListener. Both switches hold the same key-to-component mapping, so an
 * observer is removed from the component it was added to. A key with no case leaves either switch
 * with no effect and no error. The class is package-private and is reached through FentarioCore.
 */
package fentario.mchatcore.logic;

import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.audio.AudioPlayerManager;
import fentario.mchatcore.logic.chat.ChatMessagesNotification;
import fentario.mchatcore.logic.chatsession.ChatSessionNotification;
import fentario.mchatcore.logic.friend.AddressBookNotification;
import fentario.mchatcore.logic.friend.ContactsNotification;
import fentario.mchatcore.logic.friend.FriendRequestNotification;
import fentario.mchatcore.logic.gamecenter.GameCenterNotifier;
import fentario.mchatcore.logic.login.LoginNotification;
import fentario.mchatcore.logic.network.NetworkStateNotification;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotification;
import fentario.mchatcore.logic.randomchat.RandomChatNotification;
import fentario.mchatcore.logic.stickershop.StickerShopNotification;
import fentario.mchatcore.logic.story.StoryControllerNotifier;
import fentario.mchatcore.logic.systemconfig.SystemConfigNotification;
import fentario.mchatcore.logic.token.HttpTokenNotification;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.ui.airdrop.AirdropController;

class MainAgent implements IFentarioAgent, EventType {

    /**
     * Each of these fields is null until init runs, and the switches call through them without a
     * check, so init must come before any register or unregister call.
     */
    private SwitchRunningTaskController mSwitchRunningTaskController;
    private AudioPlayerManager mMediaPlayerManager;
    private AddressBookNotification mAddressBookNotification;
    private ContactsNotification mContactsManagerNotification;
    private ChatMessagesNotification mChatMessagesNotification;
    private ChatSessionNotification mChatSessionNotification;
    private LoginNotification mLoginNotification;
    private AirdropController mAirdropController;
    private HttpTokenNotification mHttpServiceNotification;
    private SystemConfigNotification mSystemConfigNotification;
    private StickerShopNotification mStickerChatManagerNotification;
    private FriendRequestNotification mFriendRequestNotification;
    private NetworkStateNotification mNetworkStateNotification;
    private PublicGroupNotification mPublicGroupNotification;
    private RandomChatNotification mRandomChatNotification;
    private StoryControllerNotifier mStoryControllerNotifier;

    /**
     * Only stores references returned by each component's own getter; it subscribes nothing
     * itself. Calling it again just re-reads every getter.
     */
    @Override
    public void init() {
        mChatMessagesNotification = ChatMessagesNotification.getInst();
        mAddressBookNotification = AddressBookNotification.getInstance();
        mContactsManagerNotification = ContactsNotification.getInstance();
        mChatSessionNotification = ChatSessionNotification.getInst();
        mSwitchRunningTaskController = SwitchRunningTaskController.getInstance();
        mMediaPlayerManager = AudioPlayerManager.getIns();
        mAirdropController = AirdropController.getInstance();
        mHttpServiceNotification = HttpTokenNotification.getInstance();
        mStickerChatManagerNotification = StickerShopNotification.getInstance();
        mFriendRequestNotification = FriendRequestNotification.getInstance();
        mSystemConfigNotification = SystemConfigNotification.getInstance();
        mNetworkStateNotification = NetworkStateNotification.getInstance();
        mLoginNotification = LoginNotification.getInstance();
        mStoryControllerNotifier = StoryControllerNotifier.getInstance();
        mPublicGroupNotification = PublicGroupNotification.getInst();
        mRandomChatNotification = RandomChatNotification.getInst();

    }

    /**
     * The key picks the target component, and the key is passed on along with the observer, so one
     * component can serve several keys. How a duplicate or null observer is handled is left to
     * that component's addListener.
     */
    @Override
    public void registerEvent(int key, FentarioObserver observer) {
        // There is no default branch, so a key outside the cases, such as 0 or 100, is ignored
        // without any error.
        switch (key) {
            // Connection and session-lifecycle keys go to the login notifier, including the two
            // kick keys declared in the group chat block.
            case ID_ON_LOGIN_SUCCESS:
            case ID_ON_AUTH:
            case ID_ON_DISCONNECT:
            case ID_ON_KICK_SUB:
            case ID_ON_KICK_UN_SUB:
                mLoginNotification.addListener(key, observer);
                break;
            // Profile keys 25 to 27 are declared under the message section but are grouped here
            // with the contact and friend keys.
            case ID_ON_USER_ONLINE_STATUS_CHANGED:
            case ID_ON_GET_CONTACTS_COMPLETE:
            case ID_ON_GET_CONTACTS_AFTER_ADDRESS_BOOK:
            case ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:
            case ID_ON_GET_FRIENDS_AND_PROFILES_FAILED:
            case ID_ON_NEW_PROFILE:
            case ID_ON_PROFILE_CHANGED:
            case ID_ON_UPDATE_MYSELF:
            case ID_ON_DELETE_PHONE_FRIENDS:
            case ID_ON_PHONE_NUMBER_DELETED:
            case ID_ON_DELETE_SOCIAL_FRIENDS:
            case ID_ON_CONTACTS_FRIENDS_UPDATE:
                mContactsManagerNotification.addListener(key, observer);
                break;
            // Group list, session info and the typing and recording indicators all go to the chat
            // session notifier, not the message notifier.
            case ID_ON_GET_GROUPS_COMPLETE:
            case ID_ON_SESSION_INFO_UPDATED:
            case ID_ON_SESSION_LIST_UPDATED:
            case ID_CHAT_MESSAGE_RECORDING_CHANGE:
            case ID_CHAT_MESSAGE_TYPING_CHANGE:
            case ID_CHAT_SESSION_NEED_TO_TOP:
            case ID_ON_CHANGE_GROUP_NAME_SUCCESS:
                mChatSessionNotification.addListener(key, observer);
                break;
            // Message content and delivery-state keys; the typing and recording indicators stay
            // with the session group above.
            case ID_CHAT_BROADCAST_SENT:
            case ID_CHAT_MESSAGE_NEW:
            case ID_CHAT_MESSAGE_UPDATE:
            case ID_CHAT_MESSAGE_DELETE:
            case ID_CHAT_MESSAGE_CLEAR_ALL:
            case ID_CHAT_CLEAR_CHAT_HISTORY:
            case ID_SENT_MESSAGE_STATE_CHANGE:
            case ID_ON_MESSAGE_EXTRA_CHANGE:
                mChatMessagesNotification.addListener(key, observer);
                break;
            // Every address book key, 4 to 8, goes to one notifier.
            case ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS:
            case ID_ON_ADDRESS_BOOK_UPDATE_FAILED:
            case ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS:
            case ID_ON_START_UPLOAD_ALL:
            case ID_ON_ADDRESS_BOOK_CHANGE:
                mAddressBookNotification.addListener(key, observer);
                break;
            // Foreground/background switches and the background-time report go to the running-task
            // controller.
            case ID_ON_APP_SWITCH_FOREGROUND:
            case ID_ON_APP_SWITCH_BACKGROUND:
            case ID_ON_REPORT_APP_IN_BACKGROUND_TIME:
                mSwitchRunningTaskController.addListener(key, observer);
                break;
            case ID_VOICE_MSG_PLAY:
            case ID_VOICE_MSG_STOP:
                mMediaPlayerManager.addListener(key, observer);
                break;
            // Only these four airdrop keys reach the airdrop controller; keys 52 and 53, declared
            // in the same EventType block, are routed to other components.
            case ID_ENTER_AIRDROP_BY_GPS_LOCATION:
            case ID_ENTER_AIRDROP_BY_CELL_LOCATION:
            case ID_ON_USER_ENTER_AIRDROP:
            case ID_ON_USER_LEAVE_AIRDROP:
                mAirdropController.addListener(key, observer);
                break;
            case ID_UPDATE_TOKEN:
                mHttpServiceNotification.addListener(key, observer);
                break;
            // The friend request key 57, declared beside these, has its own case below.
            case ID_UPDATE_MY_STICKER_CHANGED:
            case ID_UPDATE_STICKER_SET_CHANGED:
            case ID_PURCHASE_HISTORY_CHANGED:
                mStickerChatManagerNotification.addListener(key, observer);
                break;
            // The config-changed keys 58 to 61 and the update keys 34 to 41 share one system
            // config notifier.
            case ID_CONFIG_HOT_EVENTS_CHANGED:
            case ID_CONFIG_NOTIFICATION_CHANGED:
            case ID_CONFIG_STICKER_SHOP_CHANGED:
            case ID_CONFIG_GENERAL_CHANGED:
            case ID_ON_UPDATE_VERSION:
            case ID_ON_UPDATE_ABUSE:
            case ID_ON_UPDATE_INVITATION:
            case ID_ON_UPDATE_MEMBER_SHIP_CONFIG:
            case ID_ON_UPDATE_NEARBY_CONFIG:
            case ID_ON_UPDATE_TEMP_PUBLIC_GROUP_CONFIG:
            case ID_ON_UPDATE_PUBLIC_GROUP_CONFIG:
            case ID_ON_UPDATE_RANDOM_CHAT_CONFIG:
                mSystemConfigNotification.addListener(key, observer);
                break;
            case ID_FRIEND_REQUEST_NEW_UNREAD:
                mFriendRequestNotification.addListener(key, observer);
                break;
            case ID_ON_NETWORK_STATE_CHANGE:
            case ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE:
            case ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE:
                mNetworkStateNotification.addListener(key, observer);
                break;
            // The notifier is fetched on each call instead of from a field, so this case works
            // even if init has not run.
            case ID_ON_NEW_GAME_CENTER_NOTIFICATION:
                GameCenterNotifier.getInstance().addListener(key, observer);
                break;

            // All 22 story keys fall through to one call; the blank lines only group them by
            // action.
            case ID_ON_STORY_UNREAD_UPDATED:
            case ID_ON_STORY_UNREAD_COMMENT_UPDATED:
            case ID_ON_STORY_UN_SEND_COUNTER_UPDATED:

            case ID_ON_STORY_CREATE_START:
            case ID_ON_STORY_CREATE_MULTI_START:
            case ID_ON_STORY_CREATE_SUCCESS:
            case ID_ON_STORY_CREATE_FAILURE:

            case ID_ON_STORY_DELETE_START:
            case ID_ON_STORY_DELETE_SUCCESS:
            case ID_ON_STORY_DELETE_FAILURE:

            case ID_ON_STORY_ADD_COMMENT_START:
            case ID_ON_STORY_ADD_COMMENT_SUCCESS:
            case ID_ON_STORY_ADD_COMMENT_FAILURE:
            case ID_ON_STORY_REMOVE_COMMENT_START:
            case ID_ON_STORY_REMOVE_COMMENT_SUCCESS:
            case ID_ON_STORY_REMOVE_COMMENT_FAILURE:

            case ID_ON_STORY_ADD_LIKE_START:
            case ID_ON_STORY_ADD_LIKE_SUCCESS:
            case ID_ON_STORY_ADD_LIKE_FAILURE:
            case ID_ON_STORY_REMOVE_LIKE_START:
            case ID_ON_STORY_REMOVE_LIKE_SUCCESS:
            case ID_ON_STORY_REMOVE_LIKE_FAILURE:
                mStoryControllerNotifier.addListener(key, observer);
                break;
            case ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT:
            case ID_ON_PUBLIC_GROUP_INFO_CHANGE:
            case ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE:
                mPublicGroupNotification.addListener(key, observer);
                break;
            case ID_ON_RANDOM_CHAT_SESSION_CREATED:
            case ID_ON_RANDOM_CHAT_SESSION_ENDED:
                mRandomChatNotification.addListener(key, observer);
                break;
        }
    }

    /**
     * Mirrors registerEvent key for key. A key moved to another component must be moved in both
     * switches, or removal would target a component that never received the observer.
     */
    @Override
    public void unRegisterEvent(int key, FentarioObserver observer) {
        // As in registerEvent, a key without a case makes unregistering a no-op.
        switch (key) {
            case ID_ON_LOGIN_SUCCESS:
            case ID_ON_AUTH:
            case ID_ON_DISCONNECT:
            case ID_ON_KICK_SUB:
            case ID_ON_KICK_UN_SUB:
                mLoginNotification.removeListener(key, observer);
                break;
            case ID_ON_USER_ONLINE_STATUS_CHANGED:
            case ID_ON_GET_CONTACTS_COMPLETE:
            case ID_ON_GET_CONTACTS_AFTER_ADDRESS_BOOK:
            case ID_ON_GET_FRIENDS_AND_PROFILES_SUCCESS:
            case ID_ON_GET_FRIENDS_AND_PROFILES_FAILED:
            case ID_ON_NEW_PROFILE:
            case ID_ON_PROFILE_CHANGED:
            case ID_ON_UPDATE_MYSELF:
            case ID_ON_DELETE_PHONE_FRIENDS:
            case ID_ON_PHONE_NUMBER_DELETED:
            case ID_ON_DELETE_SOCIAL_FRIENDS:
            case ID_ON_CONTACTS_FRIENDS_UPDATE:
                mContactsManagerNotification.removeListener(key, observer);
                break;
            // Same seven keys as the session group in registerEvent, listed in a different order;
            // for a switch only the set of labels matters.
            case ID_ON_GET_GROUPS_COMPLETE:
            case ID_ON_CHANGE_GROUP_NAME_SUCCESS:
            case ID_ON_SESSION_INFO_UPDATED:
            case ID_ON_SESSION_LIST_UPDATED:
            case ID_CHAT_MESSAGE_RECORDING_CHANGE:
            case ID_CHAT_MESSAGE_TYPING_CHANGE:
            case ID_CHAT_SESSION_NEED_TO_TOP:
                mChatSessionNotification.removeListener(key, observer);
                break;
            case ID_CHAT_BROADCAST_SENT:
            case ID_CHAT_MESSAGE_NEW:
            case ID_CHAT_MESSAGE_UPDATE:
            case ID_CHAT_MESSAGE_DELETE:
            case ID_CHAT_MESSAGE_CLEAR_ALL:
            case ID_CHAT_CLEAR_CHAT_HISTORY:
            case ID_SENT_MESSAGE_STATE_CHANGE:
            case ID_ON_MESSAGE_EXTRA_CHANGE:
                mChatMessagesNotification.removeListener(key, observer);
                break;
            case ID_ON_ADDRESS_BOOK_UPDATE_SUCCESS:
            case ID_ON_ADDRESS_BOOK_UPDATE_FAILED:
            case ID_ON_ADDRESS_BOOK_GET_INVITE_SUCCESS:
            case ID_ON_START_UPLOAD_ALL:
            case ID_ON_ADDRESS_BOOK_CHANGE:
                mAddressBookNotification.removeListener(key, observer);
                break;
            case ID_ON_APP_SWITCH_FOREGROUND:
            case ID_ON_APP_SWITCH_BACKGROUND:
            case ID_ON_REPORT_APP_IN_BACKGROUND_TIME:
                mSwitchRunningTaskController.removeListener(key, observer);
                break;
            case ID_VOICE_MSG_PLAY:
            case ID_VOICE_MSG_STOP:
                mMediaPlayerManager.removeListener(key, observer);
                break;
            case ID_ENTER_AIRDROP_BY_GPS_LOCATION:
            case ID_ENTER_AIRDROP_BY_CELL_LOCATION:
            case ID_ON_USER_ENTER_AIRDROP:
            case ID_ON_USER_LEAVE_AIRDROP:
                mAirdropController.removeListener(key, observer);
                break;
            case ID_UPDATE_TOKEN:
                mHttpServiceNotification.removeListener(key, observer);
                break;
            case ID_UPDATE_MY_STICKER_CHANGED:
            case ID_UPDATE_STICKER_SET_CHANGED:
            case ID_PURCHASE_HISTORY_CHANGED:
                mStickerChatManagerNotification.removeListener(key, observer);
                break;
            // Same twelve keys as the config group in registerEvent, with the nearby and public
            // group entries in a different order.
            case ID_CONFIG_HOT_EVENTS_CHANGED:
            case ID_CONFIG_NOTIFICATION_CHANGED:
            case ID_CONFIG_STICKER_SHOP_CHANGED:
            case ID_CONFIG_GENERAL_CHANGED:
            case ID_ON_UPDATE_VERSION:
            case ID_ON_UPDATE_ABUSE:
            case ID_ON_UPDATE_INVITATION:
            case ID_ON_UPDATE_MEMBER_SHIP_CONFIG:
            case ID_ON_UPDATE_TEMP_PUBLIC_GROUP_CONFIG:
            case ID_ON_UPDATE_PUBLIC_GROUP_CONFIG:
            case ID_ON_UPDATE_NEARBY_CONFIG:
            case ID_ON_UPDATE_RANDOM_CHAT_CONFIG:
                mSystemConfigNotification.removeListener(key, observer);
                break;
            case ID_FRIEND_REQUEST_NEW_UNREAD:
                mFriendRequestNotification.removeListener(key, observer);
                break;
            case ID_ON_NETWORK_STATE_CHANGE:
            case ID_ON_NETWORK_WIFI_SIGNAL_LEVEL_CHANGE:
            case ID_ON_NETWORK_CELLULAR_SIGNAL_LEVEL_CHANGE:
                mNetworkStateNotification.removeListener(key, observer);
                break;
            // Fetched fresh here too, so this pairs with the registerEvent case without relying on
            // init.
            case ID_ON_NEW_GAME_CENTER_NOTIFICATION:
                GameCenterNotifier.getInstance().removeListener(key, observer);
                break;

            // The same 22 story keys fall through to the single story notifier call below.
            case ID_ON_STORY_UNREAD_UPDATED:
            case ID_ON_STORY_UNREAD_COMMENT_UPDATED:
            case ID_ON_STORY_UN_SEND_COUNTER_UPDATED:

            case ID_ON_STORY_CREATE_START:
            case ID_ON_STORY_CREATE_MULTI_START:
            case ID_ON_STORY_CREATE_SUCCESS:
            case ID_ON_STORY_CREATE_FAILURE:

            case ID_ON_STORY_DELETE_START:
            case ID_ON_STORY_DELETE_SUCCESS:
            case ID_ON_STORY_DELETE_FAILURE:

            case ID_ON_STORY_ADD_COMMENT_START:
            case ID_ON_STORY_ADD_COMMENT_SUCCESS:
            case ID_ON_STORY_ADD_COMMENT_FAILURE:
            case ID_ON_STORY_REMOVE_COMMENT_START:
            case ID_ON_STORY_REMOVE_COMMENT_SUCCESS:
            case ID_ON_STORY_REMOVE_COMMENT_FAILURE:

            case ID_ON_STORY_ADD_LIKE_START:
            case ID_ON_STORY_ADD_LIKE_SUCCESS:
            case ID_ON_STORY_ADD_LIKE_FAILURE:
            case ID_ON_STORY_REMOVE_LIKE_START:
            case ID_ON_STORY_REMOVE_LIKE_SUCCESS:
            case ID_ON_STORY_REMOVE_LIKE_FAILURE:
                mStoryControllerNotifier.removeListener(key, observer);
                break;
            case ID_ON_PUBLIC_GROUP_REQUESTS_NEW_COUNT:
            case ID_ON_PUBLIC_GROUP_INFO_CHANGE:
            case ID_ON_PUBLIC_GROUP_MY_GROUP_CHANGE:
                mPublicGroupNotification.removeListener(key, observer);
                break;
            case ID_ON_RANDOM_CHAT_SESSION_CREATED:
            case ID_ON_RANDOM_CHAT_SESSION_ENDED:
                mRandomChatNotification.removeListener(key, observer);
                break;
        }
    }
}
