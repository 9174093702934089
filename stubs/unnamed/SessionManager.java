// Stand-in for a Google Analytics (Play services) internal, the keeper of hits: not the real SDK.
package unnamed;

public interface SessionManager {

    void save(SessionData session);
}
