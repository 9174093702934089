/*
 * Submits the code typed into the field for the given phone number and, on success, stores the
 * resulting session as active. The button then shows its finished state, and after 1.5 seconds
 * result 200 with the phone number goes to the ResultReceiver and the Activity finishes with the
 * same code. editText, sendButton, digitsClient and resultReceiver are inherited from
 * SignInController.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.digits.sdk.android.DigitsClient;
import com.digits.sdk.android.StateButton;

/**
 * Used for submitting the verification code which is sent out to the users mobile.
 */
public class PhoneVerificationController extends SignInController {

    private final String phoneNumber;
    private final SessionStore<DigitsSession> sessionManager;

    /**
     * Takes the session store, client and error messages from the Digits singleton, while the
     * package-private constructor below accepts them directly.
     */
    public PhoneVerificationController(ResultReceiver receiver, StateButton b,
            EditText destField, String phoneNumber) {
        this(receiver, b, destField, phoneNumber, Digits.getSessionStore(),
                Digits.getInstance().getClient(),
                new ResourceErrorMessages(b.getContext().getResources()));
    }

    PhoneVerificationController(ResultReceiver receiver, StateButton b, EditText destField,
            String phoneNumber, SessionStore<DigitsSession> sessionManager,
            DigitsClient digitsClient, ErrorMessages errors) {
        super(receiver, b, destField, digitsClient, errors);
        this.phoneNumber = phoneNumber;
        this.sessionManager = sessionManager;
    }

    @Override
    public void submit(final Context context) {
        // When validateInput rejects the text, nothing else runs: no progress is shown and no
        // request is sent.
        if (validateInput(editText.getText())) {
            sendButton.showProgress();
            ScreenHelper.hideKeyboard(context, editText);
            // Only success is overridden here, and every other outcome is left to
            // ControllerCallback.
            digitsClient.verifyCode(editText.getText().toString(), phoneNumber,
                    new ControllerCallback<VerifyCodeResponse>(context, this) {
                        @Override
                        public void success(DigitsResult<VerifyCodeResponse> result) {
                            final DigitsSession session = DigitsSession.create(result);
                            // The session is stored before any UI change, so it is already active
                            // when the receiver is told.
                            sessionManager.setActiveSession(session);
                            PhoneVerificationController.this.sendButton.showFinish();
                            // The 1500 ms delay lets the finished state show. The context must be
                            // an Activity, or the cast in run throws ClassCastException.
                            PhoneVerificationController.this.editText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PhoneVerificationController.this.resultReceiver.send(200, buildResultBundle());
                                    ScreenHelper.finishWithResult((Activity) context, 200);
                                }
                            }, 1500);
                        }
                    });
        }
    }

    @Override
    Uri getLinkUri() {
        return DigitsConstants.LINK_URI;
    }

    private Bundle buildResultBundle() {
        final Bundle bundle = new Bundle();
        // Receivers read the verified number under the key "phone_number".
        bundle.putString("phone_number", phoneNumber);
        return bundle;
    }
}
