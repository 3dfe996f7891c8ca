package fentario.mchatcore.model.publicgroup;

/**
 * Statuses are stored as int codes that do not follow declaration order. Persist getRequestType(),
 * never ordinal().
 */
public enum TRequestStatus {
    // enum that indicate request join public group or answered or data parse exception(EUnknow)
    /**
     * for handle the message of join public group request
     */
    EUnKnow(8),
    /**
     * you was removed by owner
     */
    EYouBeRemoved(1),
    /**
     * you was approved by owner, be the member
     */
    EYouBeApproved(2),
    /**
     * you was rejected by owner
     */
    EYouBeRejected(3),
    /**
     * unapply request other public group
     */
    EUnApply(0),
    /**
     * you apply other public group and approved by owner
     */
    EApproved(5),
    /**
     * you apply other public group and rejected by owner
     */
    ERejected(7),;

    private int mRequestType = 0;

    TRequestStatus(int type) {
        setRequestType(type);
    }

    private void setRequestType(int mRequestType) {
        this.mRequestType = mRequestType;
    }

    /**
     * Codes with no constant, such as 4 or 6, return EUnApply (0).
     */
    public static TRequestStatus parseInt(int type) {
        for (TRequestStatus tpState : TRequestStatus.values()) {
            if (tpState.getRequestType() == type) {
                return tpState;
            }
        }
        return EUnApply;
    }

    public int getRequestType() {
        return mRequestType;
    }
}
