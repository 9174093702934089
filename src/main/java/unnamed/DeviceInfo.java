/*
 * Collects device, app, hardware and locale facts for the rest of the app, mostly as static
 * lookups through the application instance from FunApplication.getInstance(). Telephony and build
 * lookups turn null, empty or failed values into "" so callers can concatenate them, and
 * getHardwareId and getTimeBasedId do exactly that before hashing. CPU and memory figures come
 * from reading /sys and /proc text, with execCommand used for the frequency file. The class also
 * holds unrelated helpers: email checking, package checks, opening the store page, closing cursors
 * and copying arrays.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.beldafen.mobile.client.FunApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    /**
     * Built during class initialization by calling getPackageName, so the first use of DeviceInfo
     * already depends on FunApplication.getInstance() being usable.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();

    /**
     * The current millisecond timestamp is appended to the device ID, so two calls a millisecond
     * apart hash different input and the result is not stable.
     */
    public static String getTimeBasedId() {
        String uid = getDeviceId() + System.currentTimeMillis();
        return HashUtils.md5(uid);
    }

    public static String getHardwareId() {
        // The four values are joined with no separator and each helper returns "" rather than null
        // when its value is missing, so the hash input never contains the text "null"; with every
        // value missing the input is the empty string.
        String uid = getDeviceId() +  getModel() + getBrand() + getMacAddress();
        return HashUtils.md5(uid);
    }

    public static String getPackageName() {
        return FunApplication.getInstance().getPackageName();
    }

    public static String getDeviceId() {
        String deviceId = "";
        try {
            // Any failure here, including a missing TelephonyManager or a thrown lookup, is caught
            // below and leaves the "" default.
            TelephonyManager tm = (TelephonyManager) FunApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if(deviceId != null && deviceId.length() > 0){
                // Spaces are stripped so that IDs which differ only by spaces hash the same in
                // getHardwareId.
                deviceId = deviceId.replace(" ", "");
            }else{
                deviceId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Uses the same "" fallback as getDeviceId, but a non-empty value is returned unchanged.
     */
    public static String getSubscriberId() {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();
            if(subscriberId != null && subscriberId.length() > 0){

            }else{
                subscriberId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriberId;
    }

    /**
     * Same "" fallback as getSubscriberId, applied to the network country code.
     */
    public static String getNetworkCountryIso() {
        String networkCountryIso = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            networkCountryIso = tm.getNetworkCountryIso();
            if(networkCountryIso != null && networkCountryIso.length() > 0){

            }else{
                networkCountryIso = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkCountryIso;
    }

    public static String getMacAddress(){
        WifiManager wifiManager = (WifiManager) FunApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // When getConnectionInfo returns null the result stays "", and an empty MAC is also
        // normalised to "".
        WifiInfo wi = wifiManager.getConnectionInfo();
        String m_szWLANMAC = "";
        if (wi != null) {
            m_szWLANMAC = wi.getMacAddress();
            if(TextUtils.isEmpty(m_szWLANMAC)){
                m_szWLANMAC = "";
            }
        }
        return m_szWLANMAC;
    }

    /**
     * Returns "" if the app's own package info cannot be found.
     */
    public static String getVersionName() {
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = FunApplication.getInstance().getPackageManager().getPackageInfo(
                    FunApplication.getInstance().getPackageName(), 0);
            version = packInfo.versionName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 if the app's own package info cannot be found.
     */
    public static int getVersionCode() {
        PackageInfo packInfo;
        int versionCode = 0;
        try {
            packInfo = FunApplication.getInstance().getPackageManager().getPackageInfo(
                    FunApplication.getInstance().getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * A null or empty Build.BRAND becomes "".
     */
    public static String getBrand() {
        String brand =  android.os.Build.BRAND;
        if(brand != null && brand.length() > 0){

        }else{
            brand = "";
        }
        return brand;
    }

    public static String getModel() {
        String Model =  android.os.Build.MODEL;
        if(TextUtils.isEmpty(Model)){
            Model = "";
        }
        return Model;
    }

    public static String getNetworkOperatorName() {
        // Unlike the other telephony lookups, only a missing service is replaced, by "NO_SERVER";
        // the operator name itself is returned as the platform gives it.
        TelephonyManager manager = (TelephonyManager) FunApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null){
            return manager.getNetworkOperatorName();
        } else{
            return "NO_SERVER";
        }
    }

    /**
     * The sysfs value is read as an integer and divided by 1024 twice, then rounded half-up to two
     * places. For example, 1800000 / 1048576 = 1.7166..., which is returned as 1.72. If the
     * command cannot start the result is 0; if the text does not parse, cpuClock stays 0 and 0.0
     * is returned.
     */
    public static double getCpuMaxFreq() {
        String cmd = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        Map<String, Object> output = execCommand(cmd);
        if (null != output) {
            InputStream in = (InputStream) output.get("input");
            InputStreamReader is = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            int cpuClock = 0;
            try {
                // All output lines are joined with no separator before parsing, so only a
                // single-line numeric output parses.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                cpuClock = Integer.parseInt(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader and the wrapped streams are each closed separately, and close errors
                // are ignored, so one failed close does not stop the others.
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            double cc = cpuClock / 1024.0 / 1024.0;
            cc = new BigDecimal(cc).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return cc;

        }
        return 0;
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose whole name is "cpu" plus exactly one digit.
     * Names such as cpufreq and cpuidle are excluded, and so is cpu10 and above, so at most 10 are
     * counted.
     */
    public static int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuCoreFilter implements FileFilter {
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = dir.listFiles(new CpuCoreFilter());
            // If listFiles returns null, the NullPointerException is caught below, and that case,
            // like any other failure, reports 1 core.
            return files.length;
        } catch (Exception e) {
            return 1;
        }

    }

    /**
     * Splits the first line of /proc/cpuinfo at the first colon followed by whitespace and returns
     * the rest. For example, "Processor\t: ARMv7 Processor rev 3" gives "ARMv7 Processor rev 3".
     * The method returns null when the file cannot be opened or read.
     */
    public static String getCpuName() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCpuArch(){
        // The match is case-insensitive. For example, "ARMv7 Processor" becomes "armv7 processor"
        // and returns "arm", while a name with neither substring gives "unknown".
        String name = getCpuName().toLowerCase();
        if (name.contains("arm")) {
            return "arm";
        } else if (name.contains("x86")) {
            return "x86";
        } else {
            return "unknown";
        }
    }

    /**
     * Reads the first line of /proc/meminfo, takes the number between the colon and the first 'k'
     * of "kB", and divides by 1024 twice. For example, "MemTotal: 3809444 kB" gives 3809444 /
     * 1048576 = 3.63. The number must fit in an int.
     */
    public static double getTotalMemoryGb() {
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            // The 8-character buffer size only affects how much is read at a time; readLine still
            // returns the whole first line.
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        content = content.substring(begin + 1, end).trim();
        long mTotal = Integer.parseInt(content);
        double cc = mTotal / 1024.0 / 1024.0;
        return new BigDecimal(cc).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Starts the command with Runtime.exec and returns its stdout under "input" and its stderr
     * under "error", without waiting for the process. The caller owns and must close these
     * streams. Any failure to start returns null.
     */
    private static Map<String, Object> execCommand(String command) {
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("input", proc.getInputStream());
            map.put("error", proc.getErrorStream());
            return map;
        } catch (Exception e) {
        }
        return null;
    }


    public static boolean isTestMode() {
        return false;
    }

    public static String getLanguage() {
        // Gives the language code of the app's current configuration locale, for example "en".
        Locale locale = FunApplication.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * Language and country of the context's configuration, e.g. "en_US".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The API level, e.g. "35".
     */
    public static String getSdkVersion(Context context) {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static boolean isNetworkAvailable(){
        NetworkInfo ni = NetworkUtils.getActiveNetworkInfo();
        // Any non-null active NetworkInfo counts as available; its connection state is not checked
        // here.
        return ni != null;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        String expression = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isGooglePlayInstalled() {
        return isPackageInstalled(FunApplication.getInstance(), "com.android.vending");
    }

    public static boolean isPackageInstalled(Context context, String pakageName) {

        boolean installed = false;

        // A null or empty name returns false without asking PackageManager.
        if (TextUtils.isEmpty(pakageName))
            return installed;
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is what produces false.
            PackageInfo packageInfo = packageManager.getPackageInfo(pakageName,
                    0);
            if (packageInfo != null)
                installed = true;
            else
                installed = false;
        } catch (NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * If the store app is present, the URL is opened directly in its AssetBrowserActivity as a new
     * task. Otherwise a plain VIEW intent on the web URL lets any handler open it. Failures such
     * as no matching activity are caught and printed.
     */
    public static void openPlayStore(Context context) {
        Intent intent;

        try {
            if (isPackageInstalled(context, "com.android.vending")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(PLAY_STORE_URL));
                browserIntent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the install time in milliseconds since the epoch, or 0 if the package info lookup
     * fails.
     */
    public static long getFirstInstallTime(){
        long firstInstallTime = 0;
        try {
            firstInstallTime = FunApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }


    /**
     * A null array gives a new empty list. Otherwise the elements are copied in order into a new
     * ArrayList, nulls included.
     */
    public static <T> List<T> toList(T[] array) {

        if (array == null) {
            return new ArrayList<T>();
        }

        List<T> list = new ArrayList<T>(array.length);

        for (T value : array) {
            list.add(value);
        }

        return list;
    }


}
