// Stand-in for the Digits SDK's callback of a sign-in screen (scrambled mi): not the real SDK. It
// knows the screen's context and controller.
package unnamed;

import android.content.Context;

public abstract class mi<T> extends aln<T> {

    protected final Context context;
    protected final ml controller;

    public mi(Context context, ml controller) {
        this.context = context;
        this.controller = controller;
    }
}
