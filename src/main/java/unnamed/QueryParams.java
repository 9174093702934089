/*
 * Ordered list of name-value pairs that renders as a UTF-8 form-encoded query string starting with
 * '?'. addParam keeps duplicate names, and addAll skips only pairs whose name and value both equal
 * one already present.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class QueryParams {
	final List<NameValuePair> params;
	
	public QueryParams() {
		params = new ArrayList<NameValuePair>(1);
	}
	
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}
	
	String toQueryString() {
		// An empty list gives just "?"; the pairs a=1 and b="x y" give "?a=1&b=x+y".
		return "?"+URLEncodedUtils.format(params, "utf-8");
	}

	@Override
	public String toString() {
		return toQueryString();
	}

	void addAll(QueryParams obderenHttpApiParameters) {
		if (obderenHttpApiParameters != null) {
			for(NameValuePair nvp : obderenHttpApiParameters.params) {
				// Each check scans the whole list, so merging n pairs into m existing ones takes
				// about n times m comparisons.
				if (!this.params.contains(nvp)) {
					this.params.add(nvp);
				}
			}
		}
	}
}
