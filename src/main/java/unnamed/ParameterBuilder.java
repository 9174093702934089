/*
 * Builds request query parameters from a referrer, the app's package name and an advertising ID.
 * init() fetches that ID once through the provider and keeps it in a static field shared by every
 * builder. It must run, off the main thread, before the build methods can include the ID; until
 * then they log that it is missing.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public class ParameterBuilder {

	private static AdIdProvider provider = new GoogleAdIdProvider();
	
	private static String advertisingId;

	/**
	 * Throws IllegalAccessException when run on the main looper's thread; a null fetch result
	 * leaves advertisingId null, so later params omit it.
	 */
	public static void init(Context context) throws IllegalAccessException
	{
		//Check if not called from UI Thread
		Looper mainLooper = Looper.getMainLooper();
        boolean isCalledFromMainThread = mainLooper.getThread().equals(Thread.currentThread());
        if (isCalledFromMainThread)
        	throw new IllegalAccessException("Cannot call init() from the main UI thread");        
        advertisingId = provider.fetchAdvertisingId(context);
	}

	public QueryParams buildParams(Context context, String referrer) {
		
		QueryParams params = new QueryParams();

		// Each parameter is added only when present: a null referrer, or a null or empty package
		// name or ID, is skipped.
		if (referrer != null) {
			params.addParam("referrer", referrer);
		}
		
		String pkgName = getPackageName(context);
		if(pkgName != null && pkgName.length() > 0) {
			params.addParam("packageName", pkgName);
		}
		else {
			ObderenLog.debug("obderen.ParameterBuilder", "Package Name is not available");
		}
		
		if(advertisingId != null && advertisingId.length() > 0) {
			params.addParam("aaid", advertisingId);
		}
		else {
			ObderenLog.info("obderen.ParameterBuilder", "Advertising Identifier is not available");
		}

		return params;
	}
	
	/**
	 * Like buildParams() but adds only the advertising ID.
	 */
	public QueryParams buildAdParams(Context context) {
		
		QueryParams params = new QueryParams();

		if(advertisingId != null && advertisingId.length() > 0) {
			params.addParam("aaid", advertisingId);
		}
		else {
			ObderenLog.info("obderen.ParameterBuilder", "Advertising Identifier is not available");
		}

		return params;
	}

	/**
	 * Returns null when the application context is null or reading it throws; the exception is
	 * only logged.
	 */
	private String getPackageName(Context context) {
		String packageName = null;
		try {
			Context appContext = context.getApplicationContext();
			if(appContext != null) {
				packageName = appContext.getPackageName();
			}
		}
		catch(Exception e) {
			ObderenLog.debug("obderen.ParameterBuilder", "Unable to get package name. " + e.getMessage());
		}
		
		return packageName;
	}

	static class GoogleAdIdProvider implements AdIdProvider {

		private GoogleAdIdProvider() {
		}

		@Override
		public String fetchAdvertisingId(Context context) {
			String advertisingId = null;

			try {
				int returnCode = PlayServicesChecker.checkAvailability(context);
				// Zero from the availability check is the only code that leads to the ID lookup;
				// any other code, or any exception, yields null.
				if (returnCode == 0) {
					AdIdClient.AdInfo info = AdIdClient.getAdInfo(context);
					advertisingId = info.getId();
					ObderenLog.debug("obderen.ParameterBuilder", "Got Advertising ID: " + advertisingId);
				} else {
					ObderenLog.warn("obderen.ParameterBuilder", "Advertising Identifier cannot be obtained - GooglePlayServices are not available.  Return code: " + returnCode);
				}
			} catch (Exception e) {
				ObderenLog.errorWithException("obderen.ParameterBuilder", "Advertising Identifier cannot be obtained due to exception", e);
			}

			return advertisingId;
		}
	}

	interface AdIdProvider {

		String fetchAdvertisingId(Context context);
	}
}
