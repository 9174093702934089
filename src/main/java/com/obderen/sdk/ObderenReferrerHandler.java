package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import unnamed.ObderenLog;
import unnamed.NetworkUtils;

/**
 * The {@code BroadCastReceiver} that kicks off install tracking when an install referrer is received.
 * <p>
 */
public class ObderenReferrerHandler extends BroadcastReceiver 
{
	/**
	 * A click id is "OBDEREN" followed by one or more digits, matched against the whole string.
	 * "OBDEREN12345" matches, while "xOBDEREN1" and a bare "OBDEREN" do not.
	 */
	private static final Pattern obderenClickIdPattern = Pattern.compile("OBDEREN[0-9]+");
	
	public ObderenReferrerHandler() { /* do nothing */ }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Only the Play Store install referrer broadcast is handled. Any other action returns
		// before the extras are read.
		if(!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{
			ObderenLog.debug("obderen.ReferrerHandler", "Not processing install further. This is not the INSTALL_REFERRER intent.");
			return;
		}

		/* We don't want to crash the app if something goes wrong during install tracking */
		try
		{
			Bundle bundle = intent.getExtras(); // Get the intent extras
			
			if(bundle == null) 
			{
				ObderenLog.debug("obderen.ReferrerHandler", "Not processing install further.  Referrer is not available.");
				return;
			}
			
			String referrer = bundle.getString("referrer"); //The url-encoded referrer string.

		    // This is null both when no click id is found and when decoding or parsing throws, so
		    // either case ends tracking here.
		    referrer = extractReferrer(referrer);
		    if (referrer == null)
		    {
		    	ObderenLog.debug("obderen.ReferrerHandler", "Not processing install further. We're not processing an Obderen referrer.");
					return;
		    }
		    
		    ObderenLog.debug("obderen.ReferrerHandler","I'm an Obderen referrer");
		    
		    // Without a connection the referrer is dropped here, and nothing in this class retries
		    // it later.
		    if (NetworkUtils.isNetworkAvailable(context)) 
			{
				ObderenLog.debug("obderen.ReferrerHandler", "Starting ObderenReferrerService");
				Intent i = new Intent(context, ObderenReferrerService.class);
				// ObderenReferrerService reads the click id under this same extra key.
				i.putExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER", referrer);
				context.startService(i);
			} 
		    else ObderenLog.debug("obderen.ReferrerHandler", "There is no active network connection.");		    
		}
		catch (Exception ex) 
		{
			// We don't want to crash, if something goes wrong here.
			ObderenLog.error("obderen.ReferrerHandler", ex.getMessage());
		}
	}

	
	/**
     * Check the given {@code referrer} if it comes in on a query string and return the actual referrer value.
     * <p>
     *     The referrer may either be a query string containing the click id or the bare click id itself.
     * @param referrer The unparsed referrer string.
     * @return The actual referrer string for a campaign.  This MAY return {@code null}.
     */
    private String extractReferrer(String referrer)
    {
    	if (referrer == null) return null;
    	String res = null;
    	
    	try 
    	{
    		//Decode the url-encoded referrer first.
    		referrer = URLDecoder.decode(referrer, "UTF-8");
    		
    		//If the referrer is a bare click id without an equals sign, use it as it is.
    		if(!referrer.contains("=") && isObderenClickId(referrer))
    		{
    			res = referrer;
    		}

    		else
    		{
	    		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
			    // The whole string was decoded once above, and parse decodes each pair again. So
			    // "id%3DAPPIA%2531" becomes "id=OBDEREN%31" and then yields "OBDEREN1".
			    Scanner scanner = new Scanner(referrer).useDelimiter("&");
			    URLEncodedUtils.parse(nvPairs, scanner, "UTF-8");
			    
			    for (NameValuePair nvp : nvPairs)
			    {
			    	ObderenLog.debug("obderen.ReferrerHandler", String.format("Query Param Name = %s Value = %s", nvp.getName(), nvp.getValue()));
			    	
			    	// The first parameter whose value looks like a click id is taken, whatever its name.
			    	String kvValue = nvp.getValue();
			    	if(isObderenClickId(kvValue))
			    	{
			    		res = kvValue;
			    		break;
			    	}
			    }
    		}
		    
		    if(res != null)
		    {
		    	ObderenLog.info("obderen.ReferrerHandler", "Found referrer: " + res);
		    }
    	}
    	catch (Exception e)
    	{
    		// We don't want to crash, if something goes wrong here.
			ObderenLog.error("obderen.ReferrerHandler", e.getMessage());
    	}
    	
    	return res;
    }
	
	private static boolean isObderenClickId(String refKey) 
	{
		// A pair with no value, such as "a" in "a&b=OBDEREN1", arrives here as null and counts as no
		// match.
		if(refKey == null) return false;
		return obderenClickIdPattern.matcher(refKey).matches();
	}
}
