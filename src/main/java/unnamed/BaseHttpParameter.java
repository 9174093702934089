package unnamed;

/**
 * One parser call: the URL, its parameters P, the mode (8193 POST, 8194 GET), the parser that
 * reads the answer into T (through content of type D) and the caller's id for the request.
 */
public abstract class BaseHttpParameter<T extends TaskData, D, P> {

    public static final int MODE_POST = 8193;
    public static final int MODE_GET = 8194;

    protected final String url;
    protected final P params;
    protected final int mode;
    protected final BaseParser parser;
    protected final int updateId;

    public BaseHttpParameter(String url, P params, int mode, BaseParser parser, int updateId) {
        this.url = url;
        this.params = params;
        this.mode = mode;
        this.parser = parser;
        this.updateId = updateId;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }

    public BaseParser getParser() {
        return parser;
    }

    /**
     * The parameters form-encoded, "a=1&b=2".
     */
    public abstract String encodeParams();

    /**
     * The parameters as a query string, "?a=1&b=2", or "" when there are none.
     */
    public String getParamString() {
        String encoded = encodeParams();
        return encoded.length() == 0 ? "" : "?" + encoded;
    }
}
