/*
 * Queued task with progress reporting. execute runs onPreExecute on the calling thread and queues
 * the task, and runTask calls doInBackground and posts onPostExecute. publishProgress posts
 * onProgressUpdate to the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * 执行任务前，你必须实现doInBackground，然后才能使用该类。
 */
public abstract class ProgressTask<Progress, Result> extends BackgroundTask {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void execute(){
        onPreExecute();
        taskQueue.add(this);
    }

    protected void onPreExecute(){}

    protected abstract Result doInBackground();

    /**
     * Marks the task finished, so later publishProgress calls post nothing.
     */
    protected void onPostExecute(Result result){
        finished = true;
    }


    protected void onProgressUpdate(final Progress... values){}

    protected final void publishProgress(final Progress... values){
        if(!finished) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns 2 without running when already finished, and 1 otherwise. A cancel during
     * doInBackground still lets it complete but skips onPostExecute.
     */
    @Override
    public int runTask() {
        if(!finished) {
            final Result result = doInBackground();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(!finished) {
                        onPostExecute(result);
                    }
                }
            });
        } else {
            return 2;
        }
        return 1;
    }
}
