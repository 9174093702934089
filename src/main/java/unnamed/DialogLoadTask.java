/*
 * Runs doInBackground on the shared queue and passes its result to onResult on the main thread,
 * optionally covering the wait with a loading dialog. execute asks for the dialog and then queues
 * the task. runTask asks shouldExecute, rechecks finished around the background call and closes
 * the dialog on every path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dugame.mobile.app.R;

public abstract class DialogLoadTask<T> extends BackgroundTask implements TaskCallback<T> {

    /**
     * Only the two-argument constructor can set this, so tasks built with just a context never
     * show a dialog.
     */
    private boolean showDialog = false;
    private Handler handler;

    public Context context;
    /**
     * Created in showProgressDialog and closed by dismissProgressDialog.
     */
    private LoadingDialog dialog;

    public DialogLoadTask(Context context){
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public DialogLoadTask(Context context, boolean showDialog){
        this.context = context;
        this.showDialog = showDialog;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final int runTask() {
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finished = finished || !shouldExecute();
                }
            });

            // finished is checked before and after doInBackground, so a cancelled task, or one
            // whose shouldExecute answered false, skips onResult.
            if(!finished) {
                final T result = doInBackground();
                if(!finished){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 当前已经结束，不执行onResult回调
                            if(!finished) {
                                onResult(result);
                            }
                            // Dismissed here even when onResult was skipped because the task
                            // finished meanwhile.
                            dismissProgressDialog();
                        }
                    });
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the dialog on paths that never reach the posted runnable, such as an
            // exception or a task already finished.
            dismissProgressDialog();
        }

        return 2;
    }

    public boolean shouldExecute() {
        return true;
    }

    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 调用此方法执行进度对话框任务
     */
    public synchronized void execute() {
        // From a non-main thread the dialog is only posted, so queueing does not wait for it to
        // appear.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
        taskQueue.add(this);
    }

    private void showProgressDialog() {
        if (showDialog) {
            // A new dialog is built only when none is showing, so repeated execute calls do not
            // stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new LoadingDialog(context, AppResources.StyleRes.Dialog_Fullscreen);
                dialog.setMessage(R.string.dialog_loading);
                // With a context that is not an Activity, the dialog is built but never shown; a
                // finishing Activity is skipped too.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()
                            && !context.isRestricted()) {
                        try {
                            dialog.show();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void dismissProgressDialog() {
        // isShowing is read on the calling thread, while dismiss itself runs on the main thread
        // and any exception from it is only printed.
        if (dialog != null && dialog.isShowing()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
