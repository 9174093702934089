// Stand-in for the Digits SDK's base of its sign-in screen controllers: not the real SDK.
// submit(context) sends the input; getLinkUri() is the page the screen links to.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.EditText;

import com.digits.sdk.android.DigitsClient;
import com.digits.sdk.android.StateButton;

public abstract class SignInController {

    protected final DigitsClient digitsClient;
    protected final ResultReceiver resultReceiver;
    protected final EditText editText;
    protected final StateButton sendButton;
    protected final ErrorMessages errors;

    SignInController(ResultReceiver receiver, StateButton button, EditText input, DigitsClient client,
            ErrorMessages errors) {
        this.digitsClient = client;
        this.resultReceiver = receiver;
        this.editText = input;
        this.sendButton = button;
        this.errors = errors;
    }

    public abstract void submit(Context context);

    abstract Uri getLinkUri();

    /**
     * True when there is input to send.
     */
    protected boolean validateInput(CharSequence input) {
        return !TextUtils.isEmpty(input);
    }
}
