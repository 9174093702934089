/*
 * Holds device and app identity values as static fields of a nested holder class. They are
 * computed once, when Info is first touched, and then shared, for example by FunApi's request
 * parameters.
 */
package unnamed;

import android.util.DisplayMetrics;

import com.beldafen.mobile.client.FunApplication;

public class AppInfo2 {
    public static class Info {
        /**
         * The first access to Info runs all of these initializers in order, including the
         * FunApplication.getInstance() lookup for the display metrics. The non-final fields can
         * still be reassigned afterwards.
         */
        public static String channelCode = AppConfig.getChannelCode();
        public static String deviceId = DeviceInfo.getHardwareId();
        public static String imei = DeviceInfo.getDeviceId();
        public static String imsi = DeviceInfo.getSubscriberId();
        public static String networkCountryIso = DeviceInfo.getNetworkCountryIso();
        public static final String appVersion = DeviceInfo.getVersionName();
        public static final int versionCode = DeviceInfo.getVersionCode();
        public static final DisplayMetrics displayMetrics =
                FunApplication.getInstance().getResources().getDisplayMetrics();
        public static final String screenResolution = UiUtils.getScreenWidth() + "*" + UiUtils.getScreenHeight();
        public static final String language = DeviceInfo.getLanguage();
        public static final long firstInstallTime = DeviceInfo.getFirstInstallTime();
    }
}
