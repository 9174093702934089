/*
 * Interface with two callbacks: one takes a text message, the other string-keyed data.
 */
package unnamed;

import java.util.Map;

public interface Callback {
	
	void onMessage(String message);
	
	void onData(Map<String, String> data);

}
