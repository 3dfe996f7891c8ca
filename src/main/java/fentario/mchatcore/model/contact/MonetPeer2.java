/*
 * Holds one chat contact's profile and moves it between three forms: a copy made by the copy
 * constructor, a database row, and a TLV byte blob. toContentValues writes the id, names, gender,
 * avatar, tag line, phone number, comma-joined raw numbers and local-delete flag as plain columns,
 * and puts the remaining profile fields into the "_blob" column through Serialize. parseCursor
 * reads the same columns back and hands the blob to Util.ParseTLVShort, which calls parseTLVField
 * once per tag. The friendship queries test bits of one integer mask, and equality and hashing use
 * the id alone.
 */
package fentario.mchatcore.model.contact;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.SimpleTLVEntry;
import fentario.mchatcore.util.tlv.TLBool;
import fentario.mchatcore.util.tlv.TLInt;
import fentario.mchatcore.util.tlv.TLString;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ITLVParser so that Util.ParseTLVShort can push each decoded tag/value pair into
 * parseTLVField.
 */
public class MonetPeer2 implements ITLVParser, Serializable {
    private static final long serialVersionUID = 4159737460854542771L;
    /**
     * The only field that equals and hashCode look at, so two records with the same id count as
     * the same contact whatever else differs.
     */
    int mMonetId = 0;
    String mName = "";
    String mPIN = "";
    /**
     * Holds seconds as decimal text; getBirthday turns it into milliseconds.
     */
    String mBirthday = "";
    TMonetPeerGender mGender = TMonetPeerGender.EGENDER_UNKNOWN;

    String mAvatarUrl = "";
    String mTagLine = "";
    boolean mIsOnline = false;
    int mCaps = 0;

    String mProfileCoverUrl = "";
    String mTs = "0";
    String mPhoneNumber = "";
    String mRawPhoneNumber = "";
    boolean mFriendRequestSetting = true;
    /**
     * A bit mask. Each TMonetPeerFriendShip flag is tested with (mask & flag) == flag, so several
     * relations can be set at once.
     */
    int mFriendship = TMonetPeerFriendShip.EUnknow.getIntValue();
    String mLastChatTime = "0";
    boolean mIsLocalDelete = false;
    long mLastLoginTime = 0;

    /**
     * Filled through addRawPhoneNumber, which skips duplicates. It is stored as one comma-joined
     * column, so a number that itself contains a comma would come back split in two.
     */
    private ArrayList<String> mRawPhoneNumberList = new ArrayList<String>();

    String mRemarkName = "";

    int mDistance = 0;
    int mMutualFriendsCount = 0;

    int mMembership = 0;

    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes.
     */
    public static final long NEW_JOIN_TIME_INTERVAL = 1000 * 60 * 5;
    long	mJoinLocalTime = 0;
    boolean	mIsNewJoin = false;
    boolean	mIsSeenAsNewJoin = false;

    int mOccupation = 0;
    String mInterests = "";

    /**
     * Package-private and used by parseCursor. Every field keeps its declared default until the
     * cursor or the blob sets it.
     */
    MonetPeer2() {
    }

    /**
     * Strings and the enum are immutable, so sharing them is harmless. The phone list is added
     * into this object's own list, so later add or remove calls on either object do not touch the
     * other.
     */
    public MonetPeer2(MonetPeer2 other) {
        mMonetId = other.mMonetId;
        mName = other.mName;
        mPIN = other.mPIN;
        mBirthday = other.mBirthday;
        mGender = other.mGender;

        mAvatarUrl = other.mAvatarUrl;
        mTagLine = other.mTagLine;
        mIsOnline = other.mIsOnline;
        mCaps = other.mCaps;

        mProfileCoverUrl = other.mProfileCoverUrl;
        mTs = other.mTs;
        mPhoneNumber = other.mPhoneNumber;
        mRawPhoneNumber = other.mRawPhoneNumber;
        mFriendRequestSetting = other.mFriendRequestSetting;
        mFriendship = other.mFriendship;
        mLastChatTime = other.mLastChatTime;
        mIsLocalDelete = other.mIsLocalDelete;
        mLastLoginTime = other.mLastLoginTime;
        mRawPhoneNumberList.addAll(other.mRawPhoneNumberList);
        mRemarkName = other.mRemarkName;

        mDistance = other.mDistance;
        mMutualFriendsCount = other.mMutualFriendsCount;

        mMembership = other.mMembership;

        mJoinLocalTime = other.mJoinLocalTime;
        mIsNewJoin = other.mIsNewJoin;
        mIsSeenAsNewJoin = other.mIsSeenAsNewJoin;

        mOccupation = other.getOccupation();
        mInterests = other.getInterests();
    }

