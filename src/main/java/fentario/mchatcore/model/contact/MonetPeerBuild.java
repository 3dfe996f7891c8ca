/*
 * Collects partial updates for a contact record. Each setter writes one value into a private
 * MonetPeer2 and sets a matching bit in mBuildOption, so the builder remembers which fields were
 * actually supplied. Builders come from a server JSON object, from a binary record read through
 * BytesReader with a TLV tail, or from code calling the public setters directly. megerTo then
 * copies only the flagged fields onto an existing contact and reports whether any counted change
 * was made. Setters must run before the merge for their values to reach the contact, since the
 * flags and the target are the only state between them.
 */
package fentario.mchatcore.model.contact;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONObject;

public class MonetPeerBuild {

    /**
     * Marker that getFullAvatarUrl replaces with "0".
     */
    private static final String FULL_AVATAR_URL_PLACE_HOLDER = "__";

    /**
     * Each flag is one distinct bit, from bit 0 to bit 27, so any combination fits in mBuildOption
     * and megerTo can test each bit on its own. The two birthday bits both feed the same target
     * field, and so do the two online bits.
     */
    private static final long OPT_SET_MONET_ID = 0x00000001;
    private static final long OPT_SET_PIN = 0x00000002;
    private static final long OPT_SET_BIRTHDAY_LONG = 0x00000004;
    private static final long OPT_SET_BIRTHDAY_STRING = 0x00000008;
    private static final long OPT_SET_GENDER = 0x00000010;
    private static final long OPT_SET_TAG_LINE = 0x00000020;
    private static final long OPT_SET_LOCAL_DELETE = 0x00000040;
    private static final long OPT_SET_FRIENDSHIP = 0x00000080;
    private static final long OPT_SET_NAME = 0x00000100;
    private static final long OPT_SET_REMARK_NAME = 0x00000200;
    private static final long OPT_SET_DISTANCE = 0x00000400;
    private static final long OPT_SET_MUTUAL_FRIENDS_COUNT = 0x00000800;
    private static final long OPT_SET_IS_ONLINE_AND_LAST_LOGIN_TIME = 0x00001000;
    private static final long OPT_SET_IS_ONLINE = 0x00002000;
    private static final long OPT_SET_FRIEND_REQUEST_SETTING = 0x00004000;
    private static final long OPT_SET_PHONE_NUMBER = 0x00008000;
    private static final long OPT_SET_TS = 0x00010000;
    private static final long OPT_SET_PROFILE_COVER_URL = 0x00020000;
    private static final long OPT_SET_CAPS = 0x00040000;
    private static final long OPT_SET_AVATAR_URL = 0x00080000;
    private static final long OPT_ADD_RAW_PHONE_NUMBER = 0x00100000;
    private static final long OPT_REMOVE_RAW_PHONE_NUMBER = 0x00200000;
    private static final long OPT_SET_MEMBERSHIP = 0x00400000;
    private static final long OPT_SET_JOIN_LOCAL_TIME = 0x00800000;
    private static final long OPT_SET_IS_NEW_JOIN = 0x01000000;
    private static final long OPT_SET_IS_SEEN_AS_NEW_JOIN = 0x02000000;
    private static final long OPT_SET_OCCUPATION = 0x04000000;
    private static final long OPT_SET_INTERESTS = 0x08000000;

    /**
     * Bitmask of the setters called on this builder; it starts at 0, so a fresh builder merges
     * nothing.
     */
    private long mBuildOption = 0;

    /**
     * Holds the values given to the setters; megerTo reads from it, and getMonetPeer2 hands out
     * this same object.
     */
    private MonetPeer2 mTarget;

    /**
     * Used by both parse methods, so no id is flagged until setMonetId runs.
     */
    private MonetPeerBuild() {
        mTarget = new MonetPeer2();
    }

    /**
     * Stores the id straight into the target without setting OPT_SET_MONET_ID, so megerTo will not
     * copy this id onto the contact.
     */
    public MonetPeerBuild(int monetId) {
        this();
        mTarget.mMonetId = monetId;
    }

