/*
 * Builds JSON analytics event records. Device and app details are gathered lazily on the first
 * build and cached in fields. Each event then adds the network type, user, type, detail and an
 * activation flag on top of those base fields. Every method synchronizes on the builder instance,
 * so concurrent builds never see a half-loaded set of device fields.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogBuilder {

    private String channelCode;
    private String deviceId;
    private String appVersion;
    private String osName;
    private String osVersion;
    private String resolution;
    private String brand;
    private String model;
    private boolean jailbroken;
    private String imei;
    private int ppi;
    private String cpuModel;
    private double cpuSpeed;
    private int cpuCores;
    private double memory;
    private String language;
 
    /**
     * Taken once at load from DeviceInfo.getTimeBasedId, so all events from this builder share one
     * session id until the fields are reloaded.
     */
    private String sessionId;

    private String netProvider;
    
    /**
     * channelCode serves as the loaded marker. If AppConfig.getChannelCode returns null or empty,
     * loadDeviceInfo runs again on every build.
     */
    private synchronized boolean isInitialized() {
        return !TextUtils.isEmpty(channelCode);
    }
    
    private synchronized void loadDeviceInfo() {
        channelCode = AppConfig.getChannelCode();
        deviceId = DeviceInfo.getHardwareId();
        imei = DeviceInfo.getDeviceId();
        appVersion = DeviceInfo.getVersionName();
        osName = DeviceInfo.getOsName();
        osVersion = DeviceInfo.getOsVersion();
        resolution = UiUtils.getScreenWidth() + "*" + UiUtils.getScreenHeight();
        brand = DeviceInfo.getBrand();
        model = DeviceInfo.getModel();
        netProvider = DeviceInfo.getNetworkOperatorName();
        ppi = UiUtils.getDensityDpi();
        cpuModel = DeviceInfo.getCpuName();
        cpuSpeed = DeviceInfo.getCpuMaxFreq();
        cpuCores = DeviceInfo.getCpuCoreCount();
        memory = DeviceInfo.getTotalMemoryGb();
        language = DeviceInfo.getLanguage();
        jailbroken = DeviceInfo.isTestMode();
        sessionId = DeviceInfo.getTimeBasedId();
    }
    
    /**
     * Meant for subclasses. A JSONException during the puts is printed, and the partly filled
     * object is still returned.
     */
    protected final synchronized JSONObject buildEvent(String userid, String type, JSONObject detail, String isActivate) {
        JSONObject jsonObject = buildBaseInfo();
        try {
            // Unlike the cached device fields, the network type is read fresh for each event.
            jsonObject.put("event_net_type", NetworkUtils.getNetworkTypeName());
            jsonObject.put("event_userid", userid);
            jsonObject.put("event_type", type);
            jsonObject.put("event_detail", detail);
            // The activation flag is sent as whatever string the caller passes, not as a JSON
            // boolean.
            jsonObject.put("event_active_behavior_flag", isActivate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private synchronized JSONObject buildBaseInfo() {
        if (!isInitialized()) {
            loadDeviceInfo();
        }
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("log_type", "event_info");
            jsonObject.put("event_app_name", "DUGame");
            jsonObject.put("event_client_type", "android_phone");
            jsonObject.put("event_app_version", appVersion);
            jsonObject.put("event_device_id", deviceId);
            jsonObject.put("event_device_brand", brand);
            jsonObject.put("event_device_model", model);
            jsonObject.put("event_device_jailbroken", jailbroken);
            jsonObject.put("event_device_imei", imei);
            jsonObject.put("event_device_os", osName);
            jsonObject.put("event_device_os_version", osVersion);
            jsonObject.put("event_device_resolution", resolution);
            jsonObject.put("event_device_ppi", ppi);
            jsonObject.put("event_device_cup_model", cpuModel);
            jsonObject.put("event_device_cup_speed", cpuSpeed);
            jsonObject.put("event_device_cup_core", cpuCores);
            jsonObject.put("event_device_memory", memory);
            jsonObject.put("event_device_language", language);
            // With org.json, putting a null value removes the key, so event_device_detail never
            // appears in the output.
            jsonObject.put("event_device_detail", null);
            jsonObject.put("session_id", sessionId);

            // The channel code goes out under the key "event_tn", the same value FunApi sends as
            // the "tn" parameter.
            jsonObject.put("event_tn", channelCode);
            jsonObject.put("event_net_provider", netProvider);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
