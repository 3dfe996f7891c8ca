/*
 * Maps integer gender codes to constants; parseInt falls back to EGENDER_UNKNOWN, so 3 or -1 read
 * as unknown.
 */
package fentario.mchatcore.model.contact;

public enum TMonetPeerGender {
    EGENDER_UNKNOWN(0),
    EGENDER_MALE(1),
    EGENDER_FEMALE(2)
    ;

    private int mIntValue = 0;

    TMonetPeerGender(int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static TMonetPeerGender parseInt(int value) {
        TMonetPeerGender[] types = TMonetPeerGender.values();
        for (TMonetPeerGender type : types) {
            if (type.mIntValue == value) {
                return type;
            }
        }
        return EGENDER_UNKNOWN;
    }
}
