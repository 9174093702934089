/*
 * Callback for success or error outcomes plus a completion notice.
 */
package unnamed;

public interface ResultCallback<T> {

    void onSuccess(int errno, T result);

    void onError(int errno, String msg);

    void onComplete();

}
