/*
 * Wraps PreferenceHelper with one instance bound to the application, storing values under three
 * namespaces: configure, push and settings. Version records, rating, shake-click and dot times and
 * the speed-test day live in configure. The push switch, last push time, daily push count and last
 * data key live in push, and the reminder and shortcut switches in settings. Several values are
 * day numbers, epoch milliseconds divided by 86400000, so a new day starts at midnight UTC, not at
 * local midnight.
 */
package unnamed;

import android.content.Context;

import com.beldafen.mobile.client.FunApplication;

/**
 * Shared preferences for configuration, push and settings data.
 */
public class ConfigPrefs extends PreferenceHelper {

    /**
     * Built when the class loads, so FunApplication.getInstance() must already return the
     * application by the first use of this class.
     */
    private static ConfigPrefs instance = new ConfigPrefs(FunApplication.getInstance());

    private final String configSpace = "configure";
    private final String pushSpace = "push";
    private final String settingsSpace = "settings";

    private ConfigPrefs(Context context) {
        super(context);
    }

    public static synchronized ConfigPrefs getInstance() {
        return instance;
    }

    public int getShortcutVersionRecord() {
        return getInt(configSpace, "version_record_shortcut", 0);
    }

    public void saveShortcutVersionRecord() {
        // Stores the running build's versionCode, which updateShortcutVersionIfNeeded later
        // compares against.
        putInt(configSpace, "version_record_shortcut", AppInfo2.Info.versionCode);
    }

    public int getGuideVersionRecord() {
        return getInt(configSpace, "version_record_guide", 0);
    }

    public void saveGuideVersionRecord() {
        putInt(configSpace, "version_record_guide", AppInfo2.Info.versionCode);
    }

    /**
     * Stores versionCode only when it is strictly greater than the stored record. With the default
     * 0, the first call with a positive value returns true, and a lower value never overwrites a
     * higher one.
     */
    public boolean updateShortcutVersionIfNeeded() {
        int versionRecord = getShortcutVersionRecord();
        boolean isNeeded = AppInfo2.Info.versionCode > versionRecord;
        if (isNeeded) {
            saveShortcutVersionRecord();
        }
        return isNeeded;
    }

    /**
     * Same rule as updateShortcutVersionIfNeeded, applied to the guide record.
     */
    public boolean updateGuideVersionIfNeeded() {
        int versionRecord = getGuideVersionRecord();
        boolean isNeeded = AppInfo2.Info.versionCode > versionRecord;
        if (isNeeded) {
            saveGuideVersionRecord();
        }
        return isNeeded;
    }

    public boolean isPushEnabled() {
        // Push stays enabled until setPushEnabled(false) has been stored.
        boolean isPush = getBoolean(pushSpace, "isPush", true);
        return isPush;
    }

    public void setPushEnabled(boolean isOpen) {
        putBoolean(pushSpace, "isPush", isOpen);
    }

    public long getLastPushTime() {
        return getLong(pushSpace, "lastPushTime", 0L);
    }

    public void setLastPushTime(long timeStamp) {
        putLong(pushSpace, "lastPushTime", timeStamp);
    }

    /**
     * A stored lastPushDay older than today means the count belongs to an earlier day, so it is
     * reset to 0 before being read. With no lastPushDay stored (default -1) the reset happens on
     * every call until increasePushedCountToday stores a day. Example: last push on day 19000, now
     * day 19001, a stored count of 4 reads as 0.
     */
    public int getPushedCountToday() {
        int pushedCount = 0;
        long currentDay = System.currentTimeMillis() / 86400000L;
        long lastPushDay = getLong(pushSpace, "lastPushDay", -1L);
        if (currentDay > lastPushDay) {
            putInt(pushSpace, "pushedCountToday", 0);
        }
        pushedCount = getInt(pushSpace, "pushedCountToday", 0);
        return pushedCount;
    }

