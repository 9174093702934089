/*
 * Loads data in two stages, a local cache and then a fetch, and reports each outcome on the main
 * thread. execute either reports onSkipped or queues the task. runTask then calls loadCache,
 * checks the network, calls fetchData and dispatches on the response's status code. finished is
 * reread between stages so that a cancel stops later work, and cachedShown silences most failure
 * hooks once a cache has been delivered.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class DataLoadTask<T extends TaskData> extends BackgroundTask implements DataSource<T> {
    private String errorMessage;
    /**
     * Bound to the main looper in the constructor, so results can be posted to the UI from
     * whichever thread runs the task.
     */
    private Handler handler;
    /**
     * Once a cache result has been delivered, failure callbacks are suppressed, except for
     * exceptions; data (status 259) is still delivered.
     */
    private boolean cachedShown = false;

    public Context context;

    public DataLoadTask(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The default null makes runTask skip the cache stage; a non-null value is handed to
     * onCacheLoaded on the main thread before any fetch.
     */
    public T loadCache() {
        return null;
    }

    @Override
    public final int runTask() {
        try {
            // 先尝试加载缓存
            if (!finished) {
                final T cached = loadCache();
                if (cached != null) {
                    // 使用cache去刷新UI
                    cachedShown = true;

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onCacheLoaded(cached);
                        }
                    });
                }
            }

            // The network is checked even after a cache was shown. With no network the task
            // cancels itself, and onNoNetwork fires only if nothing from the cache reached the UI.
            boolean hasNet = NetworkUtils.isNetworkAvailable();
            if (!hasNet) {
                cancel();

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!cachedShown) {
                            onNoNetwork();
                        }
                    }
                });

            } else {
                if (!finished) {
                    final DataResponse<T> dataHull = fetchData();

                    // finished is checked again after fetchData returns, so a task cancelled
                    // during the fetch delivers no callback at all.
                    if (!finished) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Marked finished before any hook runs, so a hook that reads
                                    // isFinished sees the task as done.
                                    finished = true;

                                    // A null response counts as a failure with code 0 and no
                                    // message.
                                    if(dataHull == null){
                                        if(!cachedShown){
                                            onFailure(0, null);
                                        }
                                    } else {
                                        errorMessage = dataHull.getErrorMessage();
                                        // 259 (success) delivers the data, even after a cache was
                                        // shown.
                                        if (dataHull.getStatusCode() == DataResponse.SUCCESS) {
                                            onDataReceived(dataHull.getStatusCode(), dataHull.getData());
                                        } else if (dataHull.getStatusCode() == DataResponse.SERVER_ERROR) {
                                            if (!cachedShown) {
                                                onServerError(dataHull.getErrorCode(), errorMessage);
                                            }
                                        } else if(dataHull.getStatusCode() == DataResponse.NO_UPDATE){
                                            if(!cachedShown){
                                                onNoUpdate();
                                            }
                                        } else {
                                            if (!cachedShown) {
                                                onFailure(dataHull.getErrorCode(), errorMessage);
                                            }
                                        }

                                    }

                                    // Runs after every branch, taking the task off the shared
                                    // queue once its result has been dispatched.
                                    cancel();
                                } catch (Exception e) {
                                    // An exception thrown by a hook is only printed here; it is
                                    // not turned into onFailure.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        } catch (final Exception e) {
            // Any exception from loadCache, the network check or fetchData reports onFailure(0,
            // null), whether or not a cache was shown.
            e.printStackTrace();

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFailure(0, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        // Returns 1 on every path, including after an exception.
        return 1;
    }

    public boolean shouldExecute() {
        return true;
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs the work inline when already on the main thread and posts it otherwise, so callers
        // on any thread get main-thread hooks.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public final void execute() {
        // When shouldExecute returns false, the task is never queued and only onSkipped runs.
        finished = !shouldExecute();

        // If finished, run onSkipped on the main thread,
        // otherwise queue this task to fetch data in the background.
        if(finished) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSkipped();
                }
            });
        } else {
            taskQueue.add(this);
        }
    }

    public void onSkipped() {}

    public void onNoNetwork() {}

    public void onFailure(int errorCode, String errorMessage){}

    public void onServerError(int errorCode, String errorMessage){}
    
    public void onNoUpdate(){}

    public void onCacheLoaded(T data) {
    }
}
