/*
 * Performs blocking HTTP GET requests and returns the response body as a string. The two shorter
 * fetch overloads fill in defaults (no JSON Accept header, no User-Agent) and delegate to the
 * four-argument version. That version appends the encoded query to the URL, sends the request and
 * reads the whole body through readEntity. Any failure during execution or reading is logged and
 * returned as null rather than thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
	
	public String fetch(String url, QueryParams params) {
		return fetch(url, params, false);
	}
	
	public String fetch(String url, QueryParams params, boolean isJSONRequest) {
		return fetch(url, params, isJSONRequest, null);
	}
	
	public String fetch(String url, QueryParams params, boolean isJSONRequest, String userAgentHeader) {
	
	    // A new client and context are built on each call, so no connection or cookie state
	    // carries over between fetches.
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpContext localContext = new BasicHttpContext();
	    
	    String query = url + params.toQueryString();
	    ObderenLog.debug("obderen.clientapi", "HTTP Get Query: " + query);
	
	    HttpGet httpGet = new HttpGet(query);
		if (userAgentHeader != null) {
			httpGet.addHeader("User-Agent", userAgentHeader);
		}	    
	    
	    if (isJSONRequest) {
	    	httpGet.addHeader("Accept", "application/json;charset=UTF-8;");
	    }
	    
	    // Stays null if execute or reading throws, which is the result callers see on any error.
	    String text = null;
	    
	    try {
	      HttpResponse response = httpClient.execute(httpGet, localContext);
	      
	      ObderenLog.debug("obderen.clientapi", "Response Code: " + response.getStatusLine().getStatusCode());
	     
	      HttpEntity entity = response.getEntity();
	      text = readEntity(entity);
	      ObderenLog.debug("obderen.clientapi", "Response Text: " + text);
	    } catch (Exception e) {
	    	ObderenLog.debug("obderen.clientapi", e.getLocalizedMessage());
	    } 
	    return text;
	}
	
	public String readEntity(HttpEntity entity)
		    throws IllegalStateException, IOException {
		  InputStream in = null;
		  ByteArrayOutputStream out = null;
		  try {
		    in = entity.getContent();
		    out = new ByteArrayOutputStream();
		    // Starting at 1 makes the loop run at least once; it stops once read returns no bytes,
		    // which is -1 at end of stream.
		    int n = 1;
		    while (n > 0) {
		      byte[] b = new byte[4096];
		      n = in.read(b);
		      if (n > 0){
		        out.write(b, 0, n);
		      }
		    }
		  } finally {
		    // Only the input stream needs closing; the byte array stream holds no system resource.
		    if (in != null){
		      in.close();
		    }
		  }
		  // Decoded once, in the response's charset, so no character is split between reads.
		  String charset = EntityUtils.getContentCharSet(entity);
		  // Falls back to UTF-8 when the response declares no charset, for example a Content-Type
		  // of plain text/html.
		  return out.toString(charset != null ? charset : "UTF-8");
		}

}
