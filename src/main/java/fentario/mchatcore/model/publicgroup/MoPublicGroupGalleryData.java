/*
 * Holds one public-group gallery media item and converts it between three forms: the protobuf
 * Media message read by doParse, a tag-length-value encoding written by getTLVShorts and read back
 * by parseTLVField, and Java serialization. doParse rejects a message missing any required field.
 * The TLV path fills fields one tag at a time and keeps defaults for tags it never sees. Like
 * state changes locally through setIsLiked, and merge refreshes an item from a newer copy with the
 * same media id. equals and hashCode cover every field, so the like count and flag are part of an
 * item's identity.
 */
package fentario.mchatcore.model.publicgroup;

import com.fentario.proto.group.gallery.Media;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;

public class MoPublicGroupGalleryData implements Serializable,ITLVParser{

    /**
     * Fixed so previously serialized instances still match this class while its field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6033211390393323497L;

    /**
     * TLV tags.
     */
    private final static byte TAG_MEDIA_ID = 1;
    /**
     * parseTLVField and getTLVShorts must use the same tag values; changing one makes previously
     * encoded data decode into the wrong field or be ignored.
     */
    private final static byte TAG_GALLERY_TYPE = 2;
    private final static byte TAG_LIKE_COUNT = 3;
    private final static byte TAG_CREATE_USER_ID = 4;//Media created user
    private final static byte TAG_CREATE_TIME = 5;
    private final static byte TAG_IS_LIKE = 6;
    private final static byte TAG_USER_NAME = 7;
    private final static byte TAG_USER_AVATAR = 8;
    private final static byte TAG_USER_MEMBER_SHIP = 9;
    private final static byte TAG_HIGHT = 0xA;
    private final static byte TAG_WIDTH = 0xB;
    private final static byte TAG_MSG_ID = 0xC;

    private String mMediaId;
    /**
     * Stays 1 when neither the protobuf type nor the TLV gallery-type tag is present.
     */
    private int mGalleryType = 1;
    private int mLikeCount = 0;
    /**
     * Boxed, unlike the other numeric fields; getTLVShorts, equals, hashCode and merge dereference
     * it, so it must be set before those are used.
     */
    private Integer mUserId;
    private String mUserName;
    private String mUserAvatar;
    private int mUserMemberShip;
    private int mHeight;
    private int mWidth;
    private long mMsgId;
    private long mCreateTime;
    private boolean mIsLiked = false;

