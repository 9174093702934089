package unnamed;

/**
 * 执行耗时任务，并在主线程将该任务执行的结果刷新到UI上
 */
public interface TaskCallback<D> {

    /**
     * 在后台执行耗时任务并返回结果
     */
    D doInBackground();

    /**
     * 执行完doInBackground后传递args到主线程给外部执行刷新操作
     */
    void onResult(D args);
}
