package fentario.mchatcore.model.story;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ITLVParser that Util.ParseTLVShort fills during deserialize, and as the source of
 * its own TLV entries through getTLVShorts.
 */
public class StoryObject implements Serializable, ITLVParser {
    /**
     * Fixed so that Java-serialized instances stay readable; changing it makes previously
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -7474364888341450965L;

    /**
     * The int values are what the "is_readed" column and TLV tag 17 actually store, so they must
     * not be renumbered.
     */
    public enum TReadStatus {
        EReaded(1),
        ENotRead(2);

        private int mIntValue;

        /**
         * Any value that matches neither constant falls back to EReaded. For example, 0 or 3 both
         * map to EReaded, so a stored value outside {1, 2} counts as already read.
         */
        public static TReadStatus mapIntToValue(final int value) {
            for (TReadStatus type : TReadStatus.values()) {
                if (value == type.getIntValue()) {
                    return type;
                }
            }
            return EReaded;
        }

        TReadStatus(int value) {
            mIntValue = value;
        }

        public int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Each tag names one field in the TLV stream written by getTLVShorts and read by
     * parseTLVField. Renumbering a tag makes bytes written earlier land in the wrong field or be
     * ignored.
     */
    private static final byte TAG_STORY_DB_PRIMARY_KEY = (byte) 1;
    private static final byte TAG_STORY_LOCAL_ID = (byte) 2;
    private static final byte TAG_STORY_ACTIVITY_ID = (byte) 3;
    private static final byte TAG_STORY_ITEM_TIMESTAMP = (byte) 4;
    private static final byte TAG_STORY_TIME = (byte) 5;
    private static final byte TAG_STORY_USER_ID = (byte) 6;
    private static final byte TAG_STORY_NAME = (byte) 7;
    private static final byte TAG_STORY_AVATAR = (byte) 8;
    private static final byte TAG_STORY_LIKED = (byte) 9;
    private static final byte TAG_STORY_TOTAL_COMMENTS_COUNTER = (byte) 10;
    private static final byte TAG_STORY_TOTAL_LIKES_COUNTER = (byte) 11;
    private static final byte TAG_STORY_STORY_CONTENT_OBJECT = (byte) 12;
    private static final byte TAG_STORY_LIKE_LIST_IT = (byte) 13;
    private static final byte TAG_STORY_LIKES = (byte) 14;
    private static final byte TAG_STORY_COMMENTS_IT = (byte) 15;
    private static final byte TAG_STORY_COMMENTS = (byte) 16;
    private static final byte TAG_STORY_IS_NOT_READED = (byte) 17;
    private static final byte TAG_STORY_IS_DELETE = (byte) 18;
    private static final byte TAG_STORY_PRIVACY_SETTING = (byte) 19;

    /* Content Columns */
    // INTEGER 数据库主键
    public int mDBPrimaryKey = -1;
    // INTEGER 当从网络还未返回ID之前的一个临时ID。
    public int mLocalId = 0;
    // TEXT 动态ID
    public String mActivityId = "";
    // String 动态的时间戳ID唯一标识
    public String mItemTimestamp = "";
    // INTEGER 动态发布的时间戳
    public int mTime = 0;
    // INTEGER 动态发布者的用户ID
    public int mUserId = 0;
    // TEXT 动态发布者的用户名
    public String mName = "";
    // TEXT 动态发布者的头像
    public String mAvatar = "";
    // INTEGER 自己是否喜欢
    public int mLiked = 0;
    // INTEGER 所有评论的数量
    public int mTotalCommentsCounter = -1;
    // INTEGER 所有喜欢的数量
    public int mTotalLikesCounter = -1;
    // VARBINARY 动态内容
    public StoryContentObject mStoryContentObject = new StoryContentObject();
    // TEXT 喜欢更新标签
    public String mLikeListIt = "";
    // VARBINARY 喜欢列表
    public ArrayList<StoryCommentObject> mLikes = new ArrayList<StoryCommentObject>();
    // TEXT 评论更新标签
    public String mCommentsIt = "";
    // VARBINARY 评论列表
    public ArrayList<StoryCommentObject> mComments = new ArrayList<StoryCommentObject>();
    // INTEGER 动态是否被查看过 TReadStatus 1 is already read, 2 is not read.
    public TReadStatus mReadStatus = TReadStatus.ENotRead;
    // 是否是删除记录
    public boolean mIsDelete = false;
    // VARBINARY Story隐私设置
    public StoryPrivacySetting mStoryPrivacySetting = new StoryPrivacySetting();

