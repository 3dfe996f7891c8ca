/*
 * Android Handler that runs BaseTask objects delivered as message obj. It logs failures under the
 * tag given at construction, and it always clears the task afterwards.
 */
package fentario.mchatcore.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fentario.mchatcore.util.MoLog;

/**
 * Runable 消息处理基类
 */
public class MyHandler extends Handler {
    private String LOG_TAG = "";

    public MyHandler(Looper aLooper, String tag) {
        super(aLooper);
        this.LOG_TAG = tag;
    }

    /**
     * The constructor without a Looper binds to the calling thread's Looper, as Handler does.
     */
    public MyHandler(String tag) {
        this.LOG_TAG = tag;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null && msg.obj instanceof BaseTask) {
            BaseTask task = (BaseTask) msg.obj;
            try {
                // The argument comes from the task itself, not from the message, so it is whatever
                // the last Post call stored.
                task.Run(msg.what, msg.arg1, msg.arg2, task.GetObj());
            } catch (Exception e) {
                // Any Exception thrown by Run is logged and swallowed, so the handler's looper
                // keeps running.
                MoLog.e(LOG_TAG, "TASK RUN ERROR", e);
            } finally {
                // Runs even when Run throws, so each delivered task is reset to code -1 with no
                // argument.
                task.Clear();
            }
        } else {
            // Messages that do not carry a BaseTask get Handler's default handling.
            super.handleMessage(msg);
        }
    }


}