    /**
     * Wraps a MonetPeer2 built from peer2 through its one-argument constructor. mBuildOption stays
     * 0, so only fields later changed through setters reach a merge.
     */
    public MonetPeerBuild(MonetPeer2 peer2) {
        mTarget = new MonetPeer2(peer2);
    }

    /**
     * Only the parse methods flag the id, taking it from the "userId" key or from the first int of
     * a binary record.
     */
    private void setMonetId(int monetId) {
        mTarget.mMonetId = monetId;
        mBuildOption |= OPT_SET_MONET_ID;
    }

    public void setMembership(int membership) {
        mTarget.mMembership = membership;
        mBuildOption |= OPT_SET_MEMBERSHIP;
    }

    public void setPIN(String pin) {
        mTarget.mPIN = pin;
        mBuildOption |= OPT_SET_PIN;
    }

    /**
     * Stores the value divided by 1000 as a decimal string under its own flag; integer division
     * drops the remainder, so 86400999 becomes "86400".
     */
    public void setBirthday(long birthday) {
        mTarget.mBirthday = Long.toString(birthday / 1000);
        mBuildOption |= OPT_SET_BIRTHDAY_LONG;
    }

    /**
     * Stored as given; in megerTo either birthday flag copies the same mBirthday field.
     */
    public void setBirthday(String birthday) {
        mTarget.mBirthday = birthday;
        mBuildOption |= OPT_SET_BIRTHDAY_STRING;
    }

    public void setGender(TMonetPeerGender gender) {
        mTarget.mGender = gender;
        mBuildOption |= OPT_SET_GENDER;
    }

    public void setTagLine(String tagLine) {
        mTarget.mTagLine = tagLine;
        mBuildOption |= OPT_SET_TAG_LINE;
    }

    private void setLocalDelete(boolean isLocalDelete) {
        mTarget.mIsLocalDelete = isLocalDelete;
        mBuildOption |= OPT_SET_LOCAL_DELETE;
    }

    public void setFriendship(int friendship) {
        mTarget.mFriendship = friendship;
        mBuildOption |= OPT_SET_FRIENDSHIP;
    }

    public void setName(String name) {
        mTarget.mName = name;
        mBuildOption |= OPT_SET_NAME;
    }

    public void setRemarkName(String remarkName) {
        mTarget.mRemarkName = remarkName;
        mBuildOption |= OPT_SET_REMARK_NAME;
    }

    public void setDistance(int distance) {
        mTarget.mDistance = distance;
        mBuildOption |= OPT_SET_DISTANCE;
    }

    public void setMutualFriendsCount(int mutualFriendsCount) {
        mTarget.mMutualFriendsCount = mutualFriendsCount;
        mBuildOption |= OPT_SET_MUTUAL_FRIENDS_COUNT;
    }

    /**
     * The last login time is stored only when offline, but the flag is set either way. megerTo
     * copies mLastLoginTime in both cases, so setIsOnline(true, 5000) passes on whatever last
     * login time the target already held, not 5000.
     */
    public void setIsOnline(boolean isOnline, long lastLoginTime) {
        mTarget.mIsOnline = isOnline;
        if (!isOnline) {
            mTarget.mLastLoginTime = lastLoginTime;
        }
        mBuildOption |= OPT_SET_IS_ONLINE_AND_LAST_LOGIN_TIME;
    }

    /**
     * Unlike the two-argument form, this leaves mLastLoginTime out of the merge; both parse
     * methods use this form.
     */
    public void setIsOnline(boolean isOnline) {
        mTarget.mIsOnline = isOnline;
        mBuildOption |= OPT_SET_IS_ONLINE;
    }

    public void setFriendRequestSetting(boolean setting) {
        mTarget.mFriendRequestSetting = setting;
        mBuildOption |= OPT_SET_FRIEND_REQUEST_SETTING;
    }


    public void setPhoneNumber(String phoneNumber) {
        mTarget.mPhoneNumber = phoneNumber;
        mBuildOption |= OPT_SET_PHONE_NUMBER;
    }

