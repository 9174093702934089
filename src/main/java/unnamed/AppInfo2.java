package unnamed;

import android.util.DisplayMetrics;

import com.beldafen.mobile.client.FunApplication;

public class AppInfo2 {
    public static class Info {
        public static String channelCode = AppConfig.getChannelCode();
        public static String deviceId = unnamed.DeviceInfo.getHardwareId();
        public static String imei = unnamed.DeviceInfo.getDeviceId();
        public static String imsi = unnamed.DeviceInfo.getSubscriberId();
        public static String networkCountryIso = unnamed.DeviceInfo.getNetworkCountryIso();
        public static final String appVersion = unnamed.DeviceInfo.getVersionName();
        public static final int versionCode = unnamed.DeviceInfo.getVersionCode();
        public static final DisplayMetrics displayMetrics =
                FunApplication.getInstance().getResources().getDisplayMetrics();
        public static final String screenResolution = UiUtils.getScreenWidth() + "*" + UiUtils.getScreenHeight();
        public static final String language = unnamed.DeviceInfo.getLanguage();
        public static final long firstInstallTime = unnamed.DeviceInfo.getFirstInstallTime();
    }
}
