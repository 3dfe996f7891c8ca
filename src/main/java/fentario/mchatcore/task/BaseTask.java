/*
 * Defines the base unit of work that is queued to the UI or background thread through CoreApp,
 * carrying a message code and one argument object. Each Post method first stores its object in the
 * task, then hands the task itself, with arg1 and arg2, to CoreApp. When MyHandler later receives
 * a message whose obj is the task, it calls Run with task.GetObj() and then Clear. Subclasses
 * supply Run.
 */
package fentario.mchatcore.task;

import fentario.mchatcore.CoreApp;

public abstract class BaseTask {
    /**
     * MSG_SELF_RUN works out to 2000 - 100 = 1900, below the start of the user range.
     */
    public static final int USER_MSG_START = 2000;
    public static final int MSG_SELF_RUN = USER_MSG_START - 100;

    /**
     * -1 marks a cleared task; it also holds after MyHandler has run the task, until setMsg is
     * called again.
     */
    private int fMsg = -1;

    /**
     * A task holds a single argument, so posting the same instance twice before it runs leaves
     * both runs seeing the last object posted.
     */
    private Object fArgObj = null;

    protected BaseTask() {
        fMsg = MSG_SELF_RUN;
    }

    protected BaseTask(int msg) {
        fMsg = msg;
    }

    public int GetMsg() {
        return fMsg;
    }

    protected Object GetObj() {
        return fArgObj;
    }

    public void Clear() {
        fMsg = -1;
        fArgObj = null;
    }

    /**
     * Returns this so a code can be set and a Post call chained on the same expression.
     */
    public BaseTask setMsg(int msg) {
        fMsg = msg;
        return this;
    }

    public void PostToUI(Object obj) {
        fArgObj = obj;
        CoreApp.getInst().PostToUI(this, 0, 0);
    }

    public void PostToUI(Object obj, long aDelayTime) {
        fArgObj = obj;
        CoreApp.getInst().PostToUI(this, 0, 0, aDelayTime);
    }

    public void PostToUI(Object obj, int arg1, int arg2) {
        fArgObj = obj;
        CoreApp.getInst().PostToUI(this, arg1, arg2);
    }

    public void PostToBG(Object obj) {
        fArgObj = obj;
        CoreApp.getInst().PostToBG(this, 0, 0);
    }

    public void PostToBG(Object obj, long aDelayTime) {
        fArgObj = obj;
        CoreApp.getInst().PostToBG(this, 0, 0, aDelayTime);
    }

    public void PostToBG(Object obj, int arg1, int arg2) {
        fArgObj = obj;
        CoreApp.getInst().PostToBG(this, arg1, arg2);
    }

    public void RemoveFromUI() {
        CoreApp.getInst().RemoveFromUI(this);
    }

    public void RemoveFromBG() {
        CoreApp.getInst().RemoveFromBG(this);
    }

    public abstract void Run(int what, int arg1, int arg2, Object obj);

}