    /**
     * Adds to the target's raw phone list instead of replacing it. Calling it with "a" and then
     * "b" sets the flag once, and megerTo later passes the whole list to the contact.
     */
    public void addRawPhoneNumber(String phoneNumber) {
        mTarget.addRawPhoneNumber(phoneNumber);
        mBuildOption |= OPT_ADD_RAW_PHONE_NUMBER;
    }

    /**
     * Shares the target's single raw list with the add methods. When their bits are set, megerTo
     * passes the same getRawPhoneNumberList result to both contact.addRawPhoneNumber and
     * contact.removeRawPhoneNumber.
     */
    private void removeRawPhoneNumber(String phoneNumber) {
        mTarget.removeRawPhoneNumber(phoneNumber);
        mBuildOption |= OPT_REMOVE_RAW_PHONE_NUMBER;
    }

    private void addRawPhoneNumber(ArrayList<String> datas) {
        mTarget.addRawPhoneNumber(datas);
        mBuildOption |= OPT_ADD_RAW_PHONE_NUMBER;
    }

    private void removeRawPhoneNumber(ArrayList<String> datas) {
        mTarget.removeRawPhoneNumber(datas);
        mBuildOption |= OPT_REMOVE_RAW_PHONE_NUMBER;
    }

    public void setIsNewJoin(boolean isNewJoin) {
        mTarget.mIsNewJoin = isNewJoin;
        mBuildOption |= OPT_SET_IS_NEW_JOIN;
    }

    public void setJoinLocalTime(long joinLocalTime) {
        mTarget.mJoinLocalTime = joinLocalTime;
        mBuildOption |= OPT_SET_JOIN_LOCAL_TIME;
    }

    public void setIsSeenAsNewJoin(boolean isSeenAsNewJoin) {
        mTarget.mIsSeenAsNewJoin = isSeenAsNewJoin;
        mBuildOption |= OPT_SET_IS_SEEN_AS_NEW_JOIN;
    }

    public void setTs(String ts) {
        mTarget.mTs = ts;
        mBuildOption |= OPT_SET_TS;
    }

    public void setProfileCoverUrl(String coverUrl) {
        mTarget.mProfileCoverUrl = coverUrl;
        mBuildOption |= OPT_SET_PROFILE_COVER_URL;
    }

    public void setCaps(int caps) {
        mTarget.mCaps = caps;
        mBuildOption |= OPT_SET_CAPS;
    }

    public void setAvatarUrl(String avatarUrl) {
        mTarget.mAvatarUrl = avatarUrl;
        mBuildOption |= OPT_SET_AVATAR_URL;
    }

    public void setOccupation(int occupation) {
        mTarget.mOccupation = occupation;
        mBuildOption |= OPT_SET_OCCUPATION;
    }

    public void setInterests(String interests) {
        mTarget.mInterests = interests;
        mBuildOption |= OPT_SET_INTERESTS;
    }

    /**
     * Returns the internal target itself, so later setter calls on this builder are visible
     * through the returned object.
     */
    public MonetPeer2 getMonetPeer2() {
        return mTarget;
    }

