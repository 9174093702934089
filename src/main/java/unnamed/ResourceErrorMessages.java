/*
 * Adds a try-again confirmation string under key 44 to the inherited message table.
 */
package unnamed;

import android.content.res.Resources;

class ResourceErrorMessages extends BaseErrorMessages {

    ResourceErrorMessages(Resources resources) {
        super(resources);
        messageIds.put(44, DigitsR.string.dgts__try_again_confirmation);
    }
}
