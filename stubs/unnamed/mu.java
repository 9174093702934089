// Stand-in for the Digits SDK's resource ids (scrambled mu: c layouts, d strings): not the real
// SDK. The app has no Digits resources, so the ids are 0 (no resource).
package unnamed;

public final class mu {

    public static final class c {
        public static final int dgts__country_row = 0;
    }

    public static final class d {
        public static final int dgts__try_again_confirmation = 0;
    }
}
