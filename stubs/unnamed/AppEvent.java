// Stand-in for a Google Analytics (Play services) internal, one entry of a hit: not the real SDK.
package unnamed;

public class AppEvent {
}
