/*
 * Reads the like count from a /click response body into a LikeCountBean; a null body gives null.
 */
package unnamed;

import com.beldafen.mobile.client.beans.LikeCountBean;

import org.json.JSONObject;

public class LikeParser extends BaseResponseParser<LikeCountBean> {
	
	@Override
	public LikeCountBean parse(JSONObject json) throws Exception {
		LikeCountBean bean = null;
        if (json != null) {
	        bean = new LikeCountBean();
	        if(hasKey(json, "count")) {
	        	// Without a "count" key, a bean is still returned, with its count never set.
	        	int count = json.getInt("count");
                bean.setLikeCount(count);
	        }
        }
		return bean;
	}
}
