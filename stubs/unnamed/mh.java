// Stand-in for the Digits SDK's entry point (scrambled mh): not the real SDK. a() is the one
// instance, b() its session store, g() its client.
package unnamed;

import com.digits.sdk.android.DigitsClient;

public class mh {

    private static final mh instance = new mh();

    private final alt<mo> sessions = new alt<mo>();
    private final DigitsClient client = new DigitsClient();

    public static mh a() {
        return instance;
    }

    public static alt<mo> b() {
        return instance.sessions;
    }

    public DigitsClient g() {
        return client;
    }
}
