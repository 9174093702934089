/*
 * Holds four strings describing an app as a DataBlock, which SessionData clones and merges through
 * copyTo and prints through toString.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final public class AppInfo extends DataBlock<AppInfo> {
    private String appName;
    private String appVersion;
    private String appId;
    private String appInstallerId;

    public AppInfo() {
    }

    public String getAppName() {
        return this.appName;
    }

    @Override
    public void copyTo(AppInfo appInfo) {
        if (!TextUtils.isEmpty(this.appName)) {
            appInfo.setAppName(this.appName);
        }

        if (!TextUtils.isEmpty(this.appVersion)) {
            appInfo.setAppVersion(this.appVersion);
        }

        if (!TextUtils.isEmpty(this.appId)) {
            appInfo.setAppId(this.appId);
        }

        if (!TextUtils.isEmpty(this.appInstallerId)) {
            appInfo.setAppInstallerId(this.appInstallerId);
        }

    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppInstallerId() {
        return this.appInstallerId;
    }

    public void setAppInstallerId(String appInstallerId) {
        this.appInstallerId = appInstallerId;
    }

    @Override
    public String toString() {
        // Null fields are put in the map too, and the inherited format renders it; HashMap
        // iteration order means the printed field order is not fixed.
        Map<String, String> fieldsMap = new HashMap<String, String>();
        fieldsMap.put("appName", this.appName);
        fieldsMap.put("appVersion", this.appVersion);
        fieldsMap.put("appId", this.appId);
        fieldsMap.put("appInstallerId", this.appInstallerId);
        return format(fieldsMap);
    }
}
