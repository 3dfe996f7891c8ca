/*
 * Maps result codes from a search by PIN to named constants. parseInt never returns null.
 */
package fentario.mchatcore.logic.friend;

public enum TSearchPeopleByPIN
{
    E_UN_KNOW_ERROR(-1),
    E_INVALID_USER(810),
    E_INVALID_PIN(838),
    E_PRIVATE_PIN(841),
    E_IS_USER_SELF(804);

    private int mIntValue = 0;

    TSearchPeopleByPIN(int value)
    {
        mIntValue = value;
    }

    public int getIntValue()
    {
        return mIntValue;
    }

    /**
     * Scans values() in order and returns the first constant whose code matches. For example, 838
     * gives E_INVALID_PIN, while an unlisted code such as 999 gives E_UN_KNOW_ERROR.
     */
    static public TSearchPeopleByPIN parseInt(int retCode)
    {
        TSearchPeopleByPIN tcode = TSearchPeopleByPIN.E_UN_KNOW_ERROR;
        for (TSearchPeopleByPIN code : TSearchPeopleByPIN.values())
        {
            if (code.getIntValue() == retCode)
            {
                tcode = code;
                break;
            }
        }

        return tcode;
    }
}
