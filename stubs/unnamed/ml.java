// Stand-in for the Digits SDK's base of its sign-in screen controllers (scrambled ml): not the
// real SDK. Fields: a the client, c the receiver of the result, d the input, e the button.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.EditText;

import com.digits.sdk.android.DigitsClient;
import com.digits.sdk.android.StateButton;

public abstract class ml {

    protected final DigitsClient a;
    protected final ResultReceiver c;
    protected final EditText d;
    protected final StateButton e;
    protected final mq f;

    ml(ResultReceiver receiver, StateButton button, EditText input, DigitsClient client, mq errors) {
        this.a = client;
        this.c = receiver;
        this.d = input;
        this.e = button;
        this.f = errors;
    }

    public abstract void a(Context context);

    abstract Uri a();

    /**
     * True when there is input to send.
     */
    protected boolean a(CharSequence input) {
        return !TextUtils.isEmpty(input);
    }
}
