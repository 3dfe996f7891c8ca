/*
 * Lists where a chat was opened from, each with a fixed int code for storing or passing it.
 */
package fentario.mchatcore.ui.chat.scene;

public enum TChatFromType
{
    ECommon(0),
    EFromShellNotification(1),
    EFromShare(2),
    EFromForward(3),
    EFromPublicGroupGreate(4),
    ERandomChat(5),;

    private int mIntValue = 0;

    TChatFromType(int pValue)
    {
        mIntValue = pValue;
    }

    public int getIntValue()
    {
        return mIntValue;
    }

    /**
     * Linear lookup by code; a code with no match, such as 7, falls back to ECommon instead of
     * returning null.
     */
    public static TChatFromType parseIntValue(int pIntValue){
        for (TChatFromType value : TChatFromType.values())
        {
            if (value.mIntValue == pIntValue)
            {
                return value;
            }
        }
        return ECommon;
    }
}
