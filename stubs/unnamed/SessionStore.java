// Stand-in for the Digits/Twitter SDK's session store: not the real SDK. setActiveSession(session)
// keeps the active session.
package unnamed;

public class SessionStore<T> {

    private T session;

    public void setActiveSession(T session) {
        this.session = session;
    }
}
