package tr.com.pelmelin.jsoninflater.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Handles sync/async execution tasks
 */
public class JSONInflaterExecutors {
    /**
     * A single worker thread, so inflation tasks run one at a time in the order they were
     * submitted.
     */
    private static final Executor INFLATER_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    
    static {
        // This is the first task queued, so the worker gets a Looper before any inflation task
        // runs there. Code on this thread that needs a Looper, such as creating a Handler, depends
        // on it.
        INFLATER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
            }
        });
    }
    
    // Run on the background inflater worker thread
    public static void runOnInflaterThread(Runnable runnable) {
        INFLATER_EXECUTOR.execute(runnable);
    }
    
    // Run asynchronously on the main thread
    public static void postToMainThread(Runnable runnable) {
        MAIN_THREAD_HANDLER.post(runnable);
    }
    
    // Run synchronously on the main thread
    // Runnable won't be started until ALL had-been-queued-before-this messages are handled
    public static void syncRunOnMainThread(final Runnable runnable) {
        Thread mainThread = Looper.getMainLooper().getThread();
        // Already on the main thread, just run it
        if (mainThread == Thread.currentThread()) {
            // Running inline is required here: posting and then waiting on the main thread would
            // block the very looper that has to run the task.
            runnable.run();
        } else {
            // Else, post it and wait until the main thread signals completion
            final boolean[] mainThreadCompleted = new boolean[]{false};
            MAIN_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    synchronized (mainThreadCompleted) {
                        mainThreadCompleted[0] = true;
                        mainThreadCompleted.notify();
                    }
                }
            });
            synchronized (mainThreadCompleted) {
                try {
                    // The flag is checked under the lock, so a task that already finished before
                    // this point is not waited on.
                    if (!mainThreadCompleted[0]) {
                        mainThreadCompleted.wait();
                    }
                } catch (InterruptedException e) {
                    // If interrupted, the method returns even when the runnable has not completed.
                    e.printStackTrace();
                }
            }
        }
    }
}
