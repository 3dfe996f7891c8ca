/*
 * Holds one join request for a public group: its request id, sender id, status, message, read flag
 * and time. The public constructor rebuilds a request from stored values, and the private one
 * builds a new request stamped with the current clock time. The group object is attached later
 * through setPublicGroup. The sender is kept only as an id and resolved to a peer when asked for.
 */
package fentario.mchatcore.model.publicgroup;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;

public class MoPublicGroupRequest {
    /**
     * Takes its timestamp from the current clock rather than a parameter; the group id and local
     * id stay 0 until their setters are called.
     */
    private MoPublicGroupRequest(
            String reqId
            , MoPublicGroup publicGroup
            , int sendId
            , boolean isReaded
            , TRequestStatus status
            , String msg
    ) {
        mRequestId = reqId;
        mPublicGroup = publicGroup;
        mSendId = sendId;
        mReaded = isReaded;
        mRequestStatus = status;
        mTimeStamp = System.currentTimeMillis();
        mMsg = msg;
    }

    /**
     * Fills every field from stored values except the public group, which stays null until
     * setPublicGroup is called.
     */
    public MoPublicGroupRequest(long cursor_id
            , String reqId
            , String msg
            , int gid
            , int send_id
            , int request_status
            , boolean isReaded
            , long timestamp) {
        mLocalId = cursor_id;
        mRequestId = reqId;
        mMsg = msg;
        mGroupId = gid;
        mSendId = send_id;
        mTimeStamp = timestamp;
        mReaded = isReaded;
        // parseInt maps any code with no matching constant, such as 4, to EUnApply rather than
        // failing.
        mRequestStatus = TRequestStatus.parseInt(request_status);
    }

    @Override
    public String toString() {
        // Prints "null" for the public group when it has not been set yet.
        return "mRequestId " + mRequestId +
                " mPublicGroup " + mPublicGroup +
                " mSendId " + mSendId +
                " mReaded " + mReaded +
                " mRequestStatus " + mRequestStatus +
                " mMsg " + mMsg;
    }

    private String mRequestId;
    private MoPublicGroup mPublicGroup;
    private int mSendId;
    private int mGroupId;
    private boolean mReaded;
    private TRequestStatus mRequestStatus;
    private String mMsg;
    private long mTimeStamp;
    private long mLocalId;

    public String getReuqestId() {
        return mRequestId;
    }

    private void setReuqestId(String reuqestId) {
        this.mRequestId = reuqestId;
    }

    public boolean isReaded() {
        return mReaded;
    }

    private void setReaded(boolean readedTag) {
        this.mReaded = readedTag;
    }

    public TRequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public void setRequestStatus(TRequestStatus requestStatus) {
        this.mRequestStatus = requestStatus;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public MoPublicGroup getPublicGroup() {
        return mPublicGroup;
    }

    public void setPublicGroup(MoPublicGroup publicGroup) {
        this.mPublicGroup = publicGroup;
    }

    /**
     * Looks the sender up through ContactsManager on every call using the stored sender id; no
     * peer object is kept in this request.
     */
    public MonetPeer2 getSendMonetPeer() {
        return ContactsManager.getIns().getMonetPeer(mSendId);
    }

    public int getSendId() {
        return mSendId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    private void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    /**
     * Holds the id passed to the public constructor, or 0 for a request built by the private
     * constructor until setLocalId is called.
     */
    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        this.mLocalId = localId;
    }
}
