// Stand-in for a Google Analytics (Play services) internal, its clock: not the real SDK.
package unnamed;

public interface Clock {

    long currentTime();

    long elapsedTime();
}
