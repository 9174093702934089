package unnamed;

/**
 * The outcome of one parser call: a status code (259 success, 261 no answer, 263 server error,
 * 265 no update), the error code and message behind a failure, the data and the head's data key.
 */
public class DataResponse<T> {

    public static final int SUCCESS = 259;
    public static final int NET_ERROR = 261;
    public static final int SERVER_ERROR = 263;
    public static final int NO_UPDATE = 265;

    private int statusCode;
    private int errorCode;
    private String errorMessage;
    private T data;
    private String dataKey;

    public DataResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