    public String getMediaId() {
        return mMediaId;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public Integer getUserId() {
        return mUserId;
    }

    /**
     * Looked up from the contacts manager by creator id on every call; the peer is not stored in
     * this object.
     */
    public MonetPeer2 getCreatorPeer(){
        return ContactsManager.getIns().getMonetPeer(mUserId);
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public boolean isIsLiked() {
        return mIsLiked;
    }

    /**
     * The count only moves when the flag actually flips. Example: liked false, count 5;
     * setIsLiked(true) gives 6, a second setIsLiked(true) leaves 6, and setIsLiked(false) returns
     * it to 5.
     */
    public void setIsLiked(boolean isLiked) {
        if(mIsLiked != isLiked){
            if(isLiked){
                mLikeCount++;
            }else {
                mLikeCount--;
            }
        }
        mIsLiked = isLiked;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getGalleryType() {
        return mGalleryType;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public int getUserMemberShip() {
        return mUserMemberShip;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public long getMsgId() {
        return mMsgId;
    }

    @Override
    public void parseTLVField(byte tag,byte[] value) {
        switch (tag) {
            case TAG_MEDIA_ID:
                mMediaId = Util.FromUTF8(value);
                break;
            case TAG_GALLERY_TYPE:
                mGalleryType = Util.toInt(value);
                break;
            case TAG_LIKE_COUNT:
                mLikeCount = Util.toInt(value);
                break;
            case TAG_CREATE_TIME:
                mCreateTime = Util.toLong(value);
                break;
            case TAG_CREATE_USER_ID:
                mUserId = Util.toInt(value);
                break;
            case TAG_IS_LIKE:
                // Only an exact value of 1 counts as liked; any other number reads as not liked.
                mIsLiked = Util.toInt(value) == 1 ? true : false;
                break;
            case TAG_USER_NAME:
                mUserName = Util.FromUTF8(value);
                break;
            case TAG_USER_AVATAR:
                mUserAvatar = Util.FromUTF8(value);
                break;
            case TAG_USER_MEMBER_SHIP:
                mUserMemberShip = Util.toInt(value);
                break;
            case TAG_HIGHT:
                mHeight = Util.toInt(value);
                break;
            case TAG_WIDTH:
                mWidth = Util.toInt(value);
                break;
            case TAG_MSG_ID:
                mMsgId = Util.toLong(value);
                break;
        }
    }

    /**
     * Appends one entry for each of the twelve tags, including null or default values. Each
     * anonymous entry reads its field when GetValue is called, not when it is added, so changes
     * made between building the list and encoding it show up in the output.
     */
    protected void getTLVShorts(final ArrayList<ITLVEntry> ret)
    {
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMediaId);
            }

            @Override
            public byte GetTag() {
                return TAG_MEDIA_ID;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mUserAvatar);
            }

            @Override
            public byte GetTag() {
                return TAG_USER_AVATAR;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mUserName);
            }

            @Override
            public byte GetTag() {
                return TAG_USER_NAME;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mUserMemberShip);
            }

            @Override
            public byte GetTag() {
                return TAG_USER_MEMBER_SHIP;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mHeight);
            }

