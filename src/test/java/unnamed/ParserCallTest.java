package unnamed;

import android.os.Bundle;

import com.beldafen.mobile.client.beans.LikeCountBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;
import support.TestServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The parser calls the game's jobs rest on: the envelope's head status read into a response code,
 * and DataLoadTask handing a response to the matching callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserCallTest {

    /** Status 1 gives 259 with the body's data, 2 (nothing valid) 265, any other 263 with it. */
    @Test
    public void envelopeStatusGivesResponseCode() throws Exception {
        DataResponse<LikeCountBean> ok = envelope("1");
        assertEquals(DataResponse.SUCCESS, ok.getStatusCode());
        assertEquals(5, ok.getData().getLikeCount());
        assertEquals(DataResponse.NO_UPDATE, envelope("2").getStatusCode());
        DataResponse<LikeCountBean> error = envelope("3");
        assertEquals(DataResponse.SERVER_ERROR, error.getStatusCode());
        assertEquals(3, error.getErrorCode());
    }

    @Test
    public void dataLoadTaskRoutesSuccessAndFailure() throws Exception {
        assertEquals("data 259 5", load(null));
        // The stand-in has no such path: HTTP 404.
        assertTrue(load("http://games-api.example/beldafen/none").startsWith("failure 404"));
    }

    /** A /click-like call to a host answering the envelope with the given status. */
    private static DataResponse<LikeCountBean> envelope(String status) throws Exception {
        TestServers.start().register("envelope.example", ex -> StubServer.send(ex, 200, "application/json",
                ("{\"head\":{\"status\":" + StubServer.params(ex).get("status") + "},\"body\":{\"count\":5}}")
                        .getBytes(StandardCharsets.UTF_8)));
        Bundle params = new Bundle();
        params.putString("status", status);
        return call("http://envelope.example/click", params);
    }

    private static DataResponse<LikeCountBean> call(String url, Bundle params) {
        return new HttpTaskHandler<LikeCountBean>().handle(new HttpParameter<LikeCountBean, JSONObject>(url, params,
                BaseHttpParameter.MODE_GET, new LikeParser(), 0));
    }

    /** Runs a DataLoadTask on url (null: an ok envelope) and returns the callback it reached. */
    private static String load(final String url) throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        new DataLoadTask<LikeCountBean>(RuntimeEnvironment.getApplication()) {
            @Override
            public DataResponse<LikeCountBean> fetchData() {
                try {
                    return url == null ? envelope("1") : call(url, new Bundle());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onDataReceived(int statusCode, LikeCountBean data) {
                calls.add("data " + statusCode + " " + data.getLikeCount());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                calls.add("failure " + errorCode + " " + errorMessage);
            }
        }.execute();
        TestServers.waitFor(() -> !calls.isEmpty());
        return calls.get(0);
    }
}
