/*
 * Reads the device's connection state through ConnectivityManager and TelephonyManager taken from
 * the application. getActiveNetworkInfo, isNetworkAvailable and isWifi treat a network that exists
 * but is not available as no network. Mobile radios are split into slow ones (GPRS, EDGE, CDMA)
 * and all others. is3GOrAbove and the codes 2 and 3 of getNetworkType share that split, while
 * getNetworkTypeName reports every mobile link as one.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.beldafen.mobile.client.FunApplication;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * The same check with the caller's context, for the ad SDK, which has no FunApplication.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Looks only at the telephony radio type, not at whether a connection is active, so on Wi-Fi
     * or with no network it still reports the radio's class; unknown types count as 3G or above.
     */
    public static boolean is3GOrAbove() {
        boolean is3GOrAbove = true;
        TelephonyManager mTelephonyManager = (TelephonyManager) FunApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        int netType = mTelephonyManager.getNetworkType();
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                is3GOrAbove = false;
                break;
            default:
                is3GOrAbove = true;
        }
        return is3GOrAbove;
    }

    public static boolean isWifi() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * An exception from the service lookup is printed and treated as no network; a non-null result
     * is always an available network.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) FunApplication
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (networkInfo == null || !networkInfo.isAvailable()) {
            networkInfo = null;
        }
        return networkInfo;
    }

    // 0 no network,1 wifi,2 2g,3 3g
    public static int getNetworkType() {
        // A connection that is not Wi-Fi is classed by the telephony radio type. Example: mobile
        // data on EDGE gives 2, on LTE it falls to the default branch and gives 3.
        int netType = 0;
        ConnectivityManager connectivity = (ConnectivityManager) FunApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = 0;
        } else {
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                netType = 1;
            } else {
                TelephonyManager mTelephonyManager = (TelephonyManager) FunApplication
                        .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                switch (mTelephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = 2;
                        break;
                    default:
                        netType = 3;
                        break;
                }
            }
        }
        return netType;
    }

    public static String getNetworkTypeName() {
        // Returns the string "NULL", not null, when the application instance is not set or no
        // network is available; any connection other than Wi-Fi is reported as "2G/3G".
        if (null == FunApplication.getInstance()) {
            return "NULL";
        }
        ConnectivityManager connectivity = (ConnectivityManager) FunApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return "NULL";
        } else {
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                return "WIFI";
            } else {
                return "2G/3G";
            }
        }
    }
}
