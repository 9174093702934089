package unnamed;

/**
 * Switches of toolbox features.
 */
public class ToolGate {

    /**
     * "gold" topics are not offered in this build, so ToolTab drops them.
     */
    public static boolean isGoldEnabled() {
        return false;
    }
}
