// Stand-in for the Twitter sign-in SDK: not the real SDK. There is no Twitter here to ask: login
// signs in at once and keeps the session, which getSession then returns.
package unnamed;

import android.app.Activity;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private LoginSession session;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginSession getSession() {
        return session;
    }

    public static void login(Activity activity, LoginCallback<LoginSession> callback) {
        instance.session = new LoginSession();
        callback.onSuccess(new LoginResult<LoginSession>(instance.session));
    }
}
