/*
 * Base for modules that own one template SessionData and hand out copies of it as new sessions.
 * The constructor builds the template and marks it finished; createSession copies it and reports
 * the copy to each listener in the list, in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseModule<T extends BaseModule> {
    private final List<SessionListener> listeners;
    private final SessionManager manager;
    protected final SessionData session;

    protected BaseModule(SessionManager manager, Clock clock) {
        // A null manager fails here, before any session tries to save through getManager.
        Preconditions.checkNotNull(manager);
        this.manager = manager;
        this.listeners = new ArrayList<SessionListener>();
        session = new SessionData(this, clock);
        // The copy constructor does not carry the finished flag, so copies made by createSession
        // start unfinished while the template stays finished.
        session.finish();
    }

    protected void onAttach(SessionData session) {

    }

    protected SessionManager getManager() {
        return this.manager;
    }

    protected void notifyListeners(SessionData session) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            SessionListener listener = (SessionListener) iterator.next();
            listener.onSessionCreated(this, session);
        }

    }

    public SessionData createSession() {
        // Each copy has its own entry list and cloned data blocks, so changing it leaves the
        // template untouched.
        SessionData newSession = session.copy();
        notifyListeners(newSession);
        return newSession;
    }

    public SessionData getSession() {
        return session;
    }

    public List<AppEvent> getEntries() {
        // Returns the template's own entry list, not a copy.
        return session.getEntries();
    }
}
