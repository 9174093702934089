/*
 * Thin static wrappers that hand an Activity's up-navigation calls straight to the platform:
 * whether the task must be rebuilt, the parent intent, moving up to it, and the parent activity
 * name from an ActivityInfo.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

class ActivityNavigator {

	public static boolean shouldRecreateTask(Activity activity, Intent targetIntent) {
		return activity.shouldUpRecreateTask(targetIntent);
	}

	public static Intent getParentIntent(Activity activity) {
		return activity.getParentActivityIntent();
	}

	public static void navigateUp(Activity activity, Intent upIntent) {
		activity.navigateUpTo(upIntent);
	}

	public static String getParentActivityName(ActivityInfo parentInfo) {
		return parentInfo.parentActivityName;
	}

}
