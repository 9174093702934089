/*
 * Process-wide singleton that holds SDK settings: the site id, the server URLs and an app-wall
 * cache. The first getInstance call builds the instance, which reads the server URLs from a
 * classpath properties resource and substitutes a default for each missing or blank entry. It then
 * starts a separate thread to initialize usage tracking with the same context. Later calls return
 * the same instance and ignore their context argument.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ObderenSdk {
	private static ObderenSdk instance = null;
	private int siteId;
	private boolean enabled = true;
	private long lastUsageTime = 0;
	private ParameterBuilder usageTracker = new ParameterBuilder();
	private Context context;
	
	private String appWallUrl;
	private String adServerUrl;
	private String userDataUrl;
	private String userEventUrl;
	private String installTrackingUrl;

	private final AppWallCache appWallCache = new AppWallCache();
	private boolean pauseRequested = false;
	private boolean autoRefresh = true;
	private boolean usageTrackingStarted = false;
	
	
	private ObderenSdk(Context context) {
		
		if (context == null) {
			ObderenLog.warn("obderen.sdk", "Loaded Adnova without context. This is not preferred.");
		}
		
		this.context = context;
		
		// getResource returns null when the file is absent; the NullPointerException from
		// openStream is then caught below, so the defaults apply.
		URL url = ObderenSdk.class.getResource("/com/obderen/config/ObderenConfig.properties");
		
        Properties props = new Properties(); 
        InputStream propsStream = null;
        try {
            propsStream = url.openStream(); 
            props.load(propsStream); 
            
      		appWallUrl = props.getProperty("appwall.url");
    		// A value made only of spaces counts as missing and also takes the default.
    		if (appWallUrl == null || appWallUrl.trim().equals("")) {
    			appWallUrl = "http://appwall.adnova.example/";
    		}
    		
    		adServerUrl = props.getProperty("adserver.url");
    		if (adServerUrl == null || adServerUrl.trim().equals("")) {
    			adServerUrl = "http://ads.adnova.example/";
    		}
    		
    		userDataUrl = props.getProperty("sdk.data.user.data.url");
    		if (userDataUrl == null ||  userDataUrl.trim().equals("")) {
    			userDataUrl = "http://sdkdata.adnova.example/v2/user/data";
    		}

    		userEventUrl = props.getProperty("sdk.data.user.event.url");
    		if (userEventUrl == null || userEventUrl.trim().equals("")) {
    			userEventUrl = "http://sdkdata.adnova.example/v2/user/event";
    		}

    		installTrackingUrl = props.getProperty("install.tracking.url");
    		if (installTrackingUrl == null || installTrackingUrl.trim().equals("")) {
    			installTrackingUrl = "https://ads.adnova.example/";
    		}
        } catch (Exception e) { 
        	ObderenLog.error("obderen.sdk", "Property initialization error: " + e.getMessage());
        	ObderenLog.info("obderen.sdk", "Using default production servers for Adnova configuration");
            appWallUrl = "http://appwall.adnova.example/";
            adServerUrl = "http://ads.adnova.example/";
            installTrackingUrl = "https://ads.adnova.example/";
    		userDataUrl = "http://sdkdata.adnova.example/v2/user/data";
    		userEventUrl = "http://sdkdata.adnova.example/v2/user/event";
        } finally {
        	// Close the properties stream.
        	if (propsStream != null) {
        		try {
        			propsStream.close();
        		} catch (IOException e2) {
        			ObderenLog.warn("obderen.sdk", "Unable to close properties stream. " + e2.getMessage());
        		}
        	}
        }
	}
	
	/**
	 * Synchronized on the class, so two first callers cannot both construct an instance or start
	 * two tracking threads.
	 */
	public static synchronized ObderenSdk getInstance(Context ctx) {
		if (instance == null) {

			instance = new ObderenSdk(ctx);
	        
	        // Initialize usage tracking on a separate thread.
	        Runnable r = new Runnable() {
	          @Override
	          public void run() {
	            // Reads the static field, which is already set because the thread starts only
	            // after the assignment.
	            instance.initUsageTracking(ctx);
	          }
	        };

	        new Thread(r).start();

		}
		
		return instance;
	}
	
	/**
	 * Synchronized on the instance and guarded by the started flag, so tracking is initialized at
	 * most once. A refused initialization leaves the flag false, which lets a later call try
	 * again.
	 */
	private synchronized void initUsageTracking(Context ctx) {
    	
    	ObderenLog.info("obderen.sdk","initUsageTracking starting in thread: " + Thread.currentThread().getName());
    	if (! usageTrackingStarted) {
			try {
				ParameterBuilder.init(ctx);
				usageTrackingStarted = true;
			} catch (IllegalAccessException e) {
				// Usage tracking stays off if initialization is refused.
			}
    	}
	}
	

	
    public int getSiteId() { return siteId; }
    
    /**
     * Package-private, so only classes in this package can read the ad server URL.
     */
    String getAdServerUrl() {
    	return adServerUrl; 
    }
    
    public String getInstallTrackingUrl() {
    	return installTrackingUrl;
    }
    
}