            @Override
            public byte GetTag() {
                return TAG_HIGHT;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mWidth);
            }

            @Override
            public byte GetTag() {
                return TAG_WIDTH;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mMsgId);
            }

            @Override
            public byte GetTag() {
                return TAG_MSG_ID;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mGalleryType);
            }

            @Override
            public byte GetTag() {
                return TAG_GALLERY_TYPE;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mLikeCount);
            }

            @Override
            public byte GetTag() {
                return TAG_LIKE_COUNT;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Unboxes the creator id, so encoding requires mUserId to be non-null at the time
                // GetValue runs.
                return Util.toBytes(mUserId.intValue());
            }

            @Override
            public byte GetTag() {
                return TAG_CREATE_USER_ID;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mCreateTime);
            }

            @Override
            public byte GetTag() {
                return TAG_CREATE_TIME;
            }
        });
        ret.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Stored as int 1 or 0, matching parseTLVField, which treats only 1 as liked.
                return Util.toBytes(mIsLiked ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_IS_LIKE;
            }
        });
    }

    @Override
    public String toString() {
        return "MoPublicGroupGalleryData{" +
                "mMediaId='" + mMediaId + '\'' +
                ", mGalleryType=" + mGalleryType +
                ", mLikeCount=" + mLikeCount +
                ", mUserId=" + mUserId +
                ", mUserName='" + mUserName + '\'' +
                ", mUserAvatar='" + mUserAvatar + '\'' +
                ", mUserMemberShip=" + mUserMemberShip +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mMsgId=" + mMsgId +
                ", mCreateTime=" + mCreateTime +
                ", mIsLiked=" + mIsLiked +
                '}';
    }

    /**
     * Returns null as soon as any of the nine required protobuf fields is null, so a non-null
     * result always has media id, avatar, user name and creator id set. Type, like count and liked
     * flag are optional.
     */
    public static MoPublicGroupGalleryData doParse(Media media){
        MoPublicGroupGalleryData moGalleryData = new MoPublicGroupGalleryData();
        if(media.media_id != null){
            moGalleryData.mMediaId = media.media_id;
        }else {
            return null;
        }
        if(media.avatar != null){
            moGalleryData.mUserAvatar = media.avatar;
        }else {
            return null;
        }
        if(media.user_name != null){
            moGalleryData.mUserName = media.user_name;
        }else {
            return null;
        }
        if(media.creator_id != null){
            moGalleryData.mUserId = media.creator_id;
        }else {
            return null;
        }
        if(media.create_time != null){
            moGalleryData.mCreateTime = media.create_time;
        }else {
            return null;
        }

        if(media.message_id != null){
            moGalleryData.mMsgId = media.message_id;
        }else {
            return null;
        }
        if(media.width != null){
            moGalleryData.mWidth = media.width;
        }else {
            return null;
        }
        if(media.length != null){
            // The protobuf length field supplies the height.
            moGalleryData.mHeight = media.length;
        }else {
            return null;
        }
        if(media.membership != null){
            moGalleryData.mUserMemberShip = media.membership;
        }else {
            return null;
        }

        //optionals
        if(media.type != null){
            // Absent optional fields keep the defaults 1, 0 and false.
            moGalleryData.mGalleryType = media.type;
        }

        if(media.like_count != null){
            moGalleryData.mLikeCount = media.like_count;
        }

        if(media.is_liked != null){
            moGalleryData.mIsLiked = media.is_liked;
        }

        return moGalleryData;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MoPublicGroupGalleryData)) return false;

        MoPublicGroupGalleryData that = (MoPublicGroupGalleryData) o;

        if (mCreateTime != that.mCreateTime) return false;
        if (mGalleryType != that.mGalleryType) return false;
        if (mHeight != that.mHeight) return false;
        if (mIsLiked != that.mIsLiked) return false;
        if (mLikeCount != that.mLikeCount) return false;
        if (mMsgId != that.mMsgId) return false;
        if (mUserMemberShip != that.mUserMemberShip) return false;
        if (mWidth != that.mWidth) return false;
        // The four object fields are compared with equals called on this instance's values;
        // doParse sets all of them non-null.
        if (!mMediaId.equals(that.mMediaId)) return false;
        if (!mUserAvatar.equals(that.mUserAvatar)) return false;
        if (!mUserId.equals(that.mUserId)) return false;
        if (!mUserName.equals(that.mUserName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines all twelve fields with the usual multiply-by-31 scheme, matching the fields
        // equals compares. Because like count and liked flag are included, setIsLiked and merge
        // change the hash, so an instance should not be mutated while it is a key in a hash-based
        // collection.
        int result = mMediaId.hashCode();
        result = 31 * result + mGalleryType;
        result = 31 * result + mLikeCount;
        result = 31 * result + mUserId.hashCode();
        result = 31 * result + mUserName.hashCode();
        result = 31 * result + mUserAvatar.hashCode();
        result = 31 * result + mUserMemberShip;
        result = 31 * result + mHeight;
        result = 31 * result + mWidth;
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (mMsgId ^ (mMsgId >>> 32));
        result = 31 * result + (int) (mCreateTime ^ (mCreateTime >>> 32));
        result = 31 * result + (mIsLiked ? 1 : 0);
        return result;
    }

    /**
     * Does nothing unless the media ids match. On a match it copies every other field from the
     * newer copy except gallery type, which keeps this instance's value.
     */
    public void merge(MoPublicGroupGalleryData moNewGalleryData){
        if(mMediaId.equals(moNewGalleryData.getMediaId())){
            mLikeCount = moNewGalleryData.mLikeCount;
            mIsLiked = moNewGalleryData.mIsLiked;
            mUserAvatar = moNewGalleryData.mUserAvatar;
            mUserName = moNewGalleryData.mUserName;
            mUserMemberShip = moNewGalleryData.mUserMemberShip;
            mCreateTime = moNewGalleryData.mCreateTime;
            mUserId = moNewGalleryData.mUserId;
            mMsgId = moNewGalleryData.mMsgId;
            mHeight = moNewGalleryData.mHeight;
            mWidth = moNewGalleryData.mWidth;
        }
    }
}
