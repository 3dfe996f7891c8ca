/*
 * Bit flags for how a peer relates to the user. A stored friendship int can combine several flags,
 * and the static checks each test one bit by mask and compare. For 5 (phone friend from my side
 * plus phone friend from the other side), both isPhoneFriendFromMySide and
 * isPhoneFriendFromOppSide return true; 0 matches none.
 */
package fentario.mchatcore.model.contact;

public enum TMonetPeerFriendShip {
    // friendShip from MySide - friend Ship from Opp Side - user himself
    EUnknow(0),
    EPhoneFriendFromMySide(1),
    ESocialFriendFromMySide(2),
    EPhoneFriendFromOppSide(4),
    ESocialFriendFromOppSide(8),
    EUserSelf(16),
    EHelperId(32);

    private int mIntValue = 0;

    TMonetPeerFriendShip(int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    // friend from my side
    public static boolean isFriendFromMySide(int value) {
        // Also true for the helper bit, so 32 on its own counts as a friend from my side.
        return isMyHelper(value) || isPhoneFriendFromMySide(value) || isSocialFriendFromMySide(value);
    }


    public static boolean isPhoneFriendFromMySide(int value) {
        return (EPhoneFriendFromMySide.getIntValue() & value) == EPhoneFriendFromMySide.getIntValue();
    }


    public static boolean isSocialFriendFromMySide(int value) {
        // The phone bit takes priority: 3 (phone and social) counts only as a phone friend and
        // gives false here, while 2 gives true.
        return !isPhoneFriendFromMySide(value) && (ESocialFriendFromMySide.getIntValue() & value) == ESocialFriendFromMySide.getIntValue();
    }


    private static boolean isFriendFromOppSide(int value) {
        return isPhoneFriendFromOppSide(value) || isSocialFriendFromOppSide(value);
    }

    public static boolean isPhoneFriendFromOppSide(int value) {
        return (EPhoneFriendFromOppSide.getIntValue() & value) == EPhoneFriendFromOppSide.getIntValue();
    }


    public static boolean isSocialFriendFromOppSide(int value) {
        return (ESocialFriendFromOppSide.getIntValue() & value) == ESocialFriendFromOppSide.getIntValue();

    }


    private static boolean isMyHelper(int value) {
        return (EHelperId.getIntValue() & value) == EHelperId.getIntValue();
    }


    private static boolean isMySelf(int value) {
        return (EUserSelf.getIntValue() & value) == EUserSelf.getIntValue();

    }
}
