// Stand-in for the Google Analytics hit builders: not the real SDK. ScreenViewBuilder builds a
// screen-view hit; build() gives its fields.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
