// Stand-in for the Digits SDK's error messages from resources (scrambled mm): not the real SDK.
// a maps error codes to string resources.
package unnamed;

import android.content.res.Resources;
import android.util.SparseIntArray;

public class mm implements mq {

    protected final SparseIntArray a = new SparseIntArray();
    protected final Resources resources;

    public mm(Resources resources) {
        this.resources = resources;
    }
}