    /* Not Recorded In Database Fields*/
    // 发送状态
    public StoryNetNode.TSendStatus mSendStatus = StoryNetNode.TSendStatus.ESendSuccess;

    /**
     * Returns true only for a non-empty server id. isSameDataWith relies on this so that two
     * records with empty ids are not matched by string equality.
     */
    public boolean isHasActivityId() {
        return !Util.isNullOrEmpty(mActivityId);
    }

    /**
     * Two records count as the same when their local ids match, or when this record has a server
     * id equal to the other's. For example, local ids 5 and 5 match whatever the activity ids are.
     * storyObject must be non-null.
     */
    public boolean isSameDataWith(StoryObject storyObject) {
        return (mLocalId == storyObject.mLocalId) || (isHasActivityId() && mActivityId.equals(storyObject.mActivityId));
    }

    /**
     * Builds a story authored on this device before the server has returned an id. mActivityId
     * stays "", so isHasActivityId is false until a server copy replaces it. The local id comes
     * from StoryController and serves as the matching key in isSameDataWith meanwhile.
     */
    public static StoryObject createTempStoryObject(StoryContentObject storyContentObject, StoryPrivacySetting storyPrivacySetting) {
        StoryObject tmpStory = new StoryObject();
        tmpStory.mLocalId = StoryController.getInstance().getNextLocalId();
        tmpStory.mUserId = Configs.GetUserId();
        MonetPeer2 me = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        // If the contact manager has no entry for the current user, name and avatar stay "" rather
        // than null.
        if (me != null) {
            tmpStory.mName = me.getName();
            tmpStory.mAvatar = me.getAvatarUrl();
        }
        // The time is in seconds, the same unit doParse reads from the server "time" field.
        tmpStory.mTime = Util.getCurtimeSeconds();

        // The passed content and privacy objects are stored by reference, so later changes to them
        // by the caller show up in this story.
        tmpStory.mStoryContentObject = storyContentObject;
        tmpStory.mStoryPrivacySetting = storyPrivacySetting;

        return tmpStory;
    }

