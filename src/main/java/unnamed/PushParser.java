/*
 * Maps a push message body from the /msg endpoint into a PushBean, copying its text, game and
 * display fields. A null body gives null.
 */
package unnamed;

import com.beldafen.mobile.client.beans.PushBean;

import org.json.JSONObject;

public class PushParser extends BaseResponseParser<PushBean> {
	
	@Override
	public PushBean parse(JSONObject json) throws Exception {
		PushBean pushBean = null;
        if (json != null) {
	        pushBean = new PushBean();
	        pushBean.setId(readString(json, "id"));
            pushBean.setTitle(readString(json, "title"));
            pushBean.setMsg(readString(json, "msg"));
            pushBean.setTicker(readString(json, "ticker"));
            pushBean.setTagId(readString(json, "tagId"));
            pushBean.setTagName(readString(json, "tagName"));
            // The server key "url" supplies the play URL.
            pushBean.setPlayUrl(readString(json, "url"));
            pushBean.setOrientation(readInt(json, "orientation"));
            pushBean.setDownloadUrl(readString(json, "downloadUrl"));
            pushBean.setScore(readDecimal(json, "score"));
            pushBean.setImage(readString(json, "imgUrl"));
            pushBean.setName(readString(json ,"name"));

            // showtime arrives in seconds and is multiplied by 1000 to get milliseconds before the
            // delay is added. For example, showtime 1000 becomes 1000000 plus a value in [0,
            // 600000).
            long showTime = readLong(json, "showtime");
            pushBean.setShowTime(showTime * 1000 + (int)(Math.random()*10*60*1000)); // Add a random delay of up to ten minutes

            pushBean.setAt(readInt(json, "at"));
            pushBean.setShowImage(readString(json ,"showImg"));

            // fileSize playNum
            pushBean.setFileSize(readString(json ,"fileSize"));
            pushBean.setPlayNum(readString(json ,"playNum"));
            pushBean.setIsCpGame(readInt(json ,"isCpGame"));
        }
		return pushBean;
	}
}
