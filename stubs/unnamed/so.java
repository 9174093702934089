// Stand-in for the Google Analytics hit builders (scrambled so): not the real SDK. so.a builds a
// screen-view hit; a() gives its fields.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class so {

    public static class a {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
