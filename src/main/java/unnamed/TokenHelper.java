package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TokenHelper {

    private static final String PREFS = "toolbox_token";

    /**
     * A random token made on first use and kept for this install, sent as "tk" with every request.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("tk", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("tk", token).apply();
        }
        return token;
    }
}
