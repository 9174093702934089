/*
 * Loads a JSON array from an asset file once per process and maps each entry's name to its license
 * and to its child string. getInstance builds the single instance, whose constructor reads the
 * file and then parses it. The getters only look up the two maps and throw when a name has no
 * non-empty value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseConfig {

    private static volatile LicenseConfig instance;
    private static String configPath = "dxtoolbox/toolbox_license.json";

    private Map<String, String> licenses = new HashMap<>();
    private Map<String, String> children = new HashMap<>();

    /**
     * Double-checked locking on a volatile field: the context is used only on the first call, and
     * later calls ignore it.
     */
    public static LicenseConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseConfig.class) {
                if (instance == null) {
                    instance = new LicenseConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getLicense(String name) {
        String license = licenses.get(name);
        if (TextUtils.isEmpty(license)) {
            throw new IllegalStateException("No license defined for name:" + name);
        }
        return license;
    }

    public String getChild(String name) {
        String child = children.get(name);
        if (TextUtils.isEmpty(child)) {
            throw new IllegalStateException("No child defined for tag:" + name);
        }
        return child;
    }

    private LicenseConfig(Context context) {
        String configStr = readConfigFile(context);
        parseConfig(configStr);
    }

    /**
     * A later entry with the same name overwrites the earlier one in both maps. If the text is not
     * a JSON array, for example after a failed read, the exception is printed and the maps stay
     * empty, so every getter call throws.
     */
    private void parseConfig(String configStr) {
        try {
            JSONArray jsonArray = new JSONArray(configStr);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                String name = jsonObj.optString("name");
                String license = jsonObj.optString("license");
                String child = jsonObj.optString("child");
                licenses.put(name, license);
                children.put(name, child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readConfigFile(Context context) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open(configPath));
            // Copies 4096-byte chunks until read returns -1; on IOException the bytes read so far
            // are still returned.
            byte[] buf = new byte[4096];
            while (true) {
                int len = bis.read(buf);
                if (len <= 0) {
                    break;
                }
                bos.write(buf, 0, len);
            }
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            PackageUtils.closeQuietly(bis);
        }
        // Decodes with the platform default charset.
        return bos.toString();
    }
}
