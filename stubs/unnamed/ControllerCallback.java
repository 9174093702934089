// Stand-in for the Digits SDK's callback of a sign-in screen: not the real SDK. It
// knows the screen's context and controller.
package unnamed;

import android.content.Context;

public abstract class ControllerCallback<T> extends DigitsCallback<T> {

    protected final Context context;
    protected final SignInController controller;

    public ControllerCallback(Context context, SignInController controller) {
        this.context = context;
        this.controller = controller;
    }
}
