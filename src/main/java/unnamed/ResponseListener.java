/*
 * Listener that receives a text message, a result map or a failure map.
 */
package unnamed;

import java.util.Map;

public interface ResponseListener {
    void onText(String message);
    void onResult(Map<String, String> params);
    void onFailure(Map<String, String> params);
}
