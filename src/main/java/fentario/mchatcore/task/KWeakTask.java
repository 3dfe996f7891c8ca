/*
 * Runs a task by forwarding Run to an ITaskHandler held only through a WeakReference, so a queued
 * task does not keep the handler reachable. If the handler has been collected or cleared, Run does
 * nothing.
 */
package fentario.mchatcore.task;

import java.lang.ref.WeakReference;

public class KWeakTask extends BaseTask {
    private WeakReference<ITaskHandler> fWeakHandler = null;

    public KWeakTask(ITaskHandler handler, int msg) {
        super(msg);
        this.fWeakHandler = new WeakReference<ITaskHandler>(handler);
    }

    public KWeakTask(ITaskHandler handler) {
        this.fWeakHandler = new WeakReference<ITaskHandler>(handler);
    }

    @Override
    public void Run(int what, int arg1, int arg2, Object obj) {
        ITaskHandler handler = null;
        // fWeakHandler is null after Clear, and get() returns null once the handler is collected;
        // both cases skip the call.
        if (fWeakHandler != null) {
            handler = fWeakHandler.get();
        }
        if (handler != null) {
            handler.handlerTask(what, arg1, arg2, obj);
        }
    }

    public void Clear() {
        super.Clear();
        if (fWeakHandler != null) {
            // Clears the referent as well as dropping the reference object.
            fWeakHandler.clear();
            fWeakHandler = null;
        }
    }
}
