/*
 * Turns a Bundle of parameters into form-encoded text, which HttpTaskHandler sends as the POST
 * body.
 */
package unnamed;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A parser call whose parameters are the strings of a Bundle.
 */
public class HttpParameter<T extends TaskData, D> extends BaseHttpParameter<T, D, Bundle> {

    public HttpParameter(String url, Bundle params, int mode, BaseParser parser, int updateId) {
        super(url, params, mode, parser, updateId);
    }

    /**
     * A null value is sent empty.
     */
    @Override
    public String encodeParams() {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (String key : params.keySet()) {
                    // Bundle.getString gives null for a value that is not a String, so such a
                    // value is also sent empty.
                    String value = params.getString(key);
                    // '&' goes only between pairs, so a null or empty Bundle gives "".
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are UTF-8 URL-encoded: {q: "a b&c"} becomes "q=a+b%26c".
                    sb.append(URLEncoder.encode(key, "UTF-8")).append('=');
                    if (value != null) {
                        sb.append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }
}
