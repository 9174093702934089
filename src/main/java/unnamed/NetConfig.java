package unnamed;

/**
 * Settings of the parser calls; with debug on, each request and answer is logged.
 */
public class NetConfig {

    public static boolean debug;
}
