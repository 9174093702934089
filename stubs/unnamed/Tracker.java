// Stand-in for the Google Analytics tracker: not the real SDK. setScreenName sets the screen
// name, send sends a hit; analytics reach no service here, so a hit is only logged.
package unnamed;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "screen " + screenName + " " + hit);
    }
}
