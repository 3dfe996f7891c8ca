/*
 * Represents one comment or like on a story and moves it between three forms: server JSON through
 * doParse, a tag-length-value byte form through parseTLVField and getTLVShorts, and Java
 * serialization. The createTemp and createTempLike factories build local entries before any server
 * comment id exists. They take the name and avatar from ContactsManager when the user is found
 * there. Each factory and doParse takes a fresh local id from StoryController, and isSameDataWith
 * uses that id or the server comment id to decide whether two objects describe the same entry. The
 * tags written by getTLVShorts are the ones parseTLVField reads back.
 */
package fentario.mchatcore.model.story;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryCommentObject implements Serializable, ITLVParser {
    /**
     * Tag bytes for the TLV form; each must stay unique and identical in parseTLVField and
     * getTLVShorts, since a changed value makes stored bytes land in the wrong field or be
     * skipped.
     */
    private static final byte TAG_STORY_COMMENT_LOCAL_ID        = 0x01;
    private static final byte TAG_STORY_COMMENT_TYPE            = 0x02;
    private static final byte TAG_STORY_COMMENT_ACTIVITY_ID     = 0x03;
    private static final byte TAG_STORY_COMMENT_ACTIVITY_OWNER  = 0x04;
    private static final byte TAG_STORY_COMMENT_USER_ID         = 0x05;
    private static final byte TAG_STORY_COMMENT_AVATAR          = 0x06;
    private static final byte TAG_STORY_COMMENT_NAME            = 0x07;
    private static final byte TAG_STORY_COMMENT_COMMENT_ID      = 0x08;
    private static final byte TAG_STORY_COMMENT_CONTENT         = 0x09;
    private static final byte TAG_STORY_COMMENT_TIME            = 0x0A;
    private static final byte TAG_STORY_COMMENT_REPLY_TO_USER_ID= 0x0B;
    private static final byte TAG_STORY_COMMENT_REPLY_TO_NAME   = 0x0C;
    private static final byte TAG_STORY_COMMENT_REPLY_TO_AVATAR = 0x0D;

    /**
     * Fixed so that already serialized objects still deserialize; a different value makes Java
     * serialization reject them.
     */
    private static final long serialVersionUID = -4482780356306215222L;

    /**
     * Set from StoryController.getNextLocalId by the factories and doParse; stays 0 after the bare
     * constructor until a TLV LOCAL_ID value arrives.
     */
    public int mLocalId = 0;
    public TCommentType mType = TCommentType.EComment;
    public String mActivityId = "";
    public int mActivityOwner = 0;
    public int mUserId = 0;
    public String mAvatar = "";
    public String mName = "";
    /**
     * Server comment id; empty for entries built by the factories, and isHasCommentId treats both
     * null and empty as absent.
     */
    public String mCommentId = "";
    public String mContent = "";
    /**
     * Seconds, as returned by Util.getCurtimeSeconds in the factories; 0 when the JSON value is
     * missing or unreadable.
     */
    public int mTime = 0;
    /**
     * The reply fields keep 0 and empty strings when the entry answers the story itself rather
     * than another comment.
     */
    public int mReplyToUserId = 0;
    public String mReplyToName = "";
    public String mReplyToAvatar = "";

    /**
     * In-memory link to the parent story; getTLVShorts does not write it, doParse and
     * createTempLike(String, int) leave it null, and only createTemp and
     * createTempLike(StoryObject) set it.
     */
    public StoryObject mStoryObject = null;

    public boolean isHasCommentId() {
        return !Util.isNullOrEmpty(mCommentId);
    }

    // Likes match by story and user; comments match by local id or server comment id.
    public boolean isSameDataWith(StoryCommentObject o){
        // Example: a like on activity "a" by user 7 matches any entry on "a" by user 7, whatever
        // its local id; the type of o is not checked.
        if (mType == TCommentType.ELike) {
            return (mActivityId.equals(o.mActivityId) && mUserId == o.mUserId);
        } else {
            // Only this object's comment id is tested for presence: with mCommentId empty here, a
            // match needs equal local ids even if o carries a server id. mActivityId must be
            // non-null for equals to be called.
            return (mActivityId.equals(o.mActivityId) && (mLocalId == o.mLocalId || (isHasCommentId() && mCommentId.equals(o.mCommentId))));
        }
    }

    /**
     * The int values are what the TLV TYPE field and the JSON "type" key carry.
     */
    public enum TCommentType {
        EComment(0),
        ELike(1);

        private int mIntValue;

        TCommentType(int value) {
            mIntValue = value;
        }

        /**
         * Package-private; getTLVShorts uses it to write the type as an int.
         */
        int getIntValue() {
            return mIntValue;
        }

        /**
         * Linear search over the two values; any unmatched int, for example 5 or -1, falls back to
         * EComment instead of failing.
         */
        public static TCommentType mapIntToValue(final int intValue) {
            for (TCommentType value : TCommentType.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return EComment;
        }
    }

    /**
     * Builds a local comment by the current user on story, which must be non-null; with a null
     * replyToComment the reply fields stay at their defaults, otherwise that comment author's id,
     * name and avatar are copied.
     */
    public static StoryCommentObject createTemp(StoryObject story, String comment, StoryCommentObject replyToComment) {
        StoryCommentObject result = new StoryCommentObject();
        result.mLocalId = StoryController.getInstance().getNextLocalId();
        result.mType = TCommentType.EComment;
        result.mActivityId = story.mActivityId;
        result.mActivityOwner = story.mUserId;
        result.mUserId = Configs.GetUserId();
        // If the current user is not found in ContactsManager, name and avatar stay empty strings.
        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        if (peer != null) {
            result.mName = peer.getName();
            result.mAvatar = peer.getAvatarUrl();
        }

        // Empty, so isHasCommentId is false and isSameDataWith called on this object matches it by
        // local id alone.
        result.mCommentId = "";
        result.mContent = comment;
        result.mTime = Util.getCurtimeSeconds();
        if (replyToComment != null) {
            result.mReplyToUserId = replyToComment.mUserId;
            result.mReplyToName = replyToComment.mName;
            result.mReplyToAvatar = replyToComment.mAvatar;
        }

        result.mStoryObject = story;
        return result;
    }

    /**
     * Like by the current user on story; content and reply fields are set empty because a like
     * carries no text or reply target.
     */
    public static StoryCommentObject createTempLike(StoryObject story) {
        StoryCommentObject result = new StoryCommentObject();
        result.mLocalId = StoryController.getInstance().getNextLocalId();
        result.mType = TCommentType.ELike;
        result.mActivityId = story.mActivityId;
        result.mActivityOwner = story.mUserId;
        result.mUserId = Configs.GetUserId();
        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(result.mUserId);
        if (peer != null) {
            result.mName = peer.getName();
            result.mAvatar = peer.getAvatarUrl();
        }

        result.mCommentId = "";
        result.mContent = "";
        result.mTime = Util.getCurtimeSeconds();
        result.mReplyToUserId = 0;
        result.mReplyToName = "";
        result.mReplyToAvatar = "";
        result.mStoryObject = story;
        return result;
    }

    /**
     * Like for any user on an activity id without a StoryObject at hand; the owner is unknown here
     * and stays 0, and mStoryObject stays null.
     */
    public static StoryCommentObject createTempLike(String activityId, int userId) {
        StoryCommentObject result = new StoryCommentObject();
        result.mLocalId = StoryController.getInstance().getNextLocalId();
        result.mType = TCommentType.ELike;
        result.mActivityId = activityId;
        result.mActivityOwner = 0;
        result.mUserId = userId;

        MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(result.mUserId);
        if (peer != null) {
            result.mName = peer.getName();
            result.mAvatar = peer.getAvatarUrl();
        }

        result.mCommentId = "";
        result.mContent = "";
        result.mTime = Util.getCurtimeSeconds();
        result.mReplyToUserId = 0;
        result.mReplyToName = "";
        result.mReplyToAvatar = "";
        result.mStoryObject = null;
        return result;
    }

    /**
     * Reads one entry from server JSON. Through optString and optInt, missing string keys give ""
     * and missing int keys 0. A fresh local id is assigned because the JSON holds none, and
     * mStoryObject is left null.
     */
    public static StoryCommentObject doParse(JSONObject json) {
        StoryCommentObject result = new StoryCommentObject();
        result.mLocalId = StoryController.getInstance().getNextLocalId();
        // A missing "type" gives 0, and unknown values also map to EComment through mapIntToValue.
        result.mType  = TCommentType.mapIntToValue(json.optInt("type", 0));
        result.mActivityId = json.optString("activityId");
        result.mActivityOwner = json.optInt("activityOwner",0);
        result.mUserId = json.optInt("userId",0);
        result.mAvatar = json.optString("avatar");
        result.mName = json.optString("name");
        result.mCommentId = json.optString("commentId");
        result.mContent = json.optString("content");
        // "time" must hold a decimal int. A missing key gives "", and any value Integer.parseInt
        // cannot read leaves mTime at 0.
        try {
            // Example: "time": "1700" gives 1700, while "time": "17.5" or a missing key throws and
            // mTime becomes 0.
            result.mTime = Integer.parseInt(json.optString("time"));
        } catch (NumberFormatException e) {
            result.mTime = 0;
        }

        // replyToUser must be a JSON object; otherwise getJSONObject throws before any reply field
        // is set, so all three keep their defaults and the rest of the entry is still returned.
        if (json.has("replyToUser")) {
            try {
                JSONObject replyToUserJson = json.getJSONObject("replyToUser");
                // optInt without a default gives 0 when the nested "userId" is missing.
                result.mReplyToUserId = replyToUserJson.optInt("userId");
                result.mReplyToName = replyToUserJson.optString("name");
                result.mReplyToAvatar = replyToUserJson.optString("avatar");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void parseTLVField(byte tag, byte[] value) {
        switch (tag) {
        case TAG_STORY_COMMENT_LOCAL_ID:
            mLocalId = Util.toInt(value);
            break;
        case TAG_STORY_COMMENT_TYPE:
            // The stored int passes through mapIntToValue, so an unknown value reads back as
            // EComment.
            mType = TCommentType.mapIntToValue(Util.toInt(value));
            break;
        case TAG_STORY_COMMENT_ACTIVITY_ID:
            mActivityId = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_ACTIVITY_OWNER:
            mActivityOwner = Util.toInt(value);
            break;
        case TAG_STORY_COMMENT_USER_ID:
            mUserId = Util.toInt(value);
            break;
        case TAG_STORY_COMMENT_AVATAR:
            mAvatar = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_NAME:
            mName = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_COMMENT_ID:
            mCommentId = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_CONTENT:
            mContent = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_TIME:
            mTime = Util.toInt(value);
            break;
        case TAG_STORY_COMMENT_REPLY_TO_USER_ID:
            mReplyToUserId = Util.toInt(value);
            break;
        case TAG_STORY_COMMENT_REPLY_TO_NAME:
            mReplyToName = Util.FromUTF8(value);
            break;
        case TAG_STORY_COMMENT_REPLY_TO_AVATAR:
            mReplyToAvatar = Util.FromUTF8(value);
            break;
        default:
            break;
        }
    }

    /**
     * Adds one entry per field for all thirteen tags, in tag order; mStoryObject is not written.
     * Each anonymous entry reads self's field when GetValue is called, not when it is added, so
     * field changes made before the entries are written appear in the output.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> entries) {
        final StoryCommentObject self = this;
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mLocalId);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_LOCAL_ID;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Written as the enum's int, 0 or 1, the inverse of the mapIntToValue call in
                // parseTLVField.
                return Util.toBytes(self.mType.getIntValue());
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_TYPE;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mActivityId);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_ACTIVITY_ID;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mActivityOwner);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_ACTIVITY_OWNER;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mUserId);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_USER_ID;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mAvatar);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_AVATAR;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mName);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_NAME;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mCommentId);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_COMMENT_ID;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mContent);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_CONTENT;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mTime);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_TIME;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mReplyToUserId);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_REPLY_TO_USER_ID;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mReplyToName);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_REPLY_TO_NAME;
            }});
        entries.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(self.mReplyToAvatar);
            }
            @Override
            public byte GetTag() {
                return TAG_STORY_COMMENT_REPLY_TO_AVATAR;
            }});
    }

}
