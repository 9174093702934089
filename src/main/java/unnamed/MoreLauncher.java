/*
 * Opens an in-app "more" screen for a topic under either the banner action or the topic action,
 * passing topic, entry and level as extras.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class MoreLauncher {

    public static void openMoreBanner(Context context, ToolTopic topic, String entry, int level) {
        String action = "com.daldato.common.toolbox.action.MORE_BANNER";
        startMoreActivity(context, action, topic, entry, level);
    }

    public static void openMoreTopic(Context context, ToolTopic topic, String entry, int level) {
        String action = "com.daldato.common.toolbox.action.MORE_TOPIC";
        startMoreActivity(context, action, topic, entry, level);
    }

    private static void startMoreActivity(Context context, String action, ToolTopic topic,
            String entry, int level) {
        Intent intent = new Intent(action);
        // Limiting the intent to this app's package means only its own activities can match the
        // action.
        intent.setPackage(context.getPackageName());
        intent.putExtra("topic", topic);
        intent.putExtra("entry", entry);
        intent.putExtra("level", level);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
}
