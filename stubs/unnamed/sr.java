// Stand-in for the Google Analytics tracker (scrambled sr): not the real SDK. a(String) sets the
// screen name, a(Map) sends a hit; analytics reach no service here, so a hit is only logged.
package unnamed;

import android.util.Log;

import java.util.Map;

public class sr {

    private String screenName;

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.d("sr", "screen " + screenName + " " + hit);
    }
}
