/*
 * Fills the shared StartUpBean singleton from the startup response body. An optional
 * version_control object becomes an UpdateBean, and an optional popup_control object becomes a
 * RateBean.
 */
package unnamed;

import android.util.Log;

import com.beldafen.mobile.client.beans.RateBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.UpdateBean;

import org.json.JSONObject;

public class StartUpParser extends BaseResponseParser<StartUpBean> {
	
	@Override
	public StartUpBean parse(JSONObject json) throws Exception {
		// The singleton is returned even for a null body. Sections missing from a later response
		// leave the beans set by an earlier parse in place, since only present sections are
		// replaced.
		StartUpBean startUpBean = StartUpBean.getInstance();

        if (json != null) {
            if (this.hasKey(json, "version_control")) {
                JSONObject updateJson = readObject(json, "version_control");
                if (updateJson != null) {
                    UpdateBean updateBean = new UpdateBean();
                    updateBean.setUpdate(readInt(updateJson, "update"));
                    // The server's "name" key supplies the title, here and in the popup bean.
                    updateBean.setTitle(readString(updateJson, "name"));
                    updateBean.setMsg(readString(updateJson, "msg"));
                    updateBean.setConfirm(readString(updateJson, "confirm"));
                    updateBean.setCancel(readString(updateJson, "cancel"));
                    updateBean.setUrl(readString(updateJson, "url"));
                    startUpBean.setUpdateBean(updateBean);
                }
            }
            if (this.hasKey(json, "popup_control")) {
                // Only the popup section is wrapped. An error here is logged and the update bean
                // already set stays, while an error in version_control propagates out of parse.
                try {
                    JSONObject rateJson = readObject(json, "popup_control");
                    if (rateJson != null) {
                        RateBean rateBean = new RateBean();
                        rateBean.setPopup(readInt(rateJson, "popup"));
                        rateBean.setTitle(readString(rateJson, "name"));
                        rateBean.setMsg(readString(rateJson, "msg"));
                        rateBean.setConfirm(readString(rateJson, "confirm"));
                        rateBean.setCancel(readString(rateJson, "cancel"));
                        rateBean.setDay(readInt(rateJson, "day"));
                        startUpBean.setRateBean(rateBean);
                    }
                } catch (Exception e) {
                    Log.e("startup", "Parse popup_control Json Error");
                }
            }
		}
		return startUpBean;
	}
}
