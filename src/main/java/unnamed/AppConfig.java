/*
 * Loads build settings once from the app.properties classpath resource in the static initializer
 * and exposes them through static getters. getChannelCode also appends a locally stored source
 * value for Google Play builds.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    private static String source;

    private static boolean debug;

    private static boolean cache;
    
    private static String pcode;

    private static boolean testApi;
    
    static {
        try {
            // An absent boolean key reads as false, because Boolean.parseBoolean(null) is false;
            // an absent string key leaves source or pcode null.
            Properties properties = new Properties();
            InputStream inputStream = AppConfig.class.getClassLoader().getResourceAsStream("app.properties");
            properties.load(inputStream);
            source = properties.getProperty("app.source");
            debug = Boolean.parseBoolean(properties.getProperty("app.debug"));
            cache = Boolean.parseBoolean(properties.getProperty("app.cache"));
            pcode = properties.getProperty("app.pcode");
            testApi = Boolean.parseBoolean(properties.getProperty("app.testapi"));
        } catch (IOException e) {
            // If loading throws IOException, the stack trace is printed and every field keeps its
            // Java default.
            e.printStackTrace();
        }
    }

    public static boolean isDebug(){
        return debug;
    }

    public static String getChannelCode() {
        String p = pcode;
        // Example: pcode "x_googleplay" with a stored source "abc" yields "x_googleplay_abc". An
        // empty or null stored source, or a pcode without "googleplay", returns pcode unchanged.
        if (pcode.contains("googleplay")) {
            if (!TextUtils.isEmpty(ConfigPrefs.getInstance().getGpSource()) ) {
                p = pcode + "_" +  ConfigPrefs.getInstance().getGpSource();
            }
        }
        return p;
    }

    public static boolean isTestApi() {
        return testApi;
    }
    
    public static boolean isCacheEnabled() {
        return cache;
    }
}
