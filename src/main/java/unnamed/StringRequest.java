package unnamed;

import java.io.UnsupportedEncodingException;

public class StringRequest extends BaseRequest<String> {

	public StringRequest(String url) {
		this(0, url, null);
	}

	public StringRequest(int method, String url, hf.a listener) {
		super(method, url, listener);
	}

	@Override
	protected hf<String> a(
			ha response) {
		String parsed;
		try {
			parsed = new String(response.b,
					hq.a(response.c));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.b);
		}
		return hf.a(parsed,
				hq.a(response));
	}

}
