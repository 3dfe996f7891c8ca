package fentario.mchatcore.task;

/**
 * Receiver of a posted task; KTask and KWeakTask call it on the thread they were posted to.
 */
public interface ITaskHandler {
    void handlerTask(int what, int arg1, int arg2, Object obj);
}
