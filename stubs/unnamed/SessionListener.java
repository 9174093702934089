// Stand-in for a Google Analytics (Play services) internal, told of each new hit: not the real
// SDK.
package unnamed;

public interface SessionListener {

    void onSessionCreated(BaseModule module, SessionData session);
}
