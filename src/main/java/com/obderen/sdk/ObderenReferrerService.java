/*
 * Sends one install post-back for each start. onStartCommand reads the click id passed by
 * ObderenReferrerHandler and hands it to a background thread. The thread builds query parameters
 * from the application context and the click id, sends them to the install tracking URL from
 * ObderenSdk, and then stops the service whether or not the send succeeded. A null intent stops
 * the service at once.
 */
package com.obderen.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ObderenLog;
import unnamed.ObderenSdk;
import unnamed.HttpInstallTracker;
import unnamed.InstallTracker;
import unnamed.ParameterBuilder;
import unnamed.QueryParams;

/**
 * The {@code Service} that initiates an install event to the Obderen Install Tracking servers.
 * It is automatically triggered from {@link ObderenReferrerHandler}
 */
public class ObderenReferrerService extends Service 
{
	
	/**
	 * Reference to this service, used by the post-back thread.
	 */
	public ObderenReferrerService service;
	
	//////////////////////////////////////////////////////////////////////
	//vvvvvvvvvvvvvvvvvvvvvvvvv LIFECYCLE METHODS vvvvvvvvvvvvvvvvvvvvvvvvvvvv
	//////////////////////////////////////////////////////////////////////

	public ObderenReferrerService()
	{ service = this; }
	
	
	@Override
	public void onCreate()
	{
		ObderenLog.debug("obderen.ReferrerService", "ObderenReferrerService onCreate()");
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy()
	{
		ObderenLog.debug("obderen.ReferrerService", "ObderenReferrerService onDestroy()");
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			// The key matches the one ObderenReferrerHandler writes. A missing extra gives a null
			// referrer, which is still passed on to the thread.
			String referrer = intent.getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER");
			InstallPostBackThread installPostBack = new InstallPostBackThread(referrer);
			// The network work runs on its own thread because onStartCommand runs on the main
			// thread.
			installPostBack.start();
		}
		else
		{
			ObderenLog.info("obderen.ReferrerService", "Null intent passed to ObderenReferrerService.  Install tracking will not continue.");
			this.stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// it has been killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	//^^^^^^^^^^^^^^^^^^^^^^^^^ LIFECYCLE METHODS ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	//////////////////////////////////////////////////////////////////////
		
	
	//////////////////////////////////////////////////////////////////////
	//vvvvvvvvvvvvvvvvvvvvvvvvv   ASYNC HANDLERS vvvvvvvvvvvvvvvvvvvvvvvvvvvv
	//////////////////////////////////////////////////////////////////////

	class InstallPostBackThread extends Thread 
	{
		final String referrer;
		final Context appContext;
		
		public InstallPostBackThread(String referrer)
		{
			this.referrer = referrer;
			// The application context is taken when the thread is created, before start() is
			// called.
			this.appContext = getApplicationContext();
		}
		
		@Override
		public void run()
		{
			try
			{
				ObderenLog.info("obderen.ReferrerService","Sending install tracking data to Obderen");
	
	            // Initialises ParameterBuilder with the application context before a builder
	            // instance is made and buildParams runs.
	            ParameterBuilder.init(appContext);
	            ObderenLog.debug("obderen.ReferrerService","UsageTrackingParameterBuilder init() complete");
	
	            //Get a UsageTrackingParameterBuilder instance and build the URL post-back parameters
	            ParameterBuilder ptb = new ParameterBuilder();
	            QueryParams params = ptb.buildParams(appContext, referrer);
	            InstallTracker installAdProvider = new HttpInstallTracker();
	
	            String trackingUrl = ObderenSdk.getInstance(service).getInstallTrackingUrl();
	            installAdProvider.trackInstall(trackingUrl, params); //At long last, fire away.
			} catch(Exception e) 
			{
				ObderenLog.errorWithException("obderen.ReferrerService", "Error when sending Obderen install: " + e.getMessage(), e);
			}
			finally
			{
				// Calling stopSelf in finally ends the service after every attempt, including one
				// that threw.
				ObderenReferrerService.this.stopSelf();
			}
			
		}
	}
}
