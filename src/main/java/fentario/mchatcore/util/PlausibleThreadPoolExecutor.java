/*
 * A ThreadPoolExecutor that can be paused and resumed. pause sets a flag under a lock. Just before
 * running each task, a worker calls beforeExecute, which waits on a condition while the flag is
 * set. resume clears the flag and wakes every waiting worker. Tasks already running are not
 * stopped, and new tasks are still accepted and queued while paused. The four constructors pass
 * straight through to the superclass.
 */
package fentario.mchatcore.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PlausibleThreadPoolExecutor extends ThreadPoolExecutor
{
    private boolean mIsPaused = false;
    private ReentrantLock mPauseReentrantLock = new ReentrantLock();
    /**
     * The condition belongs to the same lock, so await releases the lock while waiting, which lets
     * resume acquire it and signal.
     */
    private Condition mUnPausedCondition = mPauseReentrantLock.newCondition();

    public PlausibleThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public PlausibleThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public PlausibleThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public PlausibleThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
        super.beforeExecute(t, r);

        mPauseReentrantLock.lock();
        try
        {
            // A loop rather than an if rechecks the flag after each wakeup. This covers spurious
            // wakeups and a new pause that arrives before the worker reacquires the lock.
            while (mIsPaused)
            {
                mUnPausedCondition.await();
            }
        }
        catch (InterruptedException ie)
        {
            // Restores the interrupt status on the worker thread. beforeExecute then returns
            // normally, so the task still runs.
            t.interrupt();
        }
        finally
        {
            mPauseReentrantLock.unlock();
        }
    }

    public void pause()
    {
        mPauseReentrantLock.lock();
        try
        {
            // Workers read the flag under the same lock, which makes this write visible to them.
            mIsPaused = true;
        }
        finally
        {
            mPauseReentrantLock.unlock();
        }
    }

    public void resume()
    {
        mPauseReentrantLock.lock();
        try
        {
            mIsPaused = false;
            // signalAll is used because several workers may be blocked at once.
            mUnPausedCondition.signalAll();
        }
        finally
        {
            mPauseReentrantLock.unlock();
        }
    }

}
