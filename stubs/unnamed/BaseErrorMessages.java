// Stand-in for the Digits SDK's error messages from resources: not the real SDK.
// messageIds maps error codes to string resources.
package unnamed;

import android.content.res.Resources;
import android.util.SparseIntArray;

public class BaseErrorMessages implements ErrorMessages {

    protected final SparseIntArray messageIds = new SparseIntArray();
    protected final Resources resources;

    public BaseErrorMessages(Resources resources) {
        this.resources = resources;
    }
}
