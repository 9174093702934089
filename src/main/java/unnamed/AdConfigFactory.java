/*
 * Assembles the AdRequest used for each ad load from the SDK singleton's site id and server URL,
 * plus a client id and a user agent. The client id and user agent are computed once, kept in
 * static fields and reused for the life of the process. The first createConfig call therefore pays
 * the cost of reading the device ID and constructing a WebView.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import java.util.Random;

class AdConfigFactory {

    private static final ParameterBuilder clientInfo = new ParameterBuilder();

    private static String userAgent;

    private static String clientId;

    /**
     * Builds a request from the site id, server URL, client id and user agent. Ad parameters are
     * null when adHolder is null, and tracking parameters are rebuilt on every call.
     */
    public static AdRequest createConfig(Context context, AdHolder adHolder,
            int adTypeId) {
        AdRequest config = new AdRequest(ObderenSdk.getInstance(context).getSiteId(),
                ObderenSdk.getInstance(context).getAdServerUrl(), adTypeId, buildClientId(context),
                getUserAgent(context), adHolder != null ? adHolder
                        .getAdParameters() : null);

        config.setTrackingParams(new ParameterBuilder().buildAdParams(context));

        return config;
    }

    /**
     * Returns the stored id when one exists. Otherwise it builds one from a fixed prefix, a random
     * six-digit number and Settings.Secure.ANDROID_ID. If that read throws, the warning is logged
     * and clientId stays null, so this call returns null and the next call tries again.
     */
    private static String buildClientId(Context context) {
        String result = null;

        if (clientId != null) {
            result = clientId;
        } else {
            try {
                Random rand = new Random();
                // seed number between 100000 and 999999
                int seedNumber = 100000 + rand.nextInt(900000);
                clientId = String.format("%s%d%s", "APPIASDK", seedNumber,
                        Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                ObderenLog.warn("obderen.ConfigFactory",
                        "Unable to get Android ID. " + e.getMessage());
            }

            result = clientId;
        }

        return result;
    }

    /**
     * Creates a WebView only to read its default user-agent string, then keeps the string. Android
     * requires WebView instances to be created on the UI thread, so the first call must happen
     * there.
     */
    public static String getUserAgent(Context context) {
        if (null == userAgent) {
            WebView webView = new WebView(context);
            setUserAgent(webView.getSettings().getUserAgentString());
        }
        return userAgent;
    }

    private static void setUserAgent(String userAgent) {
        AdConfigFactory.userAgent = userAgent;
    }

}
