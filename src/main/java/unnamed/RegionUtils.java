package unnamed;

import java.util.Locale;

public class RegionUtils {

    /**
     * True outside mainland China, judged by the default locale's country: items then open in
     * Google Play instead of the China download path.
     */
    public static boolean isOverseas() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
