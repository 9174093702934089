// Stand-in for the Baidu feedback SDK's sender (scrambled d): not the real SDK.
// a(url, data, version, handler) posts data to url and tells handler 17 (sent) or 18 (failed);
// a(context) sends stored reports and a(key, device, app, version) builds one; the stand-in
// collects and stores none.
package com.baidu.batsdk.sender;

import android.content.Context;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {

    public static void a(String url, String data, String version, Handler handler) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("sdkVersion", version);
            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            handler.sendEmptyMessage(code / 100 == 2 ? 17 : 18);
        } catch (Exception e) {
            handler.sendEmptyMessage(18);
        }
    }

    public static void a(Context context) {
    }

    public static String a(String key, String device, String app, String version) {
        return "";
    }
}
