/*
 * Enumerates the four contact-selection modes, each with the fixed int code used to store it in
 * extras and saved state.
 */
package fentario.mchatcore.ui.selectmulticontact;

public enum TCurrentSelectType {
    ESelectForGroupCreate(0),
    ESelectForGroupAdd(1),
    ESelectForPublicGroupAdd(2),
    ESelectForPublicGroupCreate(3);

    private int mIntValue = 0;

    private TCurrentSelectType(int int_value) {
        this.mIntValue = int_value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * Searches by code; any unmatched value falls back to ESelectForGroupCreate, never null.
     */
    public static TCurrentSelectType parseIntValue(int intValue) {
        for (TCurrentSelectType states : values()) {
            if (states.getIntValue() == intValue) {
                return states;
            }
        }

        return ESelectForGroupCreate;
    }
}
