// Stand-in for the Digits phone sign-in SDK's progress button: not the real SDK. showProgress()
// is the "working" state, showFinish() the "done" state; the stand-in is a plain button that is
// disabled while working.
package com.digits.sdk.android;

import android.content.Context;
import android.widget.Button;

public class StateButton extends Button {

    public StateButton(Context context) {
        super(context);
    }

    public void showProgress() {
        setEnabled(false);
    }

    public void showFinish() {
        setEnabled(true);
    }
}
