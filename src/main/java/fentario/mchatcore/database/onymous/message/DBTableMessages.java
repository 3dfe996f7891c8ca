/*
 * Stores chat messages of several session kinds in one SQLite table and rebuilds them into message
 * objects. Most public methods build a WHERE clause by joining column names with numeric values
 * from the message owner or chat session. They run it while holding DBMessagesHelper.gLock, take a
 * database from getDBHelper(), and close cursor and database in a finally block. Writes go through
 * toContentValues, which serializes the message into the content blob; reads go through
 * createMessageListFromCursor and cursor2Message, which choose an owner and a message class from
 * the stored types and parse the blob back. The state column is a bit set: updates OR bits in and
 * filters test them with &, and failures inside the database calls are logged and turned into
 * null, false, an empty list or a default value.
 */
package fentario.mchatcore.database.onymous.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.IMoDBTable;
import fentario.mchatcore.database.base.MoDBHelperBase;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionPublicGroup;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.msg.AChatMessage2;
import fentario.mchatcore.model.msg.MoChatGameWebMessage;
import fentario.mchatcore.model.msg.MoChatImageMessage;
import fentario.mchatcore.model.msg.MoChatLocationMessage;
import fentario.mchatcore.model.msg.MoChatNameCardMessage;
import fentario.mchatcore.model.msg.MoChatStickerMessage;
import fentario.mchatcore.model.msg.MoChatStickerNewMessage;
import fentario.mchatcore.model.msg.MoChatStickerShareMessage;
import fentario.mchatcore.model.msg.MoChatSystemMessage;
import fentario.mchatcore.model.msg.MoChatTextMessage;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.msg.MoChatVoiceMessage;
import fentario.mchatcore.model.msg.MoChatYoutubeMessage;
import fentario.mchatcore.model.msg.TMessageType;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.model.msg.owner.MsgOwnerBroadcast;
import fentario.mchatcore.model.msg.owner.MsgOwnerGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerPrivate;
import fentario.mchatcore.model.msg.owner.MsgOwnerPublicGroup;
import fentario.mchatcore.model.msg.owner.MsgOwnerRandomChat;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

/**
 * Singleton gateway to the _messages table with no instance fields, so every effect of its methods
 * lives in the database; onCreate and getDBHelper are its IMoDBTable hooks.
 */
public class DBTableMessages implements IMoDBTable {

    private static final String TAG         = "DBTableMessages";
    /**
     * Values written to the direction column: writers store exactly 1 or 0, while cursor2Message
     * reads any non-zero value as incoming.
     */
    private static final int    IN_COMING   = 1;
    private static final int    OUT_GOING   = 0;

    /**
     * Created lazily by getIns; making that static method synchronized keeps two threads from each
     * creating an instance.
     */
    private static DBTableMessages _ins;

    public synchronized static DBTableMessages getIns() {
        if (_ins == null) {
            _ins = new DBTableMessages();
        }
        return _ins;
    }

    /**
     * Private, so getIns is the only way to obtain the instance.
     */
    private DBTableMessages() {

    }

    // For the msg table
    static final String TABLE_NAME_MESSAGE   = "_messages";

