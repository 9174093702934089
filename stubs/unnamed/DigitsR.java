// Stand-in for the Digits SDK's resource ids (layout and string): not the real SDK. The app has
// no Digits resources, so the ids are 0 (no resource).
package unnamed;

public final class DigitsR {

    public static final class layout {
        public static final int dgts__country_row = 0;
    }

    public static final class string {
        public static final int dgts__try_again_confirmation = 0;
    }
}
