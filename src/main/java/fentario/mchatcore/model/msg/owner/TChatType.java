/*
 * Shared session-id constants, where 0 marks an invalid or absent session.
 */
package fentario.mchatcore.model.msg.owner;

public class TChatType {

    public static final long INVALID_SESSION_ID = 0;
    public static final long BROADCAST_SESSION_ID = -1;
    @SuppressWarnings("unused")
    private static final int INVALID_USER_ID = -1;

}
