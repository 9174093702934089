/*
 * Builds the app's server requests in two styles. The methods returning DataResponse run a request
 * through HttpTaskHandler with a parser and log its duration. The methods returning
 * BaseGsonRequest or StringRequest only build a URL with baseUriBuilder and return a request
 * object that has not been sent. Both styles attach the identity values saved by setCommonParams,
 * so that method must be called first; otherwise the static fields they read are still null.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.AdBean;
import com.beldafen.mobile.client.beans.CategoryBean;
import com.beldafen.mobile.client.beans.FeedBackBean;
import com.beldafen.mobile.client.beans.H5ListDataBean;
import com.beldafen.mobile.client.beans.HomeInitialBean;
import com.beldafen.mobile.client.beans.HotSearchWordBean;
import com.beldafen.mobile.client.beans.InfoDataBean;
import com.beldafen.mobile.client.beans.LikeCountBean;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.beans.SearchResultBean;
import com.beldafen.mobile.client.beans.ShakeResultDataBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.TopicBean;

import org.json.JSONObject;

public class FunApi {

    /**
     * Set by setCommonParams and read by commonParams, baseUriBuilder and submitFeedback whenever
     * a request is built.
     */
    private static String channel;
    private static String appVersion;
    private static String deviceId;
    private static String resolution;
    private static String imei;
    private static String language;
    public static String baseUrl;
    public static String apiUrl;

    static {
        // Runs once on class load. The test flag picks the port-8902 host, apiUrl appends
        // "/beldafen", and NetConfig's debug flag is copied from AppConfig.
        baseUrl = AppConfig.isTestApi() ? "http://games-api.example:8902" : "http://games-api.example";
        apiUrl = baseUrl + "/beldafen";
        NetConfig.debug = AppConfig.isDebug();
    }

    /**
     * Replaces all six values at once. Requests built earlier keep the values they copied in when
     * they were built.
     */
    public static void setCommonParams(String channel, String appVersion, String deviceId, String resolution, String imei, String language) {
        FunApi.channel = channel;
        FunApi.appVersion = appVersion;
        FunApi.deviceId = deviceId;
        FunApi.resolution = resolution;
        FunApi.imei = imei;
        FunApi.language = language;
    }

    /**
     * Returns whatever handler.handle produces; the measured time covers only that call.
     */
    private static <T extends TaskData, D> DataResponse<T> execute(BaseHttpParameter<T, D, ?> httpParameter) {
        HttpTaskHandler<T> handler = new HttpTaskHandler<T>();
        long startTime = System.currentTimeMillis();
        DataResponse<T> result = handler.handle(httpParameter);
        try {
            // Only the URL path is logged: for example, apiUrl + "/startup" plus any parameter
            // string gives "/beldafen/startup". Any failure while logging is swallowed, so it
            // cannot change the result.
            String url = httpParameter.getUrl() + httpParameter.getParamString();
            String path = Uri.parse(url).getPath();
            long cost = System.currentTimeMillis() - startTime;
            Analytics.getInstance().logRequestTime(FunApplication.getInstance(), path, cost);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Shared parameters for the DataResponse endpoints. imsi and first_install_time come from
     * AppInfo2.Info, so the first call triggers that class's initialization.
     */
    private static Bundle commonParams() {
        Bundle params = new Bundle();
        params.putString("tn", channel);
        params.putString("app_version", appVersion);
        params.putString("device_id", deviceId);
        params.putString("mobile_resolution", resolution);
        params.putString("imei", imei);
        params.putString("imsi", AppInfo2.Info.imsi);
        params.putString("language", language);
        params.putString("first_install_time", String.valueOf(AppInfo2.Info.firstInstallTime));
        return params;
    }

    /**
     * Carries the same identity values as commonParams plus platform=h5_app, as query parameters
     * on apiUrl. Callers append path segments such as "h5" afterwards, and Uri.Builder still
     * places the path before the query.
     */
    private static Uri.Builder baseUriBuilder() {
        return Uri.parse(apiUrl).buildUpon()
                .appendQueryParameter("tn", channel)
                .appendQueryParameter("app_version", appVersion)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("mobile_resolution", resolution)
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("imsi", AppInfo2.Info.imsi)
                .appendQueryParameter("language", language)
                .appendQueryParameter("first_install_time", String.valueOf(AppInfo2.Info.firstInstallTime))
                .appendQueryParameter("platform", "h5_app");
    }

    /**
     * GET /startup with only the common parameters; updateId is passed through unchanged to
     * HttpParameter.
     */
    public static DataResponse<StartUpBean> fetchStartUp(int updateId) {
        String url = apiUrl + "/startup";
        Bundle params = commonParams();
        HttpParameter<StartUpBean, JSONObject> httpParameter = new HttpParameter<StartUpBean, JSONObject>(url, params,
                BaseHttpParameter.MODE_GET, new StartUpParser(), updateId);
        return execute(httpParameter);
    }

    public static DataResponse<PushBean> fetchPush(int updateId, String dataKey) {
        String url = apiUrl + "/msg";
        Bundle params = commonParams();
        // The caller's dataKey is sent as data_key in addition to the common parameters.
        params.putString("data_key", dataKey);
        HttpParameter<PushBean, JSONObject> httpParameter = new HttpParameter<PushBean, JSONObject>(url, params,
                BaseHttpParameter.MODE_GET, new PushParser(), updateId);
        return execute(httpParameter);
    }

    public static DataResponse<FeedBackBean> submitFeedback(int updateId, String productLine, String description, String email, String feedback_type, String mobile_brand, String mobile_model, String mobile_app_version, String mobile_net_type) {
        // Feedback is POSTed to a separate host and does not use commonParams, so tn, imei,
        // language and the other common fields are not sent.
        String url = "http://feedback.example/listen/api/addfeedback";
        Bundle params = new Bundle();
        params.putString("product_line", productLine);
        // mobile_app_name is filled from the stored appVersion. The device id and resolution are
        // sent under the keys mobile_cuid and mobile_screen_size.
        params.putString("mobile_app_name", appVersion);
        params.putString("mobile_cuid", deviceId);
        params.putString("mobile_screen_size", resolution);
        params.putString("description", description);
        params.putString("email", email);
        params.putString("feedback_type", feedback_type);
        params.putString("mobile_brand", mobile_brand);
        params.putString("mobile_model", mobile_model);
        params.putString("mobile_os_name", DeviceInfo.getOsName());
        params.putString("mobile_os_version", DeviceInfo.getOsVersion());
        params.putString("mobile_app_version", mobile_app_version);
        params.putString("mobile_net_type", mobile_net_type);
        // FeedBackParser reads a top-level error_no instead of the head/body layout that the other
        // DataResponse calls expect.
        HttpParameter<FeedBackBean, JSONObject> httpParameter = new HttpParameter<FeedBackBean, JSONObject>(url, params,
                BaseHttpParameter.MODE_POST, new FeedBackParser(), updateId);
        return execute(httpParameter);
    }


    public static DataResponse<LikeCountBean> likeGame(String id, boolean isSet) {
        String url = apiUrl + "/click";
        Bundle params = commonParams();
        params.putString("id", id);
        params.putString("app", "beldafen");
        params.putString("object", "game");
        params.putString("type", "like");
        params.putString("step", "1");
        // func is "1" when isSet is true and "0" otherwise; step is always "1".
        params.putString("func", isSet ? "1" : "0");
        HttpParameter<LikeCountBean, JSONObject> httpParameter = new HttpParameter<LikeCountBean, JSONObject>(url, params,
                BaseHttpParameter.MODE_GET, new LikeParser(), 0);
        return execute(httpParameter);
    }

    /**
     * Produces, for example, ".../beldafen/h5/info?tn=...&platform=h5_app&id=42&dbg=pageInfo"; the
     * id is appended as given.
     */
    public static BaseGsonRequest<InfoDataBean> fetchInfo(String id) {
        String url = baseUriBuilder().appendPath("h5").appendPath("info")
                .appendQueryParameter("id", id)
                .appendQueryParameter("dbg","pageInfo")
                .toString();
        BaseGsonRequest<InfoDataBean> infoDataRequest = new BaseGsonRequest<InfoDataBean>(url, InfoDataBean.class);
        return infoDataRequest;
    }

    public static BaseGsonRequest<SearchResultBean> searchGames(String key, int pn, int rn) {
        String url = baseUriBuilder().appendPath("h5").appendPath("search")
                .appendQueryParameter("key", key)
                .appendQueryParameter("pn", String.valueOf(pn))
                .appendQueryParameter("rn", String.valueOf(rn))
                .appendQueryParameter("dbg","pageInfo")
                .toString();
        BaseGsonRequest<SearchResultBean> searchRequest = new BaseGsonRequest<SearchResultBean>(url, SearchResultBean.class);
        // The request's root key is set to "search", the same word as the path segment.
        searchRequest.setRootKey("search");
        return searchRequest;
    }


    public static BaseGsonRequest<TopicBean[]> fetchTopics() {
        // fetchTopics and fetchCategories use the same /h5/cate path and differ only in the dbg
        // value and the array element type.
        String url = baseUriBuilder().appendPath("h5").appendPath("cate")
                .appendQueryParameter("dbg", "pageInfo.themeList")
                .toString();
        BaseGsonRequest<TopicBean[]> topicListRequest = new BaseGsonRequest<TopicBean[]>(url, TopicBean[].class);
        // setArray(true) goes with the TopicBean[] target class.
        topicListRequest.setArray(true);
        return topicListRequest;
    }

    public static BaseGsonRequest<CategoryBean[]> fetchCategories() {
        String url = baseUriBuilder().appendPath("h5").appendPath("cate")
                .appendQueryParameter("dbg", "pageInfo.tagList")
                .toString();
        BaseGsonRequest<CategoryBean[]> cateListRequest = new BaseGsonRequest<CategoryBean[]>(url, CategoryBean[].class);
        cateListRequest.setArray(true);
        return cateListRequest;
    }

    public static BaseGsonRequest<HotSearchWordBean[]> fetchHotWords() {
        // The hot words come from the config path, not h5, selected by dbg=root.searchHotWords.
        String url = baseUriBuilder().appendPath("config")
                .appendQueryParameter("dbg", "root.searchHotWords")
                .toString();
        BaseGsonRequest<HotSearchWordBean[]> hotWordsRequest = new BaseGsonRequest<HotSearchWordBean[]>(url, HotSearchWordBean[].class);
        hotWordsRequest.setArray(true);
        return hotWordsRequest;
    }

    public static BaseGsonRequest<H5ListDataBean> fetchListData(String id, int type, int pn, int rn) {
        // A type of 0 selects tagId; any other value, not only 1, selects groupId.
        String s = type == 0 ? "tagId" : "groupId";
        String url = baseUriBuilder().appendPath("h5").appendPath("listData")
                .appendQueryParameter(s,id)
                .appendQueryParameter("pn", String.valueOf(pn))
                .appendQueryParameter("rn", String.valueOf(rn))
                .toString();
        BaseGsonRequest<H5ListDataBean > detailRequest = new BaseGsonRequest<H5ListDataBean>(url, H5ListDataBean.class);
        return detailRequest;
    }

    public static BaseGsonRequest<HomeInitialBean> fetchHomeInitial(int rn) {
        String url = baseUriBuilder().appendPath("h5")
                .appendQueryParameter("pn", String.valueOf(1))
                .appendQueryParameter("rn", String.valueOf(rn))
                .appendQueryParameter("type", "all")
                .appendQueryParameter("dbg", "pageInfo")
                .toString();
        BaseGsonRequest<HomeInitialBean> homeInitialRequest = new BaseGsonRequest<HomeInitialBean>(url, HomeInitialBean.class);
        return homeInitialRequest;
    }

    public static BaseGsonRequest<H5ListDataBean> fetchHomeList(int type, int pn, int rn) {
        // A type of 1 selects "recommend" and every other value selects "new". The same word is
        // used both as the type parameter and as the root key.
        String s = type == 1 ? "recommend" : "new";
        String url = baseUriBuilder().appendPath("h5")
                .appendQueryParameter("pn", String.valueOf(pn))
                .appendQueryParameter("rn", String.valueOf(rn))
                .appendQueryParameter("type", s)
                .appendQueryParameter("dbg", "pageInfo.list")
                .toString();
        BaseGsonRequest<H5ListDataBean> homeListRequest = new BaseGsonRequest<H5ListDataBean>(url, H5ListDataBean.class);
        homeListRequest.setRootKey(s);
        return homeListRequest;
    }

    public static StringRequest fetchFbAdChannels() {
        String url = baseUriBuilder().appendPath("config")
                .appendQueryParameter("dbg", "root.fbAdChannels")
                .toString();
        // Returns a plain StringRequest, so the caller gets the response text without Gson
        // mapping.
        return new StringRequest(url);
    }

    public static BaseGsonRequest<ShakeResultDataBean> fetchShakeResult() {
        String url =  baseUriBuilder().appendPath("h5").appendPath("shake").toString();
        BaseGsonRequest<ShakeResultDataBean> request = new BaseGsonRequest<ShakeResultDataBean>(url, ShakeResultDataBean.class);
        // Caching is turned off for this request, as it is for fetchShakeDot.
        request.setShouldCache(false);
        return request;
    }

    public static BaseGsonRequest<AdBean> fetchAd(String adtype) {
        Uri.Builder builder =  baseUriBuilder().appendPath("h5").appendPath("adData")
                .appendQueryParameter("adtype", adtype);
        // When the test API flag is set, a fixed testip query parameter is appended after adtype.
        if (AppConfig.isTestApi()) {
            builder.appendQueryParameter("testip", "203.0.113.67");
        }
        String url = builder.toString();
        BaseGsonRequest<AdBean> request = new BaseGsonRequest<AdBean>(url, AdBean.class);
        return request;
    }

    public static StringRequest fetchShakeDot() {
        String url = baseUriBuilder().appendPath("config")
                .appendQueryParameter("dbg", "root.shakeDot")
                .toString();
        StringRequest request = new StringRequest(url);
        request.setShouldCache(false);
        return request;
    }


}
