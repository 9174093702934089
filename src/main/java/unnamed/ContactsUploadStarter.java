/*
 * Implements UploadStarter by starting ContactsUploadService through the given context, with no
 * intent extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.digits.sdk.android.ContactsUploadService;

public class ContactsUploadStarter implements UploadStarter {
    @Override
    public void start(Context context) {
        context.startService(new Intent(context, ContactsUploadService.class));
    }
}
