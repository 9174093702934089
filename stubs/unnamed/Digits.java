// Stand-in for the Digits SDK's entry point: not the real SDK. getInstance() is the one
// instance, getSessionStore() its session store, getClient() its client.
package unnamed;

import com.digits.sdk.android.DigitsClient;

public class Digits {

    private static final Digits instance = new Digits();

    private final SessionStore<DigitsSession> sessions = new SessionStore<DigitsSession>();
    private final DigitsClient client = new DigitsClient();

    public static Digits getInstance() {
        return instance;
    }

    public static SessionStore<DigitsSession> getSessionStore() {
        return instance.sessions;
    }

    public DigitsClient getClient() {
        return client;
    }
}