    /**
     * message_id is the INTEGER PRIMARY KEY and holds the message's own id from getMsgId();
     * insertOrUpdateMessage uses it to choose between update and insert.
     */
    static final String MESSAGE_LOCAL_ID   = "message_id";
    static final String MESSAGE_PROTOCOL_ID    = "protocol_id";
    static final String MESSAGE_MONET_ID   = "monet_id";
    static final String MESSAGE_SESSION_ID    = "session_id";
    /**
     * Holds TSessionType.getIntValue() of the message; the SQL column text is service_type.
     */
    static final String MESSAGE_SESSION_TYPE    = "service_type";
    static final String MESSAGE_TYPE    = "type";
    static final String MESSAGE_CONTENT = "content";
    static final String MESSAGE_DIRECTION    = "direction";
    static final String MESSAGE_ATTACHMENT = "attachment";
    static final String MESSAGE_KEY_WORLDS  = "keywords";
    /**
     * Bit set: updateState ORs bits in and the status queries test bits with &, so this class
     * clears bits only when a whole row is rewritten from a message through toContentValues.
     */
    static final String MESSAGE_STATE    = "state";
    static final String MESSAGE_EXTRA    = "extra";
    /**
     * msg_seq and msg_like are also added to an existing table by onUpdateAddMsgSeq.
     */
    static final String MESSAGE_SEQ = "msg_seq";
    static final String MESSAGE_LIKE = "msg_like";
    /**
     * local id returned when no stored message matches
     */
    public static final int INVALID_LOCAL_ID = -999;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless. session_id is declared REAL but is written
        // and read as a long, and private chats store 0 in it. cursor2Message reads every column
        // by name, and getColumnIndex gives -1 for a column that is missing, so each column it
        // reads has to exist in this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_MESSAGE + " "
                + "("
                + MESSAGE_LOCAL_ID + "  INTEGER PRIMARY KEY, "
                + MESSAGE_MONET_ID + " INTEGER, "
                + MESSAGE_SESSION_ID + " REAL, "
                + MESSAGE_SESSION_TYPE + " INTEGER, "
                + MESSAGE_TYPE + " INTEGER NOT NULL, "
                + MESSAGE_DIRECTION + " INTEGER, "
                + MESSAGE_ATTACHMENT + " TEXT, "
                + MESSAGE_CONTENT + " BLOB, "
                + MESSAGE_KEY_WORLDS + " TEXT, "
                + MESSAGE_STATE + " INTEGER, "
                + MESSAGE_PROTOCOL_ID + " INTEGER, "
                + MESSAGE_EXTRA + " INTEGER, "
                + MESSAGE_SEQ + " INTEGER, "
                + MESSAGE_LIKE + " INTEGER "
                + ");");
    }

    /**
     * Asks MoDBHelperBase.safeCreateColumn to add msg_seq and msg_like; toContentValues writes
     * both and cursor2Message reads both by name, so the table needs them. It runs without taking
     * gLock, unlike the other database methods here.
     */
    public void onUpdateAddMsgSeq(final SQLiteDatabase db) {
        // Logs the calling thread's id and name under the db_thread tag; the digits before "thread
        // id" differ between most methods, so the log shows which one ran on which thread.
        Log.d("db_thread", "121thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        MoDBHelperBase.safeCreateColumn(db, TABLE_NAME_MESSAGE, MESSAGE_SEQ);
        MoDBHelperBase.safeCreateColumn(db, TABLE_NAME_MESSAGE, MESSAGE_LIKE);
    }

    /**
     * Wraps the single message in a list so the batch method below does the locking and the
     * insert-or-update choice.
     */
    public void insertOrUpdateMessage(final AChatMessage2 msg) {
        Log.d("db_thread", "122thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        List<AChatMessage2> msgs = new ArrayList<AChatMessage2>();
        msgs.add(msg);
        insertOrUpdateMessage(msgs);
    }

    /**
     * Upserts each message by its own id: it queries for a row whose message_id equals
     * msg.getMsgId(), rewrites that row with the full set of values when one exists, and inserts a
     * new row otherwise. The whole batch runs under gLock, so no other locked method here can
     * change the table between the lookup and the write. A database and cursor are opened and
     * closed for each message, and a failure on one message is logged before the loop moves to the
     * next.
     */
    public void insertOrUpdateMessage(final List<AChatMessage2> msgs) {
        Log.d("db_thread", "123thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        // gLock is shared through DBMessagesHelper; every method in this class that reads or
        // writes rows, except onUpdateAddMsgSeq, synchronizes on it.
        synchronized (DBMessagesHelper.gLock) {
            String identity;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            for (AChatMessage2 msg : msgs) {
                // Example: a message whose getMsgId() is 42 gives the selection message_id=42.
                identity = new StringBuilder().append(MESSAGE_LOCAL_ID).append("=").append(msg.getMsgId()).toString();
                try {
                    db = getDBHelper().getWritableDatabase();
                    // Only whether any row comes back matters here; the null projection fetches
                    // every column.
                    cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        // The same message_id selection is reused, so at most that one row
                        // changes, since message_id is the primary key.
                        db.update(TABLE_NAME_MESSAGE, toContentValues(msg), identity, null);
                    } else {
                        // The new row's primary key comes from the message's own id placed in the
                        // values by toContentValues, not from an id chosen by SQLite.
                        db.insert(TABLE_NAME_MESSAGE, null, toContentValues(msg));
                    }
                } catch (Exception e) {
                    MoLog.e(TAG, "insertOrUpdateMessage: " + e.toString());
                } finally {
                    // Runs on every pass of the loop, so each message's cursor and database are
                    // released before the next message is handled.
                    getDBHelper().closeCursor(cursor);
                    getDBHelper().closeDB(db);
                }
            }
        }
    }

    /**
     * Sets state bits on the row picked by protocol message id, owner and direction. Group and
     * public-group rows match on session type, group id, the owner's getMsgOwnerMonetId() and
     * protocol id; private and random-chat rows match on session type, the owner's getMonetId()
     * and protocol id. Any other session type, broadcast included, hits the default case, and no
     * update runs.
     */
    public void updateState(final long protocolMsgId, final MsgOwnerBase msgOwner, final int state, boolean isIncoming) {
        Log.d("db_thread", "125thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        // Each case casts msgOwner to the owner class for its session type; an owner of another
        // class throws ClassCastException here, before any lock is taken.
        switch (msgOwner.GetSessionType()) {
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                MsgOwnerPublicGroup msgPublicGroupSession = (MsgOwnerPublicGroup) msgOwner;
                identity += MESSAGE_SESSION_TYPE + "=" + msgOwner.GetSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + msgPublicGroupSession.getPublicGroupId();
                identity += " AND " + MESSAGE_MONET_ID + "=" + msgPublicGroupSession.getMsgOwnerMonetId();
                identity += " AND " + MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
                // Example for a group owner with group 5, sender 9, protocol id 77 and isIncoming
                // true: service_type=<group type value> AND session_id=5 AND monet_id=9 AND
                // protocol_id=77 AND direction=1.
                identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                updateState(state, identity);
                break;
            case SESSION_TYPE_GROUP_CHAT:
                MsgOwnerGroup msgGroupSession = (MsgOwnerGroup) msgOwner;
                identity += MESSAGE_SESSION_TYPE + "=" + msgOwner.GetSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + msgGroupSession.getGroupId();
                identity += " AND " + MESSAGE_MONET_ID + "=" + msgGroupSession.getMsgOwnerMonetId();
                identity += " AND " + MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
                identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                updateState(state, identity);
                break;
            case SESSION_TYPE_MO_CHAT:
                // protocol id + onymous id
                MsgOwnerPrivate msgMoChatSession = (MsgOwnerPrivate) msgOwner;
                identity += MESSAGE_SESSION_TYPE + "=" + msgOwner.GetSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + msgMoChatSession.getMonetId();
                identity += " AND " + MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
                identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                updateState(state, identity);
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                // protocol id + onymous id
                MsgOwnerRandomChat randomChat = (MsgOwnerRandomChat) msgOwner;
                identity += MESSAGE_SESSION_TYPE + "=" + msgOwner.GetSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                identity += " AND " + MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
                identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                updateState(state, identity);
                break;
            default:
                break;
        }
    }

    /**
     * Matches on protocol id and direction alone, so every row with that pair, in any session,
     * receives the bits.
     */
    public void updateState(final long protocolMsgId, final int state, boolean isIncoming) {
        Log.d("db_thread", "124thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        identity += MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
        // Example: protocol id 77 and isIncoming false give protocol_id=77 AND direction=0.
        identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
        updateState(state, identity);
    }

    /**
     * Sets newState bits on rows of peer monetId whose state already holds every bit of
     * messageState, among rows whose session_id is 0 or -1. Example: messageState 4 and newState 8
     * turn a stored state 6 into 14 (6&4 is 4, so it matches; 6|8 is 14), while a state of 3 is
     * skipped because 3&4 is 0. A messageState of 0 matches every row of that peer, since x&0
     * equals 0.
     */
    public void updateState(int monetId, int messageState, int newState) {
        String identity = "";
        // SQLite gives & a higher precedence than =, so this reads as (state & m) = m.
        identity += MESSAGE_STATE + "&" + messageState + "=" + messageState;
        identity += " AND " + MESSAGE_MONET_ID + "=" + monetId;
        // The parentheses keep the OR from escaping the state and peer tests; toContentValues
        // writes 0 here for private chats.
        identity += " AND (" + MESSAGE_SESSION_ID + "=" + "0" + " OR " + MESSAGE_SESSION_ID + "=" + "-1" + ")";
        updateState(newState, identity);
    }

    /**
     * The same bit test with no peer or session filter: every row in the table holding all bits of
     * messageState gains the newState bits.
     */
    public void updateState(int messageState, int newState) {
        String identity = "";
        identity += MESSAGE_STATE + "&" + messageState + "=" + messageState;
        updateState(newState, identity);
    }

    /**
     * Shared writer for the updateState overloads: it runs UPDATE _messages set
     * state=state|newState where condition, so bits are added and none are removed. Every caller
     * builds the condition from column names and numeric values only. The write holds gLock, and a
     * failure is logged rather than thrown.
     */
    private void updateState(final int newState, final String condition) {
        Log.d("db_thread", "128thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                StringBuilder stringBuilder = new StringBuilder();
                // Example: newState 2 gives UPDATE _messages set state=state|2 where ...; a row
                // with state 5 becomes 7, and one with state 7 stays 7.
                stringBuilder.append("UPDATE ").append(TABLE_NAME_MESSAGE).append(" set ").append(MESSAGE_STATE).append("=")
                        .append(MESSAGE_STATE).append("|").append(newState).append(" where ").append(condition);
                db.execSQL(stringBuilder.toString());
            } catch (Exception e) {
                MoLog.e(TAG, "updateState: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Overwrites extra, rather than ORing into it, on every row with this protocol id, whatever
     * its session or direction.
     */
    public void updateExtraByProtocolId(final long protocolMsgId, final int extra) {
        Log.d("db_thread", "129thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String condition = MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("UPDATE ").append(TABLE_NAME_MESSAGE).append(" set ").append(MESSAGE_EXTRA).append("=")
                        .append(extra).append(" where ").append(condition);
                db.execSQL(stringBuilder.toString());
            } catch (Exception e) {
                MoLog.e(TAG, "updateExtra: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Reads the first row with this protocol id and monet id; when its stored like differs from
     * like, writes the new value to every row matching the same condition. It returns that message
     * with the requested like set, the stored message unchanged when the value was already there,
     * or null when no row matches, the row cannot be rebuilt, or the query throws. A row
     * cursor2Message cannot rebuild gives a null message, whose getLike() call throws and lands in
     * the catch.
     */
    public AChatMessage2 updateLikeByProtocolIdAndUserId(final long protocolMsgId, final int userId, final int like) {
        synchronized (DBMessagesHelper.gLock) {
            String condition = MESSAGE_PROTOCOL_ID + "=" + protocolMsgId + " AND " + MESSAGE_MONET_ID + "=" + userId;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            AChatMessage2 msg =null;
            try {
                db = getDBHelper().getWritableDatabase();
                // Every column is fetched because cursor2Message reads each one by name.
                cursor = db.query(TABLE_NAME_MESSAGE, null, condition, null, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    msg = cursor2Message(cursor);
                    // Comparing first skips the write when the value is already stored; the caller
                    // receives the message in both cases.
                    if (msg.getLike() != like) {
                        msg.setLike(like);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("UPDATE ").append(TABLE_NAME_MESSAGE).append(" set ").append(MESSAGE_LIKE).append("=")
                                .append(like).append(" where ").append(condition);
                        db.execSQL(stringBuilder.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MoLog.e(TAG, "updateExtra: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return msg;
        }
    }

    /**
     * Replaces every column of the matching row with the values of msgTemp, message_id included,
     * which comes from msgTemp.getMsgId(). The match always includes protocol id; each
     * session-type case adds session type, the peer or group and sender ids, and direction. For
     * broadcast or any type without a case only protocol_id=… is used, so every row with that
     * protocol id is rewritten.
     */
    public void updateMessageByProtocolID(final AChatMessage2 msgTemp, final long protocolMsgId, boolean isIncoming) {
        Log.d("db_thread", "130thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_PROTOCOL_ID + "=" + protocolMsgId;

            switch (msgTemp.getSessionType()) {

                case SESSION_TYPE_RANDOM_CHAT:
                    // protocol id + onymous id
                    MsgOwnerRandomChat randomChatOwner = (MsgOwnerRandomChat) msgTemp.getMsgOwner();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + msgTemp.getSessionType().getIntValue();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + randomChatOwner.getMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_MO_CHAT:
                    // protocol id + onymous id
                    MsgOwnerPrivate privateOwner = (MsgOwnerPrivate) msgTemp.getMsgOwner();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + msgTemp.getSessionType().getIntValue();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + privateOwner.getMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_GROUP_CHAT:
                    // protocol id + session + session_id + monetid
                    MsgOwnerGroup groupOwner = (MsgOwnerGroup) msgTemp.getMsgOwner();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + msgTemp.getSessionType().getIntValue();
                    identity += " AND " + MESSAGE_SESSION_ID + "=" + groupOwner.getGroupId();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + groupOwner.getMsgOwnerMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    // protocol id + session + session_id + monetid
                    MsgOwnerPublicGroup publicGroupOwner = (MsgOwnerPublicGroup) msgTemp.getMsgOwner();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + msgTemp.getSessionType().getIntValue();
                    identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupOwner.getPublicGroupId();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + publicGroupOwner.getMsgOwnerMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
                    break;

                default:
                    break;
            }

            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                // The count of changed rows that update returns is ignored; no matching row is not
                // treated as an error.
                db.update(TABLE_NAME_MESSAGE, toContentValues(msgTemp), identity, null);
            } catch (Exception e) {
                MoLog.e(TAG, "updateMessageByProtocolID: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Rewrites the row with this local id only if it also holds msgTemp's getMsgOwnerMonetId() and
     * the given direction; otherwise nothing changes. Because the values come from
     * toContentValues, the row's message_id is set to msgTemp.getMsgId() as well.
     */
    public void updateMessageByLocalID(final AChatMessage2 msgTemp, final long localId, boolean isIncoming) {
        Log.d("db_thread", "131thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_LOCAL_ID + "=" + localId;
            identity += " AND " + MESSAGE_MONET_ID + "=" + msgTemp.getMsgOwnerMonetId();
            identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);

            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.update(TABLE_NAME_MESSAGE, toContentValues(msgTemp), identity, null);
            } catch (Exception e) {
                MoLog.e(TAG, "updateMessageByLocalID: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Loads one page of a session's messages keyed on local id. With isDesk true it takes rows
     * below pageStartLocalId newest first and then reverses them, giving the block just before the
     * start id in ascending order; with isDesk false it takes rows above it oldest first. Example:
     * ids 1 to 50, start 40, pageSize 10, isDesk true: the query yields 39 down to 30 and the list
     * is 30 to 39. Private chats are selected by peer id; random chats, groups and public groups
     * by session_id.
     */
    public List<AChatMessage2> getMessages(int pageSize, ChatSessionBase currentSession, int pageStartLocalId, boolean isDesk) {
        Log.d("db_thread", "132thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        switch (currentSession.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                // Example: peer 9, start 40, isDesk true gives service_type=<private type value>
                // AND monet_id=9 AND message_id<40.
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;
            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;
            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + randomChat.getSessionId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;
            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;
            default:
                break;
        }
        // identity stays empty only for a session type without a case, such as broadcast; null is
        // returned before the lock is taken.
        if (Util.isNullOrEmpty(identity)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                String order = MESSAGE_LOCAL_ID + (isDesk ? " DESC" : " ASC");
                // The limit "0,n" means offset 0 and at most n rows.
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, order, "0," + pageSize);
                // Passing isDesk makes the list builder put each row at the front, which undoes
                // the DESC order; an empty list comes back when no row is left.
                return createMessageListFromCursor(cursor, isDesk);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            // Reached only after an exception was logged; the handles were already closed in the
            // finally block.
            return null;
        }

    }

    /**
     * The same paging as the method above but with a fixed page of 20 rows starting at offset
     * startIndex within the filtered, ordered rows; dummy is never read. Example: isDesk true,
     * start id 100, startIndex 20: rows below 100 are taken newest first, the first 20 are
     * skipped, and the next 20 are returned in ascending order. Returns null for an unsupported
     * session type or on failure.
     */
    public List<AChatMessage2> getMessages(int pageStartLocalId, int startIndex, int dummy, ChatSessionBase currentSession, boolean isDesk) {
        Log.d("db_thread", "132thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        int pageSize = 20;

        switch (currentSession.getSessionType()) {

            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + randomChat.getSessionId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                identity += " AND " + MESSAGE_LOCAL_ID + (isDesk ? "<" : ">") + pageStartLocalId;
                break;

            default:
                break;
        }
        if (Util.isNullOrEmpty(identity)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();

                String order = MESSAGE_LOCAL_ID + (isDesk ? " DESC" : " ASC");
                // startIndex and pageSize form an offset,count limit; for example 40,20 returns
                // rows 41 to 60 of the ordered result.
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, order, startIndex + "," + pageSize);
                return createMessageListFromCursor(cursor, isDesk);

            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return null;
        }

    }

    /**
     * Returns every row with this protocol id and direction across all sessions, in whatever order
     * SQLite yields since no ORDER BY is given; null on failure.
     */
    public List<AChatMessage2> getMessagesByProtocolId(long protocol_id, boolean isIncoming) {
        Log.d("db_thread", "133thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_PROTOCOL_ID + "=" + protocol_id;
            identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                // The clause holds only numbers and column names, so it is pasted into the raw
                // SELECT with no bound arguments.
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_MESSAGE + " WHERE " + identity + ";", null);
                return createMessageListFromCursor(cursor);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return null;
        }
    }

    /**
     * Finds one peer's messages whose state has every bit of oldStatus and lacks at least one bit
     * of excStatus, limited to session_id 0 or -1 and the given direction. Example: oldStatus 1,
     * excStatus 6: state 3 passes (3&1 is 1, 3&6 is 2, not 6) while state 7 is dropped (7&6 is 6).
     * An excStatus of 0 matches nothing, since x&0 is 0 and the test needs it to differ from 0.
     */
    public List<AChatMessage2> getMessagesByStatus(boolean isIncoming, int onymous_id, int oldStatus, int excStatus) {
        Log.d("db_thread", "134thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_STATE + "&" + oldStatus + "=" + oldStatus;
            // != here means at least one excStatus bit is missing; it does not require all of them
            // to be missing.
            identity += " AND " + MESSAGE_STATE + "&" + excStatus + "!=" + excStatus;
            identity += " AND " + MESSAGE_MONET_ID + "=" + onymous_id;
            identity += " AND (" + MESSAGE_SESSION_ID + "=" + "0" + " OR " + MESSAGE_SESSION_ID + "=" + "-1" + ")";
            identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                return createMessageListFromCursor(cursor);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return null;
        }
    }

    /**
     * As above without the peer filter, so rows of every peer with session_id 0 or -1 are
     * considered.
     */
    public List<AChatMessage2> getMessagesByStatus(boolean isIncoming, int oldStatus, int excStatus) {
        Log.d("db_thread", "135thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_STATE + "&" + oldStatus + "=" + oldStatus;
            identity += " AND " + MESSAGE_STATE + "&" + excStatus + "!=" + excStatus;
            identity += " AND (" + MESSAGE_SESSION_ID + "=" + "0" + " OR " + MESSAGE_SESSION_ID + "=" + "-1" + ")";
            identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                return createMessageListFromCursor(cursor);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return null;
        }
    }

    /**
     * Returns at most pageSize rows, oldest local id first, whose state holds every bit of status,
     * limited to session_id 0 or -1 and the given direction; there is no excluded-bit test here.
     */
    public List<AChatMessage2> getMessagesByStatus(int pageSize, boolean isIncoming, int status) {
        Log.d("db_thread", "135thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            identity += MESSAGE_STATE + "&" + status + "=" + status;
            identity += " AND (" + MESSAGE_SESSION_ID + "=" + "0" + " OR " + MESSAGE_SESSION_ID + "=" + "-1" + ")";
            identity += " AND " + MESSAGE_DIRECTION + "=" + (isIncoming ? IN_COMING : OUT_GOING);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                String order = MESSAGE_LOCAL_ID + " ASC";
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, order,
                        "0," + pageSize);
                return createMessageListFromCursor(cursor);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return null;
        }
    }

    /**
     * Returns all stored messages of a session with no ORDER BY, or null for other session types
     * or on failure. Unlike the paging getMessages methods, random chats are matched here by peer
     * id, not by session_id.
     */
    public List<AChatMessage2> getMessages(ChatSessionBase currentSession) {
        Log.d("db_thread", "136thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        switch (currentSession.getSessionType()) {

            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                break;

            default:
                break;
        }

        if (Util.isNullOrEmpty(identity)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                return createMessageListFromCursor(cursor);
            } catch (Exception e) {
                MoLog.e(TAG, "getMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return null;
    }

    /**
     * Collects a session's image and video messages in ascending local-id order. It returns null
     * when the session type has no case, but an empty list, not null, when the query throws,
     * because allMsgs is created before the try.
     */
    public List<AChatMessage2> getImgVideoMessages(ChatSessionBase currentSession) {
        Log.d("db_thread", "137thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        String identity = "";
        switch (currentSession.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                // Parenthesised because AND binds tighter than OR; without the brackets any video
                // row in the table would match regardless of session.
                identity += " AND (" + MESSAGE_TYPE +  "=" + TMessageType.IMAGE_MESSAGE.getIntValue()
                + " OR " + MESSAGE_TYPE +  "=" + TMessageType.VIDEO_MSG.getIntValue() + " )";
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                identity += " AND (" + MESSAGE_TYPE +  "=" + TMessageType.IMAGE_MESSAGE.getIntValue()
                        + " OR " + MESSAGE_TYPE +  "=" + TMessageType.VIDEO_MSG.getIntValue() + " )";
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                identity += " AND (" + MESSAGE_TYPE +  "=" + TMessageType.IMAGE_MESSAGE.getIntValue()
                        + " OR " + MESSAGE_TYPE +  "=" + TMessageType.VIDEO_MSG.getIntValue() + " )";
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                identity += " AND (" + MESSAGE_TYPE +  "=" + TMessageType.IMAGE_MESSAGE.getIntValue()
                        + " OR " + MESSAGE_TYPE +  "=" + TMessageType.VIDEO_MSG.getIntValue() + " )";
                break;

            default:
                break;
        }

        if (Util.isNullOrEmpty(identity)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            List<AChatMessage2> allMsgs = new ArrayList<AChatMessage2>();
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, MESSAGE_LOCAL_ID + " ASC");
                List<AChatMessage2> msgs = createMessageListFromCursor(cursor);
                allMsgs.addAll(msgs);
            } catch (Exception e) {
                MoLog.e(TAG, "getImgVideoMessages: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return allMsgs;
        }
    }

    /**
     * True when at least one row of the session exists, system messages included; false for other
     * session types, for no rows, or when the query throws.
     */
    public boolean isHasMessageExist(ChatSessionBase currentSession) {
        Log.d("db_thread", "138thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        String identity = "";
        switch (currentSession.getSessionType()) {

            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                break;

            default:
                break;
        }

        if (Util.isNullOrEmpty(identity)) {
            return false;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                // Only a non-zero count matters; no row content is read.
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MoLog.e(TAG, "isHasMessageExist: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return false;
    }

    /**
     * The same test as isHasMessageExist, but rows of type SYSTEM_MSG are ignored, so a session
     * holding only system messages reports false.
     */
    public boolean isHasMessageHistoryExist(ChatSessionBase currentSession) {
        Log.d("db_thread", "139thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        String identity = "";
        switch (currentSession.getSessionType()) {

            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                identity += " AND " + MESSAGE_TYPE +  "<>" + TMessageType.SYSTEM_MSG.getIntValue();
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                identity += " AND " + MESSAGE_TYPE +  "<>" + TMessageType.SYSTEM_MSG.getIntValue();
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                identity += " AND " + MESSAGE_TYPE +  "<>" + TMessageType.SYSTEM_MSG.getIntValue();
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                identity += " AND " + MESSAGE_TYPE +  "<>" + TMessageType.SYSTEM_MSG.getIntValue();
                break;

            default:
                break;
        }

        if (Util.isNullOrEmpty(identity)) {
            return false;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            try {
                db = getDBHelper().getReadableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MoLog.e(TAG, "isHasMessageHistoryExist: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
        }
        return false;
    }

    /**
     * Deletes all messages of a session and returns them. It reads the rows and deletes with the
     * same condition under one hold of gLock, so no locked writer here can add a matching row
     * between the two steps. Returns null for other session types or when the query fails; if only
     * the delete fails, the rows are returned but stay stored.
     */
    public List<AChatMessage2> deleteMessage(ChatSessionBase currentSession) {
        Log.d("db_thread", "140thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        String identity = "";
        switch (currentSession.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                ChatSessionPrivate privateChats = (ChatSessionPrivate) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + privateChats.getMonetId();
                break;

            case SESSION_TYPE_GROUP_CHAT:
                ChatSessionGroup groupChats = (ChatSessionGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + groupChats.getGroupId();
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                ChatSessionRandomChat randomChat = (ChatSessionRandomChat) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_MONET_ID + "=" + randomChat.getMonetId();
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                ChatSessionPublicGroup publicGroupChats = (ChatSessionPublicGroup) currentSession;
                identity += MESSAGE_SESSION_TYPE + "=" + currentSession.getSessionType().getIntValue();
                identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupChats.getPublicGroupId();
                break;

            default:
                break;
        }

        if (Util.isNullOrEmpty(identity)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (DBMessagesHelper.gLock) {
            List<AChatMessage2> msgs = null;

            try {
                db = getDBHelper().getWritableDatabase();
                cursor = db.query(TABLE_NAME_MESSAGE, null, identity, null, null, null, null);
                msgs = createMessageListFromCursor(cursor);
                // Rows that cursor2Message could not rebuild are deleted too, though they are
                // absent from the returned list.
                db.delete(TABLE_NAME_MESSAGE, identity, null);

            } catch (Exception e) {
                MoLog.e(TAG, "deleteMessage: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return msgs;
        }
    }

    /**
     * Looks up the local id already stored for a message, keyed on protocol id, session type and
     * direction, plus the owner's getMonetId() for private and random chats or the group id and
     * getMsgOwnerMonetId() for groups and public groups. Returns the first match's message_id, or
     * INVALID_LOCAL_ID when nothing matches or the query throws.
     */
    public int getExistLocalID(AChatMessage2 msg) {
        Log.d("db_thread", "141thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            String identity = "";
            switch (msg.getSessionType()) {

                case SESSION_TYPE_RANDOM_CHAT:
                    MsgOwnerRandomChat randomChatOwner = (MsgOwnerRandomChat) (msg.getMsgOwner());
                    identity += MESSAGE_PROTOCOL_ID + "=" + msg.getProtocolMsgId();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + randomChatOwner.GetSessionType().getIntValue();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + randomChatOwner.getMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (msg.isIncoming() ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_MO_CHAT:
                    MsgOwnerPrivate privateOwner = (MsgOwnerPrivate) (msg.getMsgOwner());
                    identity += MESSAGE_PROTOCOL_ID + "=" + msg.getProtocolMsgId();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + privateOwner.GetSessionType().getIntValue();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + privateOwner.getMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (msg.isIncoming() ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                    MsgOwnerPublicGroup publicGroupOwner = (MsgOwnerPublicGroup) (msg.getMsgOwner());
                    identity += MESSAGE_PROTOCOL_ID + "=" + msg.getProtocolMsgId();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + publicGroupOwner.GetSessionType().getIntValue();
                    identity += " AND " + MESSAGE_SESSION_ID + "=" + publicGroupOwner.getPublicGroupId();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + msg.getMsgOwnerMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (msg.isIncoming() ? IN_COMING : OUT_GOING);
                    break;

                case SESSION_TYPE_GROUP_CHAT:
                    MsgOwnerGroup groupOwner = (MsgOwnerGroup) (msg.getMsgOwner());
                    identity += MESSAGE_PROTOCOL_ID + "=" + msg.getProtocolMsgId();
                    identity += " AND " + MESSAGE_SESSION_TYPE + "=" + groupOwner.GetSessionType().getIntValue();
                    identity += " AND " + MESSAGE_SESSION_ID + "=" + groupOwner.getGroupId();
                    identity += " AND " + MESSAGE_MONET_ID + "=" + msg.getMsgOwnerMonetId();
                    identity += " AND " + MESSAGE_DIRECTION + "=" + (msg.isIncoming() ? IN_COMING : OUT_GOING);
                    break;

                // Broadcast messages return at once without a query.
                case SESSION_TYPE_BROADCAST:
                    return INVALID_LOCAL_ID;

                default:
                    break;
            }

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = getDBHelper().getReadableDatabase();
                // Only message_id is fetched, so column 0 of the cursor is that id.
                cursor = db.query(TABLE_NAME_MESSAGE, new String[] {
                        MESSAGE_LOCAL_ID
                }, identity, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "getExistLocalID: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return INVALID_LOCAL_ID;
        }
    }

    /**
     * Deletes at most one row, since message_id is the primary key; a missing id deletes nothing.
     */
    public void deleteMessageByLocalId(int localId) {
        Log.d("db_thread", "142thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_MESSAGE, MESSAGE_LOCAL_ID + "=" + localId, null);
            } catch (Exception e) {
                MoLog.e(TAG, "deleteMessageByLocalId: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Empties the table but keeps it: a null where clause deletes every row.
     */
    public void clearAllMessage() {
        Log.d("db_thread", "143thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            SQLiteDatabase db = null;
            try {
                db = getDBHelper().getWritableDatabase();
                db.delete(TABLE_NAME_MESSAGE, null, null);
            } catch (Exception e) {
                MoLog.e(TAG, "clearAllMessage: " + e.toString());
            } finally {
                getDBHelper().closeDB(db);
            }
        }
    }

    /**
     * Returns the largest message_id in the table, not that value plus one, by reading the first
     * row of a descending sort. It returns 1 when the table is empty or the query throws. Example:
     * stored ids 3, 7 and 12 give 12.
     */
    public int getNextLocalID() {
        Log.d("db_thread", "144thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());
        synchronized (DBMessagesHelper.gLock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getDBHelper().getReadableDatabase();
                String order = MESSAGE_LOCAL_ID + " DESC";
                cursor = db.query(TABLE_NAME_MESSAGE, new String[] {
                        MESSAGE_LOCAL_ID
                }, null, null, null, null, order, "0, 1");
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                MoLog.e(TAG, "getNextLocalID: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return 1;
        }
    }

    /**
     * Counts how many of the latest private-chat messages with this peer are incoming in an
     * unbroken run. It pages backwards through the peer's rows newest first, in batches of
     * maxHarassCount, skipping system messages and gathering up to maxHarassCount others; a system
     * message of type EHarassTip ends the scan early. A maxHarassCount of 0 or less skips the
     * loop, leaving an empty list and a result of 0; a query failure also gives 0.
     */
    public int getHarassDataCounter(int monetId, int maxHarassCount) {
        Log.d("db_thread", "145thread id = " + Thread.currentThread().getId() + "thread name = " + Thread.currentThread().getName());

        synchronized (DBMessagesHelper.gLock) {
            // Upper bound on local ids for the next batch; it starts at Integer.MAX_VALUE so the
            // first batch covers the newest rows, and drops to each visited message's id.
            int currentIdx = Integer.MAX_VALUE;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<AChatMessage2> msgs = new ArrayList<AChatMessage2>();

            try {
                db = getDBHelper().getReadableDatabase();
                // Each pass asks for up to maxHarassCount older rows even when fewer are still
                // needed; rows past the point where enough are gathered are not visited.
                while (msgs.size() < maxHarassCount) {
                    String condition = "";
                    condition += MESSAGE_SESSION_TYPE + "=" + TSessionType.SESSION_TYPE_MO_CHAT.getIntValue();
                    condition += " AND " + MESSAGE_MONET_ID + "=" + monetId;
                    condition += " AND " + MESSAGE_LOCAL_ID + "<" + currentIdx;
                    String order = MESSAGE_LOCAL_ID + " DESC";
                    cursor = db.query(TABLE_NAME_MESSAGE, null, condition, null, null, null, order,
                            "0," + maxHarassCount);
                    List<AChatMessage2> tmpMsgs = createMessageListFromCursor(cursor);
                    // Closed at once because the next pass reassigns cursor; the finally block
                    // also calls closeCursor on the last one.
                    getDBHelper().closeCursor(cursor);
                    // No older rows remain, so the count works with what has been gathered.
                    if (tmpMsgs == null || tmpMsgs.size() <= 0) {
                        break;
                    }

                    boolean hasEnoughHarassData = false;
                    for (AChatMessage2 am : tmpMsgs) {
                        // Recorded for every visited message, skipped system messages too, so the
                        // next query continues below the last message seen.
                        currentIdx = am.getMsgId();
                        if (am.getMessageType() == TMessageType.SYSTEM_MSG) {
                            // The SYSTEM_MSG check above matches the MoChatSystemMessage class
                            // that cursor2Message builds for that type.
                            if (((MoChatSystemMessage) am).getSystemMsgType() == MoChatSystemMessage.TSystemMsgType.EHarassTip) {
                                hasEnoughHarassData = true;
                            }
                        } else {
                            msgs.add(am);
                            if (msgs.size() >= maxHarassCount) {
                                // Example with maxHarassCount 3 and newest-first rows incoming A,
                                // a system message of another kind, incoming B, outgoing C: the
                                // list becomes A, B, C and the counter returns 2; with an
                                // EHarassTip right after A the list is just A and the result is 1.
                                hasEnoughHarassData = true;
                            }
                        }
                        if (hasEnoughHarassData) {
                            break;
                        }
                    }

                    if (hasEnoughHarassData) {
                        break;
                    }
                }

                // msgs is newest first, so this counts the incoming messages received since the
                // latest outgoing one, at most maxHarassCount.
                int counter = 0;
                for (AChatMessage2 am : msgs) {
                    if (!am.isIncoming()) {
                        break;
                    }
                    counter++;
                }
                return counter;
            } catch (Exception e) {
                MoLog.e(TAG, "getHarassDataCounter: " + e.toString());
            } finally {
                getDBHelper().closeCursor(cursor);
                getDBHelper().closeDB(db);
            }
            return 0;
        }
    }

    /**
     * Maps a message to a full row. The session id depends on the owner: 0 for private chats, the
     * random-chat session id, the group or public-group id, or the broadcast id; monet_id is
     * getMonetId() for private and random chats and getMsgOwnerMonetId() for the others. A session
     * type with no case leaves monet_id and session_id out of the values. serialize() may throw
     * IOException, which reaches the callers' catch blocks, so that message is not written.
     */
    private ContentValues toContentValues(AChatMessage2 msg) throws IOException {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_LOCAL_ID, msg.getMsgId());
        cv.put(MESSAGE_SESSION_TYPE, msg.getSessionType().getIntValue());

        switch (msg.getSessionType()) {
            case SESSION_TYPE_MO_CHAT:
                MsgOwnerPrivate privateOwner = (MsgOwnerPrivate) (msg.getMsgOwner());
                cv.put(MESSAGE_MONET_ID, privateOwner.getMonetId());
                // Private chats store 0 here, which the status queries select with session_id=0.
                cv.put(MESSAGE_SESSION_ID, 0L);
                break;

            case SESSION_TYPE_GROUP_CHAT:
                MsgOwnerGroup groupOwner = (MsgOwnerGroup) (msg.getMsgOwner());
                cv.put(MESSAGE_MONET_ID, groupOwner.getMsgOwnerMonetId());
                cv.put(MESSAGE_SESSION_ID, groupOwner.getGroupId());
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                MsgOwnerRandomChat randomChatOwner = (MsgOwnerRandomChat) (msg.getMsgOwner());
                cv.put(MESSAGE_MONET_ID, randomChatOwner.getMonetId());
                cv.put(MESSAGE_SESSION_ID, randomChatOwner.getSessionId());
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                MsgOwnerPublicGroup publicGroupOwner = (MsgOwnerPublicGroup) (msg.getMsgOwner());
                cv.put(MESSAGE_MONET_ID, publicGroupOwner.getMsgOwnerMonetId());
                cv.put(MESSAGE_SESSION_ID, publicGroupOwner.getPublicGroupId());
                break;

            case SESSION_TYPE_BROADCAST:
                MsgOwnerBroadcast broadcastOwner = (MsgOwnerBroadcast) (msg.getMsgOwner());
                cv.put(MESSAGE_MONET_ID, broadcastOwner.getMsgOwnerMonetId());
                cv.put(MESSAGE_SESSION_ID, broadcastOwner.getBroadcastId());
                break;

            default:
                break;
        }

        cv.put(MESSAGE_TYPE, msg.getMessageType().getIntValue());
        cv.put(MESSAGE_DIRECTION, msg.isIncoming() ? IN_COMING : OUT_GOING);
        cv.put(MESSAGE_ATTACHMENT, msg.getAttachment());
        // The serialized bytes are what cursor2Message later reads through BytesReader into
        // fillWith of the same message class.
        cv.put(MESSAGE_CONTENT, msg.serialize());
        cv.put(MESSAGE_KEY_WORLDS, msg.getKeywords());
        cv.put(MESSAGE_STATE, msg.getStatus());
        cv.put(MESSAGE_PROTOCOL_ID, msg.getProtocolMsgId());
        cv.put(MESSAGE_EXTRA, msg.getExtra());
        cv.put(MESSAGE_SEQ, msg.getSeq());
        cv.put(MESSAGE_LIKE, msg.getLike());
        return cv;
    }

    /**
     * Keeps the cursor's order.
     */
    private static List<AChatMessage2> createMessageListFromCursor(Cursor cursor) {
        return createMessageListFromCursor(cursor, false);
    }

    /**
     * Walks the cursor from its current position, before the first row for a fresh query, and
     * leaves out rows that cursor2Message returns as null. With isDesk each message is inserted at
     * the front, reversing the cursor order: rows 39, 38, 37 become 37, 38, 39. A cursor with no
     * rows gives an empty list.
     */
    private static List<AChatMessage2> createMessageListFromCursor(Cursor cursor, boolean isDesk) {
        List<AChatMessage2> msgs = new ArrayList<AChatMessage2>();
        AChatMessage2 msg;
        while (cursor.moveToNext()) {
            msg = cursor2Message(cursor);
            if (msg != null) {
                if(isDesk){
                    msgs.add(0,msg);
                }else{
                    msgs.add(msg);
                }
            }
        }
        return msgs;
    }

    /**
     * Rebuilds one message from the cursor's current row; every column is read by name, so the
     * cursor must include all of them. Group and public-group owners get the stored monet_id for
     * incoming rows but Configs.GetUserId() for outgoing ones; private and random-chat owners get
     * the stored monet_id plus the direction. Other session types, broadcast included, get a null
     * owner. The message class follows the stored message type, and a type with no case returns
     * null.
     */
    private static AChatMessage2 cursor2Message(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int msgLocalId = cursor.getInt(cursor.getColumnIndex(MESSAGE_LOCAL_ID));
        int monetId = cursor.getInt(cursor.getColumnIndex(MESSAGE_MONET_ID));
        long sessionId = cursor.getLong(cursor.getColumnIndex(MESSAGE_SESSION_ID));
        TSessionType sessionType = TSessionType.parseInt(cursor.getInt(cursor.getColumnIndex(MESSAGE_SESSION_TYPE)));
        TMessageType messageType = TMessageType.parseInt(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
        // Only 0 counts as outgoing; any other stored value is read as incoming.
        boolean isIncomming = (cursor.getInt(cursor.getColumnIndex(MESSAGE_DIRECTION)) != OUT_GOING);
        String attachment = cursor.getString(cursor.getColumnIndex(MESSAGE_ATTACHMENT));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex(MESSAGE_CONTENT));
        String keywords = cursor.getString(cursor.getColumnIndex(MESSAGE_KEY_WORLDS));
        int state = cursor.getInt(cursor.getColumnIndex(MESSAGE_STATE));
        long protoMsgId = cursor.getLong(cursor.getColumnIndex(MESSAGE_PROTOCOL_ID));
        int extra = cursor.getInt(cursor.getColumnIndex(MESSAGE_EXTRA));
        long seq = cursor.getLong(cursor.getColumnIndex(MESSAGE_SEQ));
        int like = cursor.getInt(cursor.getColumnIndex(MESSAGE_LIKE));

        AChatMessage2 amsg = null;
        MsgOwnerBase msgOwner = null;
        switch (sessionType) {
            case SESSION_TYPE_GROUP_CHAT:
                // For outgoing rows the stored monet_id is not used; the owner gets the current
                // user's id from Configs.
                msgOwner = new MsgOwnerGroup(sessionId, isIncomming ? monetId : Configs.GetUserId());
                break;

            case SESSION_TYPE_PUBLIC_GROUP_CHAT:
                // The public group id is narrowed from long to int here.
                msgOwner = new MsgOwnerPublicGroup((int) sessionId, isIncomming ? monetId : Configs.GetUserId());
                break;

            case SESSION_TYPE_MO_CHAT:
                msgOwner = new MsgOwnerPrivate(monetId, isIncomming);
                break;

            case SESSION_TYPE_RANDOM_CHAT:
                msgOwner = new MsgOwnerRandomChat(monetId, sessionId, isIncomming);
                break;

            default:
                break;
        }

        // Each branch creates the message from the row's id, owner and column values, then parses
        // the content blob into it with fillWith and calls finish on the reader. A ParseException
        // is printed and swallowed; for every type except image and video, amsg was assigned
        // before parsing, so a partly filled message is still returned.
        try {
            BytesReader reader;
            switch (messageType) {

                case TEXT_MESSAGE:
                    amsg = new MoChatTextMessage(msgLocalId, msgOwner, keywords, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case IMAGE_MESSAGE:
                    // an image message whose content fails to parse is dropped
                    MoChatImageMessage imsg = new MoChatImageMessage(msgLocalId, msgOwner, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    imsg.fillWith(reader);
                    reader.finish();
                    imsg.getImageWidth();
                    amsg = imsg;
                    break;

                case VOICE_MSG:
                    amsg = new MoChatVoiceMessage(msgLocalId, msgOwner, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case LOCATION_MSG:
                    amsg = new MoChatLocationMessage(msgLocalId, msgOwner, keywords, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case SYSTEM_MSG:
                    amsg = new MoChatSystemMessage(msgLocalId, msgOwner, keywords, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case NAME_CARD_MSG:
                    amsg = new MoChatNameCardMessage(msgLocalId, msgOwner, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case VIDEO_MSG:
                    // a video message whose content fails to parse is dropped
                    MoChatVideoMessage vmsg = new MoChatVideoMessage(msgLocalId, msgOwner, keywords, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    vmsg.fillWith(reader);
                    reader.finish();
                    vmsg.getThumbnailWidth();
                    amsg = vmsg;
                    break;

                case GAME_WEB_MSG:
                    amsg = new MoChatGameWebMessage(msgLocalId, msgOwner, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case YOUTUBE_MSG:
                    amsg = new MoChatYoutubeMessage(msgLocalId, msgOwner, keywords, attachment, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case STICKER_OLD_MSG:
                    amsg = new MoChatStickerMessage(msgLocalId, msgOwner, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case STICKER_NEW_MSG:
                    amsg = new MoChatStickerNewMessage(msgLocalId, msgOwner, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                case STICKER_SHARE_MSG:
                    amsg = new MoChatStickerShareMessage(msgLocalId, msgOwner, protoMsgId, extra);
                    reader = new BytesReader(blob);
                    amsg.fillWith(reader);
                    reader.finish();
                    break;

                // A message type without a case leaves amsg null, and the list builder drops the
                // row.
                default:
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // State, seq and like come from their own columns rather than the blob, so updateState and
        // the like update take effect without rewriting content.
        if (amsg != null) {
            amsg.updateStatus(state);
            amsg.setSeq(seq);
            amsg.setLike(like);
        }
        return amsg;
    }

    /**
     * Returns the helper held by DBMessageManager's singleton; each method asks for it on every
     * use rather than keeping a copy.
     */
    @Override
    public MoDBHelperBase getDBHelper() {
        return DBMessageManager.getIns().mDbHelper;
    }
}
