/*
 * Returns the url of the first object in the array whose type equals reqestType. It returns an
 * empty string for a null array, no match, or a match without url.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrls {

	public static String findImageUrl(JSONArray jsonArray, int reqestType) {

		if (jsonArray != null) {

			final int len = jsonArray.length();

			for (int i = 0; i < len; i++) {

				JSONObject json = jsonArray.optJSONObject(i);

				if (json != null) {

					// A missing type reads as -1, so requesting -1 matches such entries.
					final int type = json.optInt("type", -1);

					if (type == reqestType) {

						return json.optString("url", "");

					}

				}

			}

		}

		return "";

	}

}
