package unnamed;

import android.content.res.Resources;

class ResourceErrorMessages extends mm {

    ResourceErrorMessages(Resources resources) {
        super(resources);
        // Maps error code 44 to the try-again confirmation string.
        a.put(44, mu.d.dgts__try_again_confirmation);
    }
}
