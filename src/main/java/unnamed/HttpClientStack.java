/*
 * Turns Volley requests into Apache HttpClient requests and executes them. performRequest asks
 * createRequest to pick the method class from the request's method code and attach any body. It
 * then copies headers, runs the setupRequest hook, applies timeouts and executes on the client
 * given at construction. HttpPatch lets PATCH carry a body the way POST and PUT do.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

/**
 * An HTTP stack abstraction implemented by Apache's {@link HttpClient}.
 */
public class HttpClientStack implements HttpStack {
	protected final HttpClient httpClient;

	public HttpClientStack(HttpClient client) {
		httpClient = client;
	}

	private static void addHeaders(HttpUriRequest httpRequest,
			Map<String, String> map) {
		for (String key : map.keySet()) {
			httpRequest.setHeader(key, map.get(key));
		}
	}

	@Override
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> map) throws IOException, AuthFailureError {
		HttpUriRequest httpRequest = createRequest(request, map);
		addHeaders(httpRequest, map);
		// setHeader replaces an existing header of the same name, so a key found in both maps ends
		// with the request's value. A Content-Type added in createRequest is also replaced if
		// either map names it.
		addHeaders(httpRequest, request.getHeaders());
		// Runs after the headers and before the timeouts, so the hook sees the final headers, but
		// any timeout it sets on the params is overwritten below.
		this.setupRequest(httpRequest);
		HttpParams httpParams = httpRequest.getParams();
		int httpTimeoutMs = request.getTimeoutMs();
		// Connecting may take at most 5000 ms whatever the request says, while the read timeout
		// follows the request's own getTimeoutMs.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, httpTimeoutMs);
		return this.httpClient.execute(httpRequest);
	}

	static HttpUriRequest createRequest(Request<?> request,
			Map<String, String> map) throws AuthFailureError {
		 switch(request.getMethod()) {
		 // The method is inferred from whether a body exists, and that body comes from getPostBody
		 // with its own content type rather than from getBody.
		 case Request.Method.DEPRECATED_GET_OR_POST: {
			// POST when the request has a post body, GET otherwise
			byte[] bytes = request.getPostBody();
			if (bytes != null) {
				HttpPost httpPost = new HttpPost(request.getUrl());
				httpPost.addHeader("Content-Type",
						request.getPostBodyContentType());
				HttpEntity entity = new ByteArrayEntity(bytes);
				httpPost.setEntity(entity);
				return httpPost;
			}
			return new HttpGet(request.getUrl());
		 }
		 case Request.Method.GET: {
			return new HttpGet(request.getUrl());
		 }
		 case Request.Method.POST: {
			HttpPost httpPost = new HttpPost(request.getUrl());
			httpPost.addHeader("Content-Type", request.getBodyContentType());
			addBody(httpPost, request);
			return httpPost;
		 }
		 case Request.Method.PUT: {
			HttpPut httpPut = new HttpPut(request.getUrl());
			httpPut.addHeader("Content-Type", request.getBodyContentType());
			addBody(httpPut, request);
			return httpPut;
		 }
		 case Request.Method.DELETE: {
			return new HttpDelete(request.getUrl());
		 }
		 case Request.Method.HEAD: {
			return new HttpHead(request.getUrl());
		 }
		 case Request.Method.OPTIONS: {
			return new HttpOptions(request.getUrl());
		 }
		 case Request.Method.TRACE: {
			return new HttpTrace(request.getUrl());
		 }
		 case Request.Method.PATCH: {
			HttpPatch httpPatch = new HttpPatch(request.getUrl());
			httpPatch.addHeader("Content-Type", request.getBodyContentType());
			addBody(httpPatch, request);
			return httpPatch;
		 }
		 default : {
			throw new IllegalStateException("Unknown request method.");
		 }
		 }
	}

	/**
	 * A null body leaves the entity unset, so the request is sent with no body while its
	 * Content-Type header is still sent.
	 */
	private static void addBody(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase,
			Request<?> request) throws AuthFailureError {
		byte[] bytes = request.getBody();
		if (bytes != null) {
			httpEntityEnclosingRequestBase.setEntity(new ByteArrayEntity(bytes));
		}
	}

	/**
	 * Does nothing here and is meant for subclasses. Any IOException it throws is passed on by
	 * performRequest.
	 */
	protected void setupRequest(HttpUriRequest httpUriRequest)
			throws IOException {
		return;
	}

	public static final class HttpPatch extends HttpEntityEnclosingRequestBase {
		public HttpPatch() {
			super();
		}

		public HttpPatch(final String uri) {
			super();
			// URI.create throws IllegalArgumentException if the URL is not a valid URI.
			this.setURI(URI.create(uri));
		}

		public String getMethod() {
			return "PATCH";
		}
	}
}
