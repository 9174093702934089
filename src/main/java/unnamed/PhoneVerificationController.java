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
public class PhoneVerificationController extends ml {

    private final String phoneNumber;
    private final alt<mo> sessionManager;

    public PhoneVerificationController(ResultReceiver receiver, StateButton b,
            EditText destField, String phoneNumber) {
        // Wires the default session manager, client and resource-backed error messages; the
        // package constructor lets them be supplied instead.
        this(receiver, b, destField, phoneNumber, mh.b(), mh.a().g(),
                new ResourceErrorMessages(b.getContext().getResources()));
    }

    PhoneVerificationController(ResultReceiver receiver, StateButton b, EditText destField,
            String phoneNumber, alt<mo> sessionManager, DigitsClient digitsClient,
            mq errors) {
        super(receiver, b, destField, digitsClient, errors);
        this.phoneNumber = phoneNumber;
        this.sessionManager = sessionManager;
    }

    @Override
    public void a(final Context context) {
        if (a(d.getText())) {
            e.a();
            app.a(context, d);
            a.a(d.getText().toString(), phoneNumber,
                    new mi<amy>(context, this) {
                        @Override
                        public void a(alr<amy> result) {
                            // The session is stored before the delayed result is sent, so
                            // receivers can already read it.
                            final mo session = mo.a(result);
                            sessionManager.a(session);
                            PhoneVerificationController.this.e.b();
                            // The result and finish wait 1500 ms. The context is cast to Activity
                            // there, so it must be an Activity.
                            PhoneVerificationController.this.d.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Receivers get code 200 with the number under "phone_number".
                                    PhoneVerificationController.this.c.send(200, buildResultBundle());
                                    app.a((Activity) context, 200);
                                }
                            }, 1500);
                        }
                    });
        }
    }

    @Override
    Uri a() {
        return mj.a;
    }

    private Bundle buildResultBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        return bundle;
    }
}
