/*
 * Handles the Play Store install-referrer broadcast by reading the "referrer" extra as
 * ampersand-separated key=value pairs. It stores the "source" value in ConfigPrefs and reports
 * source, content, campaign and term to Analytics. Keys missing from the referrer come through as
 * null.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.ConfigPrefs;

public class ReferralReceiver extends BroadcastReceiver {

    /**
     * A null or empty referrer yields only source=organic. A pair like "k=v=w" keeps just "v",
     * since only the first two split parts are read.
     */
    private Map<String, String> parseReferrer(String referrer) {
        Map<String, String> map = new HashMap<String, String>();
        if (referrer == null || referrer.length() == 0) {
            map.put("source", "organic");
        } else {
            try {
                String[] params = referrer.split("&");
                for (String p : params) {
                    String[] kv = p.split("=");
                    if (kv.length <= 1) {
                        // This is break, not continue, so every pair after one without a value is
                        // dropped; for example, "a=1&b&c=3" gives only {a=1}.
                        break;
                    }
                    map.put(kv[0].trim(), kv[1].trim());
                }
            } catch (Exception e) {
                Log.e("ReferralReceiver", "解析referer失败");
                map.put("source", "unknown");

            }
        }
        return map;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // containsKey forces the Bundle to unpack its contents, so a malformed extras
                    // payload throws inside this try and the broadcast is dropped here.
                    extras.containsKey(null);
                }
            } catch (Exception e) {
                Log.e("ReferralReceiver", "Intent错误");
                return;
            }
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                Log.e("ReferralReceiver", "INSTALL_REFERRER in");
                String referrer = intent.getStringExtra("referrer");
                Map<String, String> map = parseReferrer(referrer);
                // If the referrer has no "source" key, null is stored and reported.
                ConfigPrefs.getInstance().setGpSource(map.get("source"));
                Analytics.getInstance().logActivate(context, map.get("source"), map.get("content"), map.get("campaign"), map.get("term"));
                Log.e("ReferralReceiver", referrer);
            }
        }
    }
}