    // return true if update.
    public boolean megerTo(MonetPeer2 contact) {
        // Copies each flagged field from the target onto contact and returns true once any copy
        // that counts as an update happens; unflagged fields of contact are left alone. The blocks
        // run in a fixed order, so when both birthday bits or both online bits are set, the later
        // block writes the same value again.
        boolean bUpdate = false;
        // Each block tests its bit by mask and compare; with single-bit masks this is the same as
        // a non-zero test.
        if ((mBuildOption & OPT_SET_MONET_ID) == OPT_SET_MONET_ID) {
            contact.mMonetId = mTarget.mMonetId;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_PIN) == OPT_SET_PIN) {
            contact.mPIN = mTarget.mPIN;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_BIRTHDAY_LONG) == OPT_SET_BIRTHDAY_LONG) {
            contact.mBirthday = mTarget.mBirthday;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_BIRTHDAY_STRING) == OPT_SET_BIRTHDAY_STRING) {
            contact.mBirthday = mTarget.mBirthday;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_GENDER) == OPT_SET_GENDER) {
            contact.mGender = mTarget.mGender;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_TAG_LINE) == OPT_SET_TAG_LINE) {
            contact.mTagLine = mTarget.mTagLine;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_LOCAL_DELETE) == OPT_SET_LOCAL_DELETE) {
            contact.mIsLocalDelete = mTarget.mIsLocalDelete;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_FRIENDSHIP) == OPT_SET_FRIENDSHIP) {
            contact.mFriendship = mTarget.mFriendship;
            bUpdate = true;
        }


        // A null or empty name is flagged but never copied. An empty "name" in JSON therefore
        // keeps the contact's current name and does not by itself make the method return true.
        if ((mBuildOption & OPT_SET_NAME) == OPT_SET_NAME) {
            if (!Util.isNullOrEmpty(mTarget.mName)) {
                contact.mName = mTarget.mName;
                bUpdate = true;
            }
        }

        if ((mBuildOption & OPT_SET_REMARK_NAME) == OPT_SET_REMARK_NAME) {
            contact.mRemarkName = mTarget.mRemarkName;
            bUpdate = true;
        }

        // Distance and mutual friends count are copied without touching bUpdate, so a builder
        // holding only these two returns false even though contact changed.
        if ((mBuildOption & OPT_SET_DISTANCE) == OPT_SET_DISTANCE) {
            contact.mDistance = mTarget.mDistance;
        }
        if ((mBuildOption & OPT_SET_MUTUAL_FRIENDS_COUNT) == OPT_SET_MUTUAL_FRIENDS_COUNT) {
            contact.mMutualFriendsCount = mTarget.mMutualFriendsCount;
        }
        // Copies the last login time as well. When isOnline is true, the copied value is whatever
        // the target already held, since setIsOnline(true, t) does not store t.
        if ((mBuildOption & OPT_SET_IS_ONLINE_AND_LAST_LOGIN_TIME) == OPT_SET_IS_ONLINE_AND_LAST_LOGIN_TIME) {
            contact.mIsOnline = mTarget.mIsOnline;
            contact.mLastLoginTime = mTarget.mLastLoginTime;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_IS_ONLINE) == OPT_SET_IS_ONLINE) {
            contact.mIsOnline = mTarget.mIsOnline;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_FRIEND_REQUEST_SETTING) == OPT_SET_FRIEND_REQUEST_SETTING) {
            contact.mFriendRequestSetting = mTarget.mFriendRequestSetting;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_PHONE_NUMBER) == OPT_SET_PHONE_NUMBER) {
            contact.mPhoneNumber = mTarget.mPhoneNumber;
            bUpdate = true;
        }


        if ((mBuildOption & OPT_SET_TS) == OPT_SET_TS) {
            contact.mTs = mTarget.mTs;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_PROFILE_COVER_URL) == OPT_SET_PROFILE_COVER_URL) {
            contact.mProfileCoverUrl = mTarget.mProfileCoverUrl;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_CAPS) == OPT_SET_CAPS) {
            contact.mCaps = mTarget.mCaps;
            bUpdate = true;
        }
        if ((mBuildOption & OPT_SET_MEMBERSHIP) == OPT_SET_MEMBERSHIP) {
            contact.mMembership = mTarget.mMembership;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_JOIN_LOCAL_TIME) == OPT_SET_JOIN_LOCAL_TIME) {
            contact.mJoinLocalTime = mTarget.mJoinLocalTime;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_IS_NEW_JOIN) == OPT_SET_IS_NEW_JOIN) {
            contact.mIsNewJoin = mTarget.mIsNewJoin;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_IS_SEEN_AS_NEW_JOIN) == OPT_SET_IS_SEEN_AS_NEW_JOIN) {
            contact.mIsSeenAsNewJoin = mTarget.mIsSeenAsNewJoin;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_OCCUPATION) == OPT_SET_OCCUPATION) {
            contact.mOccupation = mTarget.mOccupation;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_INTERESTS) == OPT_SET_INTERESTS) {
            contact.mInterests = mTarget.mInterests;
            bUpdate = true;
        }

        if ((mBuildOption & OPT_SET_AVATAR_URL) == OPT_SET_AVATAR_URL) {
            contact.mAvatarUrl = mTarget.mAvatarUrl;
            bUpdate = true;
        }
        // Add runs before remove, and if both bits are set the contact receives the full target
        // list in both calls.
        if ((mBuildOption & OPT_ADD_RAW_PHONE_NUMBER) == OPT_ADD_RAW_PHONE_NUMBER) {
            contact.addRawPhoneNumber(mTarget.getRawPhoneNumberList());
            bUpdate = true;
        }

        if ((mBuildOption & OPT_REMOVE_RAW_PHONE_NUMBER) == OPT_REMOVE_RAW_PHONE_NUMBER) {
            contact.removeRawPhoneNumber(mTarget.getRawPhoneNumberList());
            bUpdate = true;
        }
        return bUpdate;
    }

    /**
     * Each key is applied only when present, so absent keys leave their flags clear and megerTo
     * keeps the contact's current values for them.
     */
    public static MonetPeerBuild doParseJsonObject(JSONObject jsonObject) {
        final MonetPeerBuild monetPeerBuild = new MonetPeerBuild();

        if (jsonObject.has("userId")) {
            monetPeerBuild.setMonetId(jsonObject.optInt("userId"));
        }
        if (jsonObject.has("name")) {
            monetPeerBuild.setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("pin")) {
            monetPeerBuild.setPIN(jsonObject.optString("pin"));
        }
        if (jsonObject.has("birthday")) {
            monetPeerBuild.setBirthday(jsonObject.optString("birthday"));
        }
        if (jsonObject.has("gender")) {
            // Unknown gender numbers map to EGENDER_UNKNOWN through parseInt.
            monetPeerBuild.setGender(TMonetPeerGender.parseInt(jsonObject.optInt("gender")));
        }
        if (jsonObject.has("avatar")) {
            monetPeerBuild.setAvatarUrl(jsonObject.optString("avatar"));
        }
        if (jsonObject.has("tagline")) {
            monetPeerBuild.setTagLine(jsonObject.optString("tagline"));
        }
        if (jsonObject.has("onlineStatus")) {
            // Any non-zero status means online, so 2 gives true; only 0 gives false.
            monetPeerBuild.setIsOnline(jsonObject.optInt("onlineStatus") != 0);
        }
        if (jsonObject.has("caps")) {
            monetPeerBuild.setCaps(jsonObject.optInt("caps"));
        }
        if (jsonObject.has("membership")) {
            monetPeerBuild.setMembership(jsonObject.optInt("membership"));
        }
        if (jsonObject.has("profileCover")) {
            monetPeerBuild.setProfileCoverUrl(jsonObject.optString("profileCover"));
        }
        if (jsonObject.has("ts")) {
            monetPeerBuild.setTs(jsonObject.optString("ts"));
        }
        if (jsonObject.has("phoneNumber")) {
            monetPeerBuild.setPhoneNumber(jsonObject.optString("phoneNumber"));
        }
        if (jsonObject.has("rawPhoneNumber")) {
            // The single "rawPhoneNumber" string is added to the list rather than replacing it.
            monetPeerBuild.addRawPhoneNumber(jsonObject.optString("rawPhoneNumber"));
        }
        if (jsonObject.has("friendRequestSetting")) {
            // Only exactly 1 enables the setting; 0, 2 and -1 all give false.
            monetPeerBuild.setFriendRequestSetting(jsonObject.optInt("friendRequestSetting") == 1);
        }
        if (jsonObject.has("friendship")) {
            monetPeerBuild.setFriendship(jsonObject.optInt("friendship"));
        }
        if (jsonObject.has("dist")) {
            monetPeerBuild.setDistance(jsonObject.optInt("dist"));
        }
        if (jsonObject.has("mutualFriendsCount")) {
            monetPeerBuild.setMutualFriendsCount(jsonObject.optInt("mutualFriendsCount"));
        }
        if (jsonObject.has("occupation")) {
            monetPeerBuild.setOccupation(jsonObject.optInt("occupation"));
        }
        if (jsonObject.has("interests")) {
            monetPeerBuild.setInterests(jsonObject.optString("interests"));
        }
        return monetPeerBuild;
    }

    /**
     * Reads a fixed-order header and then a TLV tail. Each read advances the reader, so the order
     * here must match the record layout or every later field is misread. Read failures surface as
     * ParseException.
     */
    public static MonetPeerBuild doParseBytesReader(BytesReader bytesReader) throws ParseException {
        final MonetPeerBuild monetPeerBuild = new MonetPeerBuild();

        // The header is an int id, the name, one gender byte, the avatar, one string that is read
        // and dropped, the tagline and one friendship byte.
        monetPeerBuild.setMonetId(bytesReader.readInt());
        monetPeerBuild.setName(bytesReader.readVarchar());
        monetPeerBuild.setGender(TMonetPeerGender.parseInt(bytesReader.readByte()));
        monetPeerBuild.setAvatarUrl(bytesReader.readVarchar());
        // skipped field
        bytesReader.readVarchar();
        monetPeerBuild.setTagLine(bytesReader.readVarchar());
        monetPeerBuild.setFriendship(bytesReader.readByte());

        // The remaining fields arrive as tag and bytes pairs handled by the callback. Each handled
        // tag calls the matching setter, so only fields present in the tail get flagged.
        Util.ParseTLVShort(bytesReader, new ITLVParser() {
            @Override
            public void parseTLVField(byte tag, byte[] bytes) {
                // Tags without a case here fall through the switch and are ignored. These include
                // TAG_UN_KNOW for unmapped bytes, the latitude and longitude tags, byte 15, and
                // the university, marriage status and city tags.
                switch (TMonetPeerPushTag.parseByte(tag)) {
                    case TAG_DISTANCE:
                        monetPeerBuild.setDistance(Util.toInt(bytes));
                        break;
                    case TAG_PHONE_NUMBER:
                        monetPeerBuild.setPhoneNumber(Util.FromUTF8(bytes));
                        break;
                    case TAG_RAW_PHONE_NUMBER:
                        // Each raw phone TLV adds one entry, so repeated tags build up in the
                        // list.
                        monetPeerBuild.addRawPhoneNumber(Util.FromUTF8(bytes));
                        break;
                    case TAG_CAPS:
                        monetPeerBuild.setCaps(Util.toInt(bytes));
                        break;
                    case TAG_TIMESTAMP:
                        monetPeerBuild.setTs(Util.FromUTF8(bytes));
                        break;
                    case TAG_PROFILE_COVER:
                        monetPeerBuild.setProfileCoverUrl(Util.FromUTF8(bytes));
                        break;
                    case TAG_PIN:
                        monetPeerBuild.setPIN(Util.FromUTF8(bytes));
                        break;
                    case TAG_BIRTHDAY:
                        monetPeerBuild.setBirthday(Util.FromUTF8(bytes));
                        break;
                    case TAG_ONLINE_STATUS:
                        monetPeerBuild.setIsOnline(Util.toInt(bytes) != 0);
                        break;
                    case TAG_FRIEND_REQUEST_SETTING:
                        monetPeerBuild.setFriendRequestSetting(Util.toInt(bytes) == 1);
                        break;
                    case TAG_MEMBERSHIP:
                        monetPeerBuild.setMembership(Util.toInt(bytes));
                        break;
                    case TAG_OCCUPATION:
                        monetPeerBuild.setOccupation(Util.toInt(bytes));
                        break;
                    case TAG_INTERESTS:
                        monetPeerBuild.setInterests(Util.FromUTF8(bytes));
                        break;
                }
            }
        });
        return monetPeerBuild;
    }


    /**
     * Replaces "__" with "0", working left to right without overlap, so "img/__/a" becomes
     * "img/0/a" and "___" becomes "0_". Null or empty input is returned unchanged.
     */
    public static String getFullAvatarUrl(String avatarUrl) {
        if (!Util.isNullOrEmpty(avatarUrl)) {
            return avatarUrl.replace(FULL_AVATAR_URL_PLACE_HOLDER, "0");
        }
        return avatarUrl;
    }

    @Override
    public String toString() {
        return mTarget.toString();
    }
}
