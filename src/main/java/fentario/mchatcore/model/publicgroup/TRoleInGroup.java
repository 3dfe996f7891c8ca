/*
 * Role a user holds in a group, each with an integer code, for example 0 for the owner and 2 for a
 * normal member.
 */
package fentario.mchatcore.model.publicgroup;

public enum TRoleInGroup {
    E_ROLE_OWNER(0),
    E_ROLE_ADMIN(1),
    E_ROLE_NORMAL_MEMBER(2),
    E_NOT_IN_GROUP(3),
    ;

    int mIntValue = 0;

    TRoleInGroup(int i) {
        this.mIntValue = i;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * Any code outside 0 to 3, such as -1, maps to E_NOT_IN_GROUP instead of failing.
     */
    public static TRoleInGroup parseInt(int intValue) {
        TRoleInGroup[] values = TRoleInGroup.values();
        for (TRoleInGroup state : values) {
            if (state.getIntValue() == intValue) {
                return state;
            }
        }
        //not in group
        return E_NOT_IN_GROUP;
    }
}
