/*
 * Base callback for shared-element transitions with empty hooks; subclasses override only what
 * they need, remapping names to views or reacting at start and end with views and snapshots.
 */
package unnamed;

import android.view.View;

import java.util.List;
import java.util.Map;

public abstract class SharedElementCallback {

    private static int bufferSize = 1024 * 1024;

    public void mapSharedElements(List<String> names, Map<String, View> sharedElements) {
    }

    public void onSharedElementsStart(List<String> sharedElementNames, List<View> sharedElements,
                                      List<View> sharedElementSnapshots) {
    }

    public void onSharedElementsEnd(List<String> sharedElementNames, List<View> sharedElements,
                                    List<View> sharedElementSnapshots) {
    }
}
