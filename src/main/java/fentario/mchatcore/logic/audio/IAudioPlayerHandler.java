/*
 * Task handler that reports a path through getPath() and shares three message codes, named for
 * voice stop, complete and play.
 */
package fentario.mchatcore.logic.audio;

import fentario.mchatcore.task.ITaskHandler;

public interface IAudioPlayerHandler extends ITaskHandler {
    String getPath();

    int MSG_VOICE_STOP = 13570;
    int MSG_VOICE_COMPLETE = 13571;
    int MSG_VOICE_PLAY = 13572;
}
