/*
 * Error kinds for public-group operations; accept results pair one with the request.
 */
package fentario.mchatcore.logic.publicgroup;

public enum TErrorNo {
    EUnKnow,
    ESuccess,
    EGroupFull,
    ELimitReached,
    ETimeOut,
    ECreateGroupSensitive,
    ECreateGroupMissing,
    EExitGroupFailedNow,
    EMemberExisted,
    EGroupNotExisted
}
