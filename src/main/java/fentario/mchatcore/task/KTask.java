/*
 * Runs a task by forwarding Run to an ITaskHandler that it holds by a strong reference until Clear
 * drops it.
 */
package fentario.mchatcore.task;

public class KTask extends BaseTask {
    private ITaskHandler fHandler = null;

    public KTask(ITaskHandler handler, int msg) {
        super(msg);
        this.fHandler = handler;
    }

    public KTask(ITaskHandler handler) {
        this.fHandler = handler;
    }

    @Override
    public void Run(int what, int arg1, int arg2, Object obj) {
        // fHandler is null after Clear, so Run only has a handler to call before the task has been
        // cleared.
        this.fHandler.handlerTask(what, arg1, arg2, obj);
    }

    @Override
    public void Clear() {
        super.Clear();
        this.fHandler = null;
    }
}
