/*
 * Turns the body of a game-list response into an H5GameListBean. Each object in the "list" array
 * becomes an H5GameBean, with its fields taken from server keys such as imgUrl and praiseNum.
 */
package unnamed;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5GameListParser extends BaseResponseParser<H5GameListBean> {
	
	@Override
	public H5GameListBean parse(JSONObject json) throws Exception {
		H5GameListBean listBean = null;

		// A null body gives null. A body without a "list" array gives an empty bean, not null.
		if (json != null) {
			listBean = new H5GameListBean();

            if (this.hasKey(json, "list")) {
                JSONArray items = readArray(json, "list");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        // Items that readArrayItem returns as null are skipped, so the bean can
                        // hold fewer games than the array has entries.
                        JSONObject item = this.readArrayItem(items, i);
                        if (item != null) {
                            H5GameBean h5GameBean = new H5GameBean();
                            h5GameBean.setId(readString(item, "id"));
                            h5GameBean.setName(readString(item, "name"));
                            h5GameBean.setImage(readString(item, "imgUrl"));
                            h5GameBean.setScore(readDecimal(item, "score"));
                            h5GameBean.setPlayUrl(readString(item, "playUrl"));
                            h5GameBean.setDownloadUrl(readString(item, "downloadUrl"));
                            h5GameBean.setOrientation(readInt(item, "orientation"));
                            // The server key "praiseNum" supplies the like count, just as "imgUrl"
                            // supplies the image.
                            h5GameBean.setLikeNum(readInt(item, "praiseNum"));
                            listBean.add(h5GameBean);
                        }
                    }
                }
            }
		}
		return listBean;
	}
}
