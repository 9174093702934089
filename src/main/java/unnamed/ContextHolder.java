/*
 * Holds one Android Context, set once when the holder is constructed.
 */
package unnamed;

import android.content.Context;

public class ContextHolder {
	private Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}
}
