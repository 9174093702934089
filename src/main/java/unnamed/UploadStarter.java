/*
 * Single-method contract taking a Context, which ContactsUploadStarter implements by starting a
 * service.
 */
package unnamed;

import android.content.Context;

public interface UploadStarter {
    public void start(Context context);
}
