// Stand-in for a Google Analytics (Play services) internal, its argument checks: not the real SDK.
package unnamed;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
