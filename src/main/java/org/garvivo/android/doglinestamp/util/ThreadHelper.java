/*
 * Runs tasks on one shared background thread and posts their results, or delayed work, to the main
 * thread. Background tasks run one at a time in the order they are posted. A task's onPostExecute
 * runs on the main thread only if its doInBackground returned true.
 */
package org.garvivo.android.doglinestamp.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHelper {
    public interface BackgroundTask{
        boolean doInBackground();
        void onPostExecute();
    }

    public interface DelayedTask{
        void run();
    }

    private static final HandlerThread workerThread = new HandlerThread("ArtsWorkerThread");
    static{
        workerThread.start();
    }

    /**
     * Static initializers run in textual order, so the thread has already been started in the
     * block above when its looper is read here.
     */
    private static final Handler workerHandler = new Handler(workerThread.getLooper());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(final BackgroundTask task){
        ThreadHelper.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if(task.doInBackground()){
                    ThreadHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the task on the main thread after the given delay in milliseconds.
     */
    public static void postDelayed(final DelayedTask task, long delayMillis){
        ThreadHelper.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delayMillis);
    }

    public static void postToMain(Runnable r){
        ThreadHelper.mainHandler.post(r);
    }
}
