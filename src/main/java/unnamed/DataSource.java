/*
 * Contract that DataLoadTask runs: fetchData produces a response, and onDataReceived takes the
 * successful data.
 */
package unnamed;

public interface DataSource<T extends TaskData> {

    DataResponse<T> fetchData();
    void onDataReceived(int statusCode, T data);

}
