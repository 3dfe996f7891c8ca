/*
 * Maps result codes from a search by phone number to named constants. parseInt never returns null.
 */
package fentario.mchatcore.logic.friend;

public enum TSearchPeopleByPhoneNumber
{
    E_UN_KNOW_ERROR(-1),
    E_INVALID_USER(810),
    E_INVALID_PHONE_NUMBER(813),
    E_PRIVATE_PHONE_NUMBER(840),
    E_UNREGISTERED_PHONE_NUMBER(816),
    E_IS_USER_SELF(804);

    private int mIntValue = 0;

    TSearchPeopleByPhoneNumber(int value)
    {
        mIntValue = value;
    }
    public int getIntValue()
    {
        return mIntValue;
    }

    /**
     * Scans values() in order and returns the first constant whose code matches. For example, 816
     * gives E_UNREGISTERED_PHONE_NUMBER, while any unlisted code gives E_UN_KNOW_ERROR.
     */
    static public TSearchPeopleByPhoneNumber parseInt(int retCode)
    {
        TSearchPeopleByPhoneNumber tcode = TSearchPeopleByPhoneNumber.E_UN_KNOW_ERROR;
        for (TSearchPeopleByPhoneNumber code : TSearchPeopleByPhoneNumber.values())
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
