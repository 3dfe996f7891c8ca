/*
 * Buckets a GSM signal strength reading into levels 0 to 4, plus EUnknow for an unknown reading;
 * each constant's int value equals its level.
 */
package fentario.mchatcore.logic.network;

public enum TMoGSMSignalStrength {
    EUnknow(-1),
    EMoGSMSignalStrength_0(0),
    EMoGSMSignalStrength_1(1),
    EMoGSMSignalStrength_2(2),
    EMoGSMSignalStrength_3(3),
    EMoGSMSignalStrength_4(4);

    private int mIntValue = -1;

    private TMoGSMSignalStrength(int value) {
        mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * Traces: 99 gives EUnknow, 21 and above gives 4, 16 to 20 gives 3, 11 to 15 gives 2, and 6 to
     * 10 gives 1. Values 0 to 5, and any other value not covered above (such as a negative), keep
     * the initial level 0. For example, 12 maps to level 2.
     */
    public static TMoGSMSignalStrength parseInt(int gsmSignalStrength) {
        TMoGSMSignalStrength moGSMSignalStrength = EMoGSMSignalStrength_0;
        if (gsmSignalStrength == 99) {
            moGSMSignalStrength = EUnknow;
        } else if (gsmSignalStrength > 20) {
            moGSMSignalStrength = EMoGSMSignalStrength_4;
        } else if (gsmSignalStrength > 15 && gsmSignalStrength <= 20) {
            moGSMSignalStrength = EMoGSMSignalStrength_3;
        } else if (gsmSignalStrength > 10 && gsmSignalStrength <= 15) {
            moGSMSignalStrength = EMoGSMSignalStrength_2;
        } else if (gsmSignalStrength > 5 && gsmSignalStrength <= 10) {
            moGSMSignalStrength = EMoGSMSignalStrength_1;
        }
        return moGSMSignalStrength;
    }
}
