/*
 * Maps integer membership codes to constants. parseInt scans values() in order and returns
 * E_NOT_SUPPORT_MEMBERSHIP for any code without a match, such as 5 or -7.
 */
package fentario.mchatcore.model.contact;

public enum TMonetMemberShip {

    E_NOT_SUPPORT_MEMBERSHIP(-1), E_NOT_MEMBERSHIP(0), E_DEFAULT_MEMBERSHIP(1);

    private int mIntValue = 0;

    TMonetMemberShip(int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static TMonetMemberShip parseInt(int value) {
        TMonetMemberShip[] types = TMonetMemberShip.values();
        for (TMonetMemberShip type : types) {
            if (type.mIntValue == value) {
                return type;
            }
        }
        return E_NOT_SUPPORT_MEMBERSHIP;
    }
}