    /**
     * Maps one server JSON story onto a new record. mDBPrimaryKey stays -1 and mLocalId stays 0
     * because neither comes from the server.
     */
    public static StoryObject doParse(JSONObject json) {
        StoryObject storyObject = new StoryObject();
        storyObject.mDBPrimaryKey = -1;

        storyObject.mActivityId = json.optString("activityId");
        // The item timestamp is not read separately: it always mirrors the activity id for
        // server-parsed records.
        storyObject.mItemTimestamp = storyObject.mActivityId;
        // "time" must be present and numeric. optString turns a JSON number such as 1500000000
        // into "1500000000", but a missing key yields "", and parseInt then throws
        // NumberFormatException out of this method.
        storyObject.mTime = Integer.parseInt(json.optString("time"));
        storyObject.mUserId = json.optInt("userId", 0);
        storyObject.mName = json.optString("name");
        storyObject.mAvatar = json.optString("avatar");
        storyObject.mLiked = json.optInt("liked", 0);

        // When a key is absent the counter is -1, the same as the field default.
        storyObject.mTotalCommentsCounter = json.optInt("commentsCount", -1);
        storyObject.mTotalLikesCounter = json.optInt("likeListCount", -1);

        // If "content" is missing or not an object, the exception is printed and the default empty
        // StoryContentObject is kept.
        try {
            storyObject.mStoryContentObject = StoryContentObject.doParse(json.getJSONObject("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The likes list is optional: without "likeList", or if it is not an array, mLikes stays
        // empty.
        storyObject.mLikeListIt = json.optString("likeListIt");
        JSONArray likesArray = null;
        if (json.has("likeList")) {
            try {
                likesArray = json.getJSONArray("likeList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (likesArray != null) {
            // Each element is parsed on its own, so one malformed element is skipped without
            // dropping the rest.
            for (int i = 0; i < likesArray.length(); i++) {
                try {
                    StoryCommentObject likeObj = StoryCommentObject.doParse(likesArray.getJSONObject(i));
                    // The type is set after parsing, so anything StoryCommentObject.doParse set is
                    // overridden; entries in mLikes are always ELike.
                    likeObj.mType = StoryCommentObject.TCommentType.ELike;
                    storyObject.mLikes.add(likeObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The key is read exactly as written here, with an upper-case C, unlike "likeListIt"
        // above.
        storyObject.mCommentsIt = json.optString("CommentsIt");
        JSONArray commentsArray = null;
        if (json.has("comments")) {
            try {
                commentsArray = json.getJSONArray("comments");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (commentsArray != null) {
            for (int i = 0; i < commentsArray.length(); i++) {
                try {
                    StoryCommentObject commentObj = StoryCommentObject.doParse(commentsArray.getJSONObject(i));
                    // Entries in mComments are always marked EComment, whatever the JSON held.
                    commentObj.mType = StoryCommentObject.TCommentType.EComment;
                    storyObject.mComments.add(commentObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return storyObject;
    }

    /**
     * Encodes the content as one TLV short group.
     */
    private static byte[] serializeStoryContentObject(final StoryContentObject storyContentObject) {
        if (storyContentObject == null) {
            // A null content becomes an empty array, which deserializeStoryContentObject turns
            // back into null, so null survives a round trip.
            return new byte[]{};
        }
        ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
        storyContentObject.getTLVShorts(entries);

        BytesWriter writer = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(writer, entries);
            return writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finish runs after toByteArray has already produced the returned array.
            writer.finish();
        }
        // Reached only if writing failed, so the caller receives null instead of bytes.
        return null;
    }

    /**
     * Returns null for null or empty input. On a ParseException it still returns the object, with
     * the fields parsed before the error filled in.
     */
    private static StoryContentObject deserializeStoryContentObject(byte[] data) {
        StoryContentObject storyContentObject = null;
        if (data != null && data.length > 0) {
            storyContentObject = new StoryContentObject();
            BytesReader reader = new BytesReader(data);
            try {
                Util.ParseTLVShort(reader, storyContentObject);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                reader.finish();
            }
        }
        return storyContentObject;
    }

    /**
     * Packs each item as its own TLV group and writes it with writeIntBytes, which
     * deserializeStoryCommentObjectArray reads back with readIntByte. The two calls must stay
     * paired.
     */
    private static byte[] serializeStoryCommentObjectArray(ArrayList<StoryCommentObject> storyCommentObjectArray) {
        BytesWriter writer = new BytesWriter();
        try {
            // An empty list writes nothing, giving a result with no item chunks.
            writer.reset();
            for (StoryCommentObject item : storyCommentObjectArray) {
                ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
                item.getTLVShorts(entries);

                byte[] writerBuffer = null;
                BytesWriter itemWriter = new BytesWriter();
                try {
                    Util.WriteTLVShortGroup(itemWriter, entries);
                    writerBuffer = itemWriter.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    itemWriter.finish();
                }
                writer.writeIntBytes(writerBuffer);
            }
            return writer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Never returns null: null or empty input gives an empty list.
     */
    private static ArrayList<StoryCommentObject> deserializeStoryCommentObjectArray(byte[] data) {
        ArrayList<StoryCommentObject> storyCommentObjectArray = new ArrayList<StoryCommentObject>();
        if (data != null && data.length > 0) {
            BytesReader reader = new BytesReader(data);
            byte[] readerBuffer = null;
            try {
                // Reads chunk after chunk until the reader's position reaches its byte count.
                while (reader.position() < reader.counter()) {
                    readerBuffer = reader.readIntByte();
                    // Empty chunks are skipped and produce no item.
                    if (readerBuffer != null && readerBuffer.length > 0) {
                        StoryCommentObject item = new StoryCommentObject();
                        BytesReader itemReader = new BytesReader(readerBuffer);
                        try {
                            Util.ParseTLVShort(itemReader, item);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } finally {
                            itemReader.finish();
                        }
                        // An item is added even when its parse failed part-way, with only the
                        // fields read before the error.
                        storyCommentObjectArray.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return storyCommentObjectArray;
    }

    /**
     * Same single-group encoding as the content object.
     */
    private static byte[] serializeStoryPrivacySetting(StoryPrivacySetting storyPrivacySetting) {
        if (storyPrivacySetting == null) {
            // An empty array is what deserializeStoryPrivacySetting treats as "use defaults".
            return new byte[]{};
        }
        byte[] writerBuffer = null;
        ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
        storyPrivacySetting.getTLVShorts(entries);
        BytesWriter writer = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(writer, entries);
            writerBuffer = writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.finish();
        }

        // null when writing failed.
        return writerBuffer;
    }

    /**
     * Unlike the content decoder, this never returns null: empty or null input gives a default
     * StoryPrivacySetting, so a privacy setting always survives a round trip as a non-null object.
     */
    private static StoryPrivacySetting deserializeStoryPrivacySetting(byte[] data) {
        StoryPrivacySetting storyPrivacySetting = new StoryPrivacySetting();
        if (data != null && data.length > 0) {
            BytesReader reader = new BytesReader(data);
            try {
                Util.ParseTLVShort(reader, storyPrivacySetting);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                reader.finish();
            }
        }
        return storyPrivacySetting;
    }

    /**
     * Reads the cursor's current row. Column names must match those written by toContentValues,
     * plus "primary_id", which is read here but not written there. mIsDelete has no column, so
     * loaded records always have it false, and mSendStatus keeps its default ESendSuccess.
     */
    public static StoryObject cursor2StoryObject(Cursor cursor) {
        StoryObject storyObject = new StoryObject();
        storyObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex("primary_id"));
        storyObject.mLocalId = cursor.getInt(cursor.getColumnIndex("local_id"));
        storyObject.mActivityId = cursor.getString(cursor.getColumnIndex("activity_id"));
        storyObject.mItemTimestamp = cursor.getString(cursor.getColumnIndex("item_timestamp"));
        storyObject.mTime = cursor.getInt(cursor.getColumnIndex("time"));
        storyObject.mUserId = cursor.getInt(cursor.getColumnIndex("user_id"));
        storyObject.mName = cursor.getString(cursor.getColumnIndex("user_name"));
        storyObject.mAvatar = cursor.getString(cursor.getColumnIndex("user_avatar"));
        storyObject.mLiked = cursor.getInt(cursor.getColumnIndex("is_liked"));
        storyObject.mTotalCommentsCounter = cursor.getInt(cursor.getColumnIndex("total_comments_counter"));
        storyObject.mTotalLikesCounter = cursor.getInt(cursor.getColumnIndex("total_likes_counter"));
        // An empty blob gives null content here, whereas a fresh StoryObject starts with a
        // non-null one.
        storyObject.mStoryContentObject = deserializeStoryContentObject(cursor.getBlob(cursor.getColumnIndex("content_object")));
        storyObject.mLikeListIt = cursor.getString(cursor.getColumnIndex("like_list_it"));
        storyObject.mLikes = deserializeStoryCommentObjectArray(cursor.getBlob(cursor.getColumnIndex("likes_data")));
        storyObject.mCommentsIt = cursor.getString(cursor.getColumnIndex("comment_list_it"));
        storyObject.mComments = deserializeStoryCommentObjectArray(cursor.getBlob(cursor.getColumnIndex("comments_data")));
        // The stored int goes back through mapIntToValue, so 2 means not read and any other value
        // means read.
        storyObject.mReadStatus = TReadStatus.mapIntToValue(cursor.getInt(cursor.getColumnIndex("is_readed")));
        storyObject.mStoryPrivacySetting = deserializeStoryPrivacySetting(cursor.getBlob(cursor.getColumnIndex("privacy_setting")));
        return storyObject;
    }

    /**
     * Builds the values for an insert or update. mDBPrimaryKey, mIsDelete and mSendStatus are not
     * included.
     */
    public static ContentValues toContentValues(StoryObject storyObject) throws IOException {
        ContentValues contentValue = new ContentValues();

        contentValue.put("local_id", storyObject.mLocalId);
        contentValue.put("activity_id", storyObject.mActivityId);
        contentValue.put("item_timestamp", storyObject.mItemTimestamp);
        contentValue.put("time", storyObject.mTime);
        contentValue.put("user_id", storyObject.mUserId);
        contentValue.put("user_name", storyObject.mName);
        contentValue.put("user_avatar", storyObject.mAvatar);
        contentValue.put("is_liked", storyObject.mLiked);
        contentValue.put("total_comments_counter", storyObject.mTotalCommentsCounter);
        contentValue.put("total_likes_counter", storyObject.mTotalLikesCounter);
        // The blob columns receive null whenever the helper's encoding failed.
        contentValue.put("content_object", serializeStoryContentObject(storyObject.mStoryContentObject));
        contentValue.put("like_list_it", storyObject.mLikeListIt);
        contentValue.put("likes_data", serializeStoryCommentObjectArray(storyObject.mLikes));
        contentValue.put("comment_list_it", storyObject.mCommentsIt);
        contentValue.put("comments_data", serializeStoryCommentObjectArray(storyObject.mComments));
        // Stores the enum's int value (1 or 2), not its ordinal.
        contentValue.put("is_readed", storyObject.mReadStatus.getIntValue());
        contentValue.put("privacy_setting", serializeStoryPrivacySetting(storyObject.mStoryPrivacySetting));
        return contentValue;
    }

    /**
     * Passes the new object to Util.ParseTLVShort as the parser, so each decoded tag arrives
     * through parseTLVField. Fields whose tags are absent keep their defaults.
     */
    public static StoryObject deserialize(byte[] data) {
        StoryObject storyObject = new StoryObject();
        // Null or empty input returns a default StoryObject, not null.
        if (data != null && data.length > 0) {
            BytesReader reader = new BytesReader(data);
            try {
                Util.ParseTLVShort(reader, storyObject);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                reader.finish();
            }
        }
        return storyObject;
    }

    /**
     * Writes all 19 entries from getTLVShorts in one group. Unlike toContentValues, this includes
     * mDBPrimaryKey and mIsDelete, so both survive this path.
     */
    public byte[] serialize() {
        ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
        getTLVShorts(entries);
        BytesWriter writer = new BytesWriter();
        try {
            Util.WriteTLVShortGroup(writer, entries);
            return writer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.finish();
        }
        // null means the write failed, not an empty story.
        return null;
    }

    @Override
    public void parseTLVField(byte tag, byte[] data) {
        switch (tag) {
            case TAG_STORY_DB_PRIMARY_KEY:
                // Numeric fields go through Util.toInt, the inverse of the Util.toBytes(int) calls
                // in getTLVShorts.
                mDBPrimaryKey = Util.toInt(data);
                break;
            case TAG_STORY_LOCAL_ID:
                mLocalId = Util.toInt(data);
                break;
            case TAG_STORY_ACTIVITY_ID:
                mActivityId = Util.FromUTF8(data);
                break;
            case TAG_STORY_ITEM_TIMESTAMP:
                mItemTimestamp = Util.FromUTF8(data);
                break;
            case TAG_STORY_TIME:
                mTime = Util.toInt(data);
                break;
            case TAG_STORY_USER_ID:
                mUserId = Util.toInt(data);
                break;
            case TAG_STORY_NAME:
                mName = Util.FromUTF8(data);
                break;
            case TAG_STORY_AVATAR:
                mAvatar = Util.FromUTF8(data);
                break;
            case TAG_STORY_LIKED:
                mLiked = Util.toInt(data);
                break;
            case TAG_STORY_TOTAL_COMMENTS_COUNTER:
                mTotalCommentsCounter = Util.toInt(data);
                break;
            case TAG_STORY_TOTAL_LIKES_COUNTER:
                mTotalLikesCounter = Util.toInt(data);
                break;
            case TAG_STORY_STORY_CONTENT_OBJECT:
                // Nested blobs reuse the same helpers as the database path, so both paths have the
                // same null and empty behavior.
                mStoryContentObject = deserializeStoryContentObject(data);
                break;
            case TAG_STORY_LIKE_LIST_IT:
                mLikeListIt = Util.FromUTF8(data);
                break;
            case TAG_STORY_LIKES:
                mLikes = deserializeStoryCommentObjectArray(data);
                break;
            case TAG_STORY_COMMENTS_IT:
                mCommentsIt = Util.FromUTF8(data);
                break;
            case TAG_STORY_COMMENTS:
                mComments = deserializeStoryCommentObjectArray(data);
                break;
            // Despite the tag name, this carries the whole TReadStatus int: 1 means read, 2 means
            // not read.
            case TAG_STORY_IS_NOT_READED:
                mReadStatus = TReadStatus.mapIntToValue(Util.toInt(data));
                break;
            case TAG_STORY_IS_DELETE:
                // Only the value 1 is true, matching the 1/0 written in getTLVShorts.
                mIsDelete = (Util.toInt(data) == 1);
                break;
            case TAG_STORY_PRIVACY_SETTING:
                mStoryPrivacySetting = deserializeStoryPrivacySetting(data);
                break;
        }
    }

    /**
     * Appends one entry per tag, in tag order 1 to 19, and that order is the order of the written
     * bytes. Each anonymous entry reads its field only when GetValue is called, so the bytes
     * reflect the object as it is at write time, not when the list was built.
     */
    protected void getTLVShorts(final ArrayList<ITLVEntry> out) {
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Written even when it is -1, so a record that was never stored keeps -1 after a
                // TLV round trip.
                return Util.toBytes(mDBPrimaryKey);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_DB_PRIMARY_KEY;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLocalId);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_LOCAL_ID;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // String fields are encoded with Util.toBytes and decoded with Util.FromUTF8 in
                // parseTLVField.
                return Util.toBytes(mActivityId);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_ACTIVITY_ID;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mItemTimestamp);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_ITEM_TIMESTAMP;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mTime);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_TIME;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mUserId);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_USER_ID;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mName);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_NAME;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mAvatar);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_AVATAR;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLiked);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_LIKED;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mTotalCommentsCounter);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_TOTAL_COMMENTS_COUNTER;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mTotalLikesCounter);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_TOTAL_LIKES_COUNTER;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Re-encodes the content on every GetValue call. Null content is written as an
                // empty value and reads back as null.
                return serializeStoryContentObject(mStoryContentObject);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_STORY_CONTENT_OBJECT;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLikeListIt);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_LIKE_LIST_IT;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // The likes blob uses the same chunked layout as the "likes_data" column.
                return serializeStoryCommentObjectArray(mLikes);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_LIKES;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                return Util.toBytes(mCommentsIt);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENTS_IT;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Comments are encoded exactly like likes; only the tag tells them apart on
                // decode.
                return serializeStoryCommentObjectArray(mComments);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENTS;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // Stores the enum's int value, so parseTLVField can map it back through
                // mapIntToValue.
                return Util.toBytes(mReadStatus.getIntValue());
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_IS_NOT_READED;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // The boolean is encoded as 1 or 0, because parseTLVField tests for 1.
                return Util.toBytes(mIsDelete ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_IS_DELETE;
            }
        });
        out.add(new ITLVEntry() {

            @Override
            public byte[] GetValue() {
                // A null privacy setting is written as empty and reads back as a default
                // StoryPrivacySetting.
                return serializeStoryPrivacySetting(mStoryPrivacySetting);
            }

            @Override
            public byte GetTag() {
                return TAG_STORY_PRIVACY_SETTING;
            }
        });
    }
}
