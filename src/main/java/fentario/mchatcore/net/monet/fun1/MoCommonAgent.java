/*
 * Decodes common-service packets: file-transfer replies and server notifications. processPacket
 * reads the int request id and the action byte. It routes upload, retrieve and delete segment
 * replies, with their request id, to the FileTransferManager singleton, and sends notifications to
 * handleNotification. handleNotification dispatches again on a notification id to the dialog,
 * contact, friend-request and address-book managers. Actions 11, 12 and 21 are accepted but lead
 * to no call, and every field is read from one reader that processPacket finishes in its finally
 * block.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.logic.friend.AddressBookManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.videotransfer.FileTransferManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class MoCommonAgent {
    public static final String LOG_TAG = "[MoAgent]";
    private MoCommonAgent() {}

    /**
     * Notification ids share this block with the popup action codes 0 to 2; the action codes are
     * compared only with the action byte inside a popup notification, never with a notification
     * id.
     */
    public static final byte NOTIFY_POPUP_NOTIFICATION = 2;
    public static final byte ACTION_POPUP_NOTIFICATION_IGNORE = 0;
    public static final byte ACTION_POPUP_NOTIFICATION_CLOSE_CLIENT = 1;
    public static final byte ACTION_POPUP_NOTIFICATION_LOGOUT = 2;
    public static final byte NOTIFY_ACCEPT_FRIEND_REQUEST_OR_PROFILE_UPDATE = 21;
    public static final byte NOTIFY_MAGIC_FIND = 23;
    public static final byte NOTIFY_FRIEND_JOIN = 24;
    public static final byte NOTIFY_ADDRESS_BOOK_UPLOAD = 25;

    public static final byte NOTIFY_STICKER_UNLOCK = 31;
    public static final byte NOTIFY_FRIEND_REQUEST = 41;

    public static void processPacket(MonetPacket monetPacket) {
        if (monetPacket == null || monetPacket.payload == null) {
            return;
        }
        BytesReader reader = null;
        try {
            reader = new BytesReader(monetPacket.payload);
            int reqID = reader.readInt();
            byte action = (byte) reader.readByte();
            // Actions with no case are skipped; a ParseException is printed and the packet
            // dropped.
            switch (action) {
                case MoCommonPayload.ACT_SEND_RAW_REQUEST:
                case MoCommonPayload.ACT_BINARY__WEB_API:
                    break;
                case MoCommonPayload.ACT_FETCH_IMAGE:
                    break;
                case MoCommonPayload.ACT_UPLOAD_FILE_SEGMENT:
                    handleUploadFileSegment(reqID, reader);
                    break;
                case MoCommonPayload.ACT_RETRIEVE_FILE_SEGMENT:
                    handleRetrieveFileSegment(reqID, reader);
                    break;
                case MoCommonPayload.ACT_DELETE_FILE:
                    handleDeleteFileSegment(reqID, reader);
                    break;
                case MoCommonPayload.ACT_NOTIFICATION:
                    handleNotification(reader);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.finish();
            }
        }
    }

    private static void handleDeleteFileSegment(int reqID, BytesReader reader)
            throws ParseException {
        // Delete reply layout: result byte, long file token, int segment index.
        byte resCode = (byte) reader.readByte();
        long token = reader.readLong();
        int segmentIndex = reader.readInt();

        FileTransferManager.getIns().handleDeleteFileSegmentResponse(reqID, resCode, token, segmentIndex);
    }

    private static void handleUploadFileSegment(int reqID, BytesReader reader)
            throws ParseException {
        // Upload reply layout: result byte, long token, then a short holding the next segment the
        // server expects.
        byte resCode = (byte) reader.readByte();
        long token = reader.readLong();
        short nextSegmentExpected = (short) reader.readShort();

        FileTransferManager.getIns().handleUploadFileSegmentResponse(reqID, resCode, token, nextSegmentExpected);
    }

    private static void handleRetrieveFileSegment(int reqID, BytesReader reader)
            throws ParseException {
        // Retrieve reply layout: result byte, long token, int segment index, short segment size,
        // then the segment bytes; size and content are passed on separately.
        byte resCode = (byte) reader.readByte();
        long token = reader.readLong();
        int segmentIndex = reader.readInt();
        short segmentSize = (short) reader.readShort();
        byte[] content = reader.readIntByte();

        FileTransferManager.getIns().handleRetrieveFileSegmentResponse(reqID, resCode, token, segmentIndex,
                segmentSize, content);
    }

    private static void handleNotification(BytesReader reader)
            throws ParseException {
        // Every notification starts with an id byte and a short, and both must be read before the
        // fields that depend on the id.
        byte notifyID = (byte) reader.readByte();
        int dataLen = reader.readShort();

        switch (notifyID) {
            case NOTIFY_POPUP_NOTIFICATION:
                byte imgType = (byte) reader.readByte();
                String title = reader.readVarchar();
                String content = reader.readVarchar();
                byte action = (byte) reader.readByte();
                boolean shouldDoAction = false;
                // Only actions 0, 1 and 2 raise a dialog, 0 included; for example, an action byte
                // of 3 leaves shouldDoAction false, and the popup is discarded after its fields
                // are read.
                switch(action) {
                    case ACTION_POPUP_NOTIFICATION_IGNORE:
                    case ACTION_POPUP_NOTIFICATION_CLOSE_CLIENT:
                    case ACTION_POPUP_NOTIFICATION_LOGOUT:
                        shouldDoAction = true;
                }
                if (shouldDoAction) {
                    CoreApp.getInst().showDialogActivity(action, title, content);
                }
                break;
            case NOTIFY_ACCEPT_FRIEND_REQUEST_OR_PROFILE_UPDATE:
                // The peer record is parsed from the remaining bytes and written to the friend
                // log. It is then stored through an async profile update before
                // FriendRequestManager is told the request was accepted.
                MonetPeerBuild monetPeerBuild = MonetPeerBuild.doParseBytesReader(reader);
                FileUtil.writeLog(CacheLog.getFriendLogFile(),
                        "case NOTIFY_ACCEPT_FRIEND_REQUEST_OR_PROFILE_UPDATE: { monetPeerBuild = " + monetPeerBuild.toString());
                if (Configs.IsDebug()) {
                    MoLog.i("MoagentService", "NOTIFY_ACCEPT_FRIEND_REQUEST_OR_PROFILE_UPDATE " + notifyID);
                    MoLog.i("MoagentService", "id " + monetPeerBuild.getMonetPeer2().getMonetId() + " name "
                            + monetPeerBuild.getMonetPeer2().getName());
                }

                ContactsManager.getIns().updateLocalProfileAsync(monetPeerBuild, true);
                FriendRequestManager.getIns().onAcceptFriendRequest(monetPeerBuild);
                break;
            case NOTIFY_ADDRESS_BOOK_UPLOAD:
                if (Configs.IsDebug()) {
                    MoLog.i("MoagentService", "NOTIFY_ADDRESS_BOOK_UPLOAD " + notifyID);
                }
                // This notification reads no fields here; it only makes AddressBookManager start
                // an update.
                AddressBookManager.getIns().startUpdateByServerNotify();
                break;
            case NOTIFY_FRIEND_REQUEST:
                if (Configs.IsDebug()) {
                    MoLog.i("MoagentService", "NOTIFY_FRIEND_REQUEST " + notifyID);
                }
                // FriendRequest decodes its own fields from the reader.
                FriendRequest request = new FriendRequest(reader);
                FriendRequestManager.getIns().onPushFriendRequest(request);
                break;
            // Sticker unlock only logs in debug builds; ids with no case, such as 23 and 24, are
            // ignored.
            case NOTIFY_STICKER_UNLOCK:
                if (Configs.IsDebug()) {
                    MoLog.i("MoagentService", "NOTIFY_STICKER_UNLOCK " + notifyID);
                }
                break;
        }
    }

}
