/*
 * A support-library fragment with no behavior beyond its base class.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
}