    public void increasePushedCountToday() {
        long currentDay = System.currentTimeMillis() / 86400000L;
        // read (and reset on a new day) before the day is updated
        int pushedCount = getPushedCountToday();
        // Storing today's day number keeps later getPushedCountToday calls from resetting the
        // count until tomorrow. Example: 2 pushes yesterday, the first push today reads 0 and
        // stores 1.
        putLong(pushSpace, "lastPushDay", currentDay);
        pushedCount++;
        putInt(pushSpace, "pushedCountToday", pushedCount);
    }

    public void saveLastRateDay() {
        long currentDay = System.currentTimeMillis() / 86400000L;
        putLong(configSpace, "lastRateTime", currentDay);
    }

    /**
     * Writes the same key as saveLastRateDay but with whatever value the caller passes, so
     * getLastRateTime returns a day number or the caller's value depending on which setter wrote
     * last.
     */
    public void setLastRateTime(long time) {
        putLong(configSpace, "lastRateTime", time);
    }

    public long getLastRateTime() {
        long lastDay = getLong(configSpace, "lastRateTime", 0L);
        return lastDay;
    }

    public boolean hasRated() {
        boolean hasRated = getBoolean(configSpace, "hasRate", false);
        return hasRated;
    }

    public void setHasRated() {
        putBoolean(configSpace, "hasRate", true);
    }

    /**
     * Stores epoch milliseconds, not a day number like the rate and speed-test entries.
     */
    public void saveLastShakeClickTime() {
        long currentTime = System.currentTimeMillis();
        putLong(configSpace, "LastShakeClickedTime", currentTime);
    }

    public long getLastShakeClickTime() {
        long clickTime = getLong(configSpace, "LastShakeClickedTime", 0L);
        return clickTime;
    }

    public long getShowDotTime() {
        return getLong(configSpace, "ShowDotTime", 0L);
    }

    public void setShowDotTime(long time) {
        putLong(configSpace, "ShowDotTime", time);
    }

    public void saveLastSpeedTestDay() {
        long currentDay = System.currentTimeMillis() / 86400000L;
        putLong(configSpace, "lastSpeedTest", currentDay);
    }

    /**
     * True when no test has been recorded today: the stored day is at least one day behind. The
     * default 0 makes it true on the first run. Example: last test day 19000 gives false on day
     * 19000 and true on day 19001; a stored day later than today also gives false.
     */
    public boolean shouldRunSpeedTest() {
        boolean result = true;
        long currentDay = System.currentTimeMillis() / 86400000L;
        long lastDay = getLong(configSpace, "lastSpeedTest", 0L);
        if (currentDay - lastDay < 1) {
            result = false;
        }
        return result;
    }

    public String getLastDataKey() {
        String key = getString(pushSpace, "lastDataKey", null);
        return key;
    }

    public void setLastDataKey(String key) {
        putString(pushSpace, "lastDataKey", key);
    }

    public boolean isNetRemindEnabled() {
        // Reads through getDefaultBoolean, keyed only by the settings namespace, and yields true
        // when nothing has been stored.
        return getDefaultBoolean(settingsSpace, true);
    }

    public void setNetRemind(boolean flag) {
        putDefaultBoolean(settingsSpace, flag);
    }

    public boolean isDownloadRemindEnabled() {
        return getBoolean(settingsSpace, "downloadRemind", false);
    }

    public void setDownloadRemind(boolean flag) {
        putBoolean(settingsSpace, "downloadRemind", flag);
    }

    public boolean isAutoCreateShortcut() {
        return getBoolean(settingsSpace, "autoCreateShortcut", false);
    }

    public void setAutoCreateShortcut(boolean flag) {
        putBoolean(settingsSpace, "autoCreateShortcut", flag);
    }

    public void setGpSource(String gpSource) {
        putDefaultString("gpSource", gpSource);
    }

    public String getGpSource() {
        // Falls back to "unknown"; surrounding whitespace is trimmed on read, not when the value
        // is stored.
        return getDefaultString("gpSource", "unknown").trim();
    }

}