    public int getMonetId() {
        return mMonetId;
    }

    public int getMembership()
    {
        return mMembership;
    }

    public String getPIN() {
        return mPIN;
    }

    /**
     * An empty birthday gives 0. Otherwise the seconds are scaled to milliseconds, so "86400"
     * gives 86400000. Text that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public long getBirthday() {
        if (Util.isNullOrEmpty(mBirthday)) return 0;
        return Long.parseLong(mBirthday) * 1000;
    }

    /**
     * With no birthday, getBirthday returns 0, so the age is worked out from new Date(0), the
     * epoch.
     */
    public int getAge(){
        return Util.GetAge(new Date(getBirthday()));
    }

    public TMonetPeerGender getGender() {
        return mGender;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getFullAvatarUrl(){
        return MonetPeerBuild.getFullAvatarUrl(this.mAvatarUrl);
    }

    public String getTagLine() {
        return mTagLine;
    }

    public boolean getIsOnline()
    {
        return mIsOnline;
    }

    public long getLastLoginTime()
    {
        return mLastLoginTime;
    }

    public int getCaps() {
        return mCaps;
    }

    public String getProfileCoverUrl() {
        return mProfileCoverUrl;
    }

    public String getTs() {
        return mTs;
    }

    /**
     * Picks a number to dial in this order: mRawPhoneNumber if it is non-empty, then the first
     * non-empty list entry, then mPhoneNumber. For example, with mRawPhoneNumber "" and a list
     * ["", "0901"], the result is "0901".
     */
    public String getCallPhoneNumber() {
        if (!Util.isNullOrEmpty(mRawPhoneNumber)) {
            return mRawPhoneNumber;
        }
        if (mRawPhoneNumberList != null && mRawPhoneNumberList.size() > 0) {
            for (String number : mRawPhoneNumberList) {
                if (!Util.isNullOrEmpty(number)) {
                    return number;
                }
            }
        }
        return mPhoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getRawPhoneNumber() {
        return mRawPhoneNumber;
    }

    public boolean getFriendRequestSetting() {
        return mFriendRequestSetting;
    }

    public boolean isLocalDelete() {
        return mIsLocalDelete;
    }

    public int getFriendship() {
        return mFriendship;
    }

    /**
     * A local delete hides every "my side" relation. Otherwise the helper bit, the phone bit or
     * the social bit is enough.
     */
    public boolean isFriendFromMySide() {
        if (mIsLocalDelete)
            return false;

        return (mFriendship & TMonetPeerFriendShip.EHelperId.getIntValue()) == TMonetPeerFriendShip.EHelperId.getIntValue()
                || isPhoneFriendFromMySide() || isSocialFriendFromMySide();
    }

    public boolean isPhoneFriendFromMySide() {
        if (mIsLocalDelete)
            return false;

        return (mFriendship & TMonetPeerFriendShip.EPhoneFriendFromMySide.getIntValue()) == TMonetPeerFriendShip.EPhoneFriendFromMySide.getIntValue();
    }
    
    /**
     * The social flag counts only when the phone flag does not. This method does not check
     * mIsLocalDelete itself. When the contact is locally deleted, the phone check returns false,
     * so the result rests on the social bit alone.
     */
    public boolean isSocialFriendFromMySide() {
        return (!isPhoneFriendFromMySide() && (mFriendship & TMonetPeerFriendShip.ESocialFriendFromMySide.getIntValue()) == TMonetPeerFriendShip.ESocialFriendFromMySide.getIntValue());
    }

    /**
     * Neither opposite-side check looks at mIsLocalDelete, so a locally deleted contact can still
     * report a relation from the other side.
     */
    public boolean isFriendFromOppSide() {
        return isPhoneFriendFromOppSide() || isSocialFriendFromOppSide();
    }

    public boolean isPhoneFriendFromOppSide() {
        return (mFriendship & TMonetPeerFriendShip.EPhoneFriendFromOppSide.getIntValue()) == TMonetPeerFriendShip.EPhoneFriendFromOppSide.getIntValue();
    }

    public boolean isSocialFriendFromOppSide() {
        return (mFriendship & TMonetPeerFriendShip.ESocialFriendFromOppSide.getIntValue()) == TMonetPeerFriendShip.ESocialFriendFromOppSide.getIntValue();
    }

    public boolean isMyHelper() {
        if (mIsLocalDelete)
            return false;
        return (mFriendship & TMonetPeerFriendShip.EHelperId.getIntValue()) == TMonetPeerFriendShip.EHelperId.getIntValue();
    }

    /**
     * Compares this contact's id with the id of the signed-in user held in Configs.
     */
    public boolean isMySelf() {
        return getMonetId() == Configs.GetUserId();
    }

    public String getLastChatTime() {
        return mLastChatTime;
    }

    public String getName() {
        return mName;
    }

    public String getRemarkName() {
        return mRemarkName;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getMutualFriends() {
        return mMutualFriendsCount;
    }

    /**
     * Returns the live list rather than a copy. Changes a caller makes show up in
     * getCallPhoneNumber and in the next toContentValues.
     */
    public ArrayList<String> getRawPhoneNumberList() {
        return mRawPhoneNumberList;
    }

    /**
     * Asks the BlockManager singleton on every call; the blocked state is not stored in this
     * record.
     */
    public boolean isBlocked() {
        return BlockManager.getIns().isBlocked(mMonetId);
    }

    /**
     * Wraps the single number in a list so it follows the same duplicate and empty-value rules as
     * the list overload.
     */
    void addRawPhoneNumber(String aRawPhoneNumber) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(aRawPhoneNumber);
        addRawPhoneNumber(temp);
    }

    void removeRawPhoneNumber(String aRawPhoneNumber) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(aRawPhoneNumber);
        removeRawPhoneNumber(temp);
    }

    /**
     * Stops at the first null or empty entry, so the entries after it are ignored. For example,
     * ["a", "", "b"] adds only "a". Numbers already in the list are skipped.
     */
    void addRawPhoneNumber(ArrayList<String> newList) {
        for (String number : newList){
            if (!Util.isNullOrEmpty(number)){
                if (!mRawPhoneNumberList.contains(number)){
                    mRawPhoneNumberList.add(number);
                }
            } else {
                return;
            }
        }
    }

    /**
     * ArrayList.remove(Object) removes the first equal entry, and a number that is not in the list
     * is ignored.
     */
    void removeRawPhoneNumber(ArrayList<String> deleteList) {
        for (String number : deleteList){
            mRawPhoneNumberList.remove(number);
        }
    }

    /**
     * For example, a join 4 minutes ago gives 240000 < 300000, so the result is true. A join time
     * in the future gives a negative difference, which also returns true.
     */
    public static boolean calcIsNewJoin(long joinLocalTime){
        return System.currentTimeMillis() - joinLocalTime < NEW_JOIN_TIME_INTERVAL;
    }

    public boolean getIsNewJoin(){
        return mIsNewJoin;
    }

    public long getJoinLocalTime(){
        return mJoinLocalTime;
    }

    public boolean getIsSeenAsNewJoin(){
        return mIsSeenAsNewJoin;
    }

    /**
     * Builds the row that parseCursor reads. Distance, mutual-friend count and mRawPhoneNumber go
     * into neither the columns nor the blob, so they are lost after a round trip through the
     * database.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", mMonetId);
        values.put("_name", mName);
        values.put("remark_name", mRemarkName);
        values.put("_gender", mGender.getIntValue());

        values.put("_avatar", mAvatarUrl);
        values.put("_tag_line", mTagLine);
        values.put("_phone_number", mPhoneNumber);

        StringBuilder tempRaw = new StringBuilder("");
        for (String temp : mRawPhoneNumberList){
            tempRaw.append(temp).append(",");
        }
        // Drops the trailing comma, so ["1", "2"] becomes "1,2" and an empty list becomes "".
        String tempStr = tempRaw.length() > 0 ? tempRaw.substring(0, tempRaw.length() - 1) : "";
        values.put("_raw_number", tempStr);
        values.put("_local_delete", mIsLocalDelete ? 1 : 0);

        try {
            values.put("_blob", Serialize());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Reads the plain columns first, then the blob. Any exception while decoding the blob is
     * printed and swallowed, so the result keeps whatever fields were set before the failure and
     * defaults for the rest.
     */
    public static MonetPeer2 parseCursor(Cursor c) {
        MonetPeer2 result = new MonetPeer2();
        result.mMonetId = c.getInt(c.getColumnIndex("user_id"));
        result.mName = c.getString(c.getColumnIndex("_name"));
        result.mRemarkName = c.getString(c.getColumnIndex("remark_name"));
        result.mGender = TMonetPeerGender.parseInt(c.getInt(c.getColumnIndex("_gender")));
        result.mAvatarUrl = c.getString(c.getColumnIndex("_avatar"));
        result.mTagLine = c.getString(c.getColumnIndex("_tag_line"));

        result.mPhoneNumber = c.getString(c.getColumnIndex("_phone_number"));
        String listStr = c.getString(c.getColumnIndex("_raw_number"));
        if (listStr != null){
            // Splitting "1,,2" gives an empty piece, which is skipped. addRawPhoneNumber also
            // removes duplicates.
            String[] numbers = listStr.split(",");
            for (String number : numbers){
                if (!Util.isNullOrEmpty(number)){
                    result.addRawPhoneNumber(number);
                }
            }
        }
        // Only the stored value 1 counts as deleted; any other value reads as not deleted.
        result.mIsLocalDelete = 1 == c.getInt(c.getColumnIndex("_local_delete"));

        BytesReader reader = null;
        try {
            reader = new BytesReader(c.getBlob(c.getColumnIndex("_blob")));
            Util.ParseTLVShort(reader, result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is finished in the finally block whether or not parsing threw, but only
            // if its constructor succeeded.
            if (reader != null)
                reader.finish();
        }

        return result;
    }

    @Override
    public void parseTLVField(byte aTag, byte[] aValue) {
        switch (TMonetPeerDBTag.parseByte(aTag)) {
            case TAG_DB_PROFILE_COVER:
                mProfileCoverUrl = Util.FromUTF8(aValue);
                break;
            case TAG_DB_LAST_CHAT_TIME:
                mLastChatTime = Util.FromUTF8(aValue);
                break;
            case TAG_PIN:
                mPIN = Util.FromUTF8(aValue);
                break;
            case TAG_BIRTHDAY:
                mBirthday = Util.FromUTF8(aValue);
                break;
            case TAG_ONLINE_STATUS:
                // Any non-zero value means online, while the other flags below accept only exactly
                // 1 as true.
                mIsOnline = !(Util.toInt(aValue) == 0);
                break;
            case TAG_LAST_LOGIN_TIME:
                // Written as decimal text by Serialize. Bad text throws here, and the exception is
                // caught in parseCursor's catch.
                mLastLoginTime = Long.parseLong(Util.FromUTF8(aValue));
                break;
            case TAG_FRIEND_SHIP:
                mFriendship = Util.toInt(aValue);
                break;
            case TAG_TS:
                mTs = Util.FromUTF8(aValue);
                break;
            case TAG_CAPS:
                mCaps = Util.toInt(aValue);
                break;
            case TAG_MEMBERSHIP:
                mMembership = Util.toInt(aValue);
                break;
            case TAG_FRIEND_REQUEST_SETTING:
                mFriendRequestSetting = Util.toInt(aValue) == 1;
                break;
            case TAG_IS_NEW_JOIN:
                mIsNewJoin = Util.toInt(aValue) == 1;
                break;
            case TAG_JOIN_LOCAL_TIME:
                mJoinLocalTime = Util.toLong(aValue);
                break;
            case TAG_IS_SEEN_AS_NEW_JOIN:
                mIsSeenAsNewJoin = Util.toInt(aValue) == 1;
                break;
            case TAG_OCCUPATION :
                mOccupation = Util.toInt(aValue);
                break;
            case TAG_INTERESTS :
                setInterests(Util.FromUTF8(aValue));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MonetPeer2)) {
            return false;
        }

        MonetPeer2 other = (MonetPeer2) o;
        if (this.mMonetId == other.mMonetId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + mMonetId;
        return result;
    }

    /**
     * Writes one TLV group that parseTLVField reads back. TLString, TLInt and TLBool entries sit
     * beside raw SimpleTLVEntry bytes from Util.toBytes, so changing how a tag is written here
     * needs the matching change to its decoding in parseTLVField.
     */
    private byte[] Serialize() throws IOException {
        BytesWriter writer = new BytesWriter();
        ArrayList<ITLVEntry> entryList = new ArrayList<ITLVEntry>();
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_DB_PROFILE_COVER.getByteValue(), Util.toBytes(this.mProfileCoverUrl)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_DB_LAST_CHAT_TIME.getByteValue(), Util.toBytes(this.mLastChatTime)));
        entryList.add(new TLString(TMonetPeerDBTag.TAG_PIN.getByteValue(), this.mPIN));
        entryList.add(new TLString(TMonetPeerDBTag.TAG_BIRTHDAY.getByteValue(), this.mBirthday));
        entryList.add(new TLInt(TMonetPeerDBTag.TAG_OCCUPATION.getByteValue(), this.mOccupation));
        entryList.add(new TLString(TMonetPeerDBTag.TAG_INTERESTS.getByteValue(), this.mInterests));
        entryList.add(new TLBool(TMonetPeerDBTag.TAG_ONLINE_STATUS.getByteValue(), this.mIsOnline));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_LAST_LOGIN_TIME.getByteValue(), Util.toBytes(Long.toString(this.mLastLoginTime))));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_FRIEND_SHIP.getByteValue(), Util.toBytes(this.mFriendship)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_TS.getByteValue(), Util.toBytes(this.mTs)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_CAPS.getByteValue(), Util.toBytes(this.mCaps)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_MEMBERSHIP.getByteValue(), Util.toBytes(this.mMembership)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_FRIEND_REQUEST_SETTING.getByteValue(), Util.toBytes(mFriendRequestSetting ? 1 : 0)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_IS_NEW_JOIN.getByteValue(), Util.toBytes(mIsNewJoin ? 1 : 0)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_JOIN_LOCAL_TIME.getByteValue(), Util.toBytes(mJoinLocalTime)));
        entryList.add(new SimpleTLVEntry(TMonetPeerDBTag.TAG_IS_SEEN_AS_NEW_JOIN.getByteValue(), Util.toBytes(mIsSeenAsNewJoin ? 1 : 0)));
        Util.WriteTLVShortGroup(writer, entryList);

        // The bytes are taken out of the writer before finish is called on it.
        byte[] result = writer.toByteArray();
        writer.finish();

        return result;
    }

    /**
     * Applies only when Configs reports membership support as 1. Any value above 1 becomes
     * E_DEFAULT_MEMBERSHIP, so 3 gives the default; 1 and below go through parseInt.
     */
    public TMonetMemberShip getMemberShipMark(){
        if (Configs.getSupportMemberShip() == 1){
            if (mMembership > 1)
                return TMonetMemberShip.E_DEFAULT_MEMBERSHIP;
            return TMonetMemberShip.parseInt(mMembership);
        }
        return TMonetMemberShip.E_NOT_SUPPORT_MEMBERSHIP;
    }

    /**
     * The same mapping as the instance method, for a membership value not held in a record.
     */
    public static TMonetMemberShip getMemberShipMark(int membership){
        if (Configs.getSupportMemberShip() == 1){
            if (membership > 1)
                return TMonetMemberShip.E_DEFAULT_MEMBERSHIP;
            return TMonetMemberShip.parseInt(membership);
        }
        return TMonetMemberShip.E_NOT_SUPPORT_MEMBERSHIP;
    }

    @Override
    public String toString() {
        String rawStr = "[";
        for (String raw : mRawPhoneNumberList){
            rawStr += raw + ";";
        }
        rawStr += "]";
        return  "mMonetId = " + mMonetId
                + "; mName = " + mName
                + "; mPIN = " + mPIN
                + "; mBirthday = " + mBirthday
                + "; mGender = " + mGender
                + "; mAvatarUrl = " + mAvatarUrl
                + "; mTagLine = " + mTagLine
                + "; mIsOnline = " + mIsOnline
                + "; mCaps = " + mCaps
                + "; mProfileCoverUrl = " + mProfileCoverUrl
                + "; mTs = " + mTs
                + "; mPhoneNumber = " + mPhoneNumber
                + "; mRawPhoneNumber = " + mRawPhoneNumber
                + "; mFriendRequestSetting = " + mFriendRequestSetting
                + "; mFriendship = " + mFriendship
                + "; mLastChatTime = " + mLastChatTime
                + "; mIsLocalDelete = " + mIsLocalDelete
                + "; mLastLoginTime = " + mLastLoginTime
                + "; mRawPhoneNumberList = " + rawStr
                + "; mRemarkName = " + mRemarkName
                + "; mDistance = " + mDistance
                + "; mMutualFriendsCount = " + mMutualFriendsCount
                + "; mMembership = " + mMembership
                + "; mJoinLocalTime = " + mJoinLocalTime
                + "; mIsNewJoin = " + mIsNewJoin
                + "; mIsSeenAsNewJoin = " + mIsSeenAsNewJoin;
    }

    public int getOccupation() {
        return mOccupation;
    }

    public void setOccupation(int mOccupation) {
        this.mOccupation = mOccupation;
    }

    public String getInterests() {
        return mInterests;
    }

    /**
     * Anything that does not parse as a JSON array counts as empty, and the exception is only
     * printed. For example, "[\"music\"]" has length 1 and returns false, while "[]" returns true.
     */
    public boolean isInterestsEmpty(){
        JSONArray interestsArray;
        int outLength = 0;
        try {
            interestsArray = new JSONArray(mInterests);
            outLength = interestsArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }

        if(outLength > 0){
            return false;
        }
        return true;
    }

    /**
     * Also called by parseTLVField when it decodes the interests tag from the blob.
     */
    public void setInterests(String mInterests) {
        this.mInterests = mInterests;
    }
}
