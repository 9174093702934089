/*
 * Contract for sending one Volley request with extra headers and getting back the raw Apache
 * response, failing with IOException or AuthFailureError.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
	HttpResponse performRequest(final Request<?> request,
			final Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError;
}
