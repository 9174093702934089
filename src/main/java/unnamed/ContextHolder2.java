package unnamed;

import android.content.Context;

/**
 * Only stores the context given at construction.
 */
public class ContextHolder2 {
    private Context context;

    public ContextHolder2(Context context) {
        this.context = context;
    }
}
