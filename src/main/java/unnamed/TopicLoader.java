/*
 * Builds query URLs from CommonParams plus fields of the request and hands each one, with a Parser
 * for its answer, to start. start posts onComplete to the main looper, then runs request on the
 * toolbox thread pool and posts one result callback. request does the HTTP exchange and collects
 * the answer's text. ReportUploader calls request and getBaseUrl directly for its form POSTs. One
 * instance holds the application context, so a context passed to getInstance after the first call
 * is not used.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a license's project (its tabs) and pages of a topic from the toolbox server, on the
 * toolbox thread pool. Every callback runs on the UI thread: onComplete first, when the request
 * starts, then onSuccess(200, result) or onError(status, message), where status is the HTTP code,
 * -1 for a failed connection and -2 for an answer that does not parse.
 */
public class TopicLoader {

    /**
     * The server's base URL, overridden by the system property "toolbox.server.url". Requests go
     * to {base}/project, {base}/topic and {base}/report.
     */
    public static final String DEFAULT_BASE_URL = "http://toolbox.example/api";

    private static TopicLoader instance;

    /**
     * Always the application context, because the private constructor is only called from
     * getInstance with getApplicationContext, and the instance lives as long as the process.
     */
    private final Context context;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread, whatever thread
     * calls load.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * A page of a topic; page starts at the topic's current page.
     */
    public static class Request {
        public final ToolTopic topic;
        /**
         * Not final: a caller may set another page before load, which sends it as "pn".
         */
        public int page;

        public Request(ToolTopic topic) {
            this.topic = topic;
            this.page = topic.pageNum;
        }
    }

    /**
     * Turns the JSON object of a 200 answer into the result; a JSONException thrown here makes
     * start report status -2.
     */
    interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private TopicLoader(Context context) {
        this.context = context;
    }

    public static synchronized TopicLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TopicLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static String getBaseUrl() {
        return System.getProperty("toolbox.server.url", DEFAULT_BASE_URL);
    }

    /**
     * Loads the project of the license that LicenseConfig holds under name.
     */
    public void load(String name, ResultCallback<Project> callback) {
        // The license and child are looked up under name and sent both in the query and to the
        // Project it parses.
        LicenseConfig config = LicenseConfig.getInstance(context);
        final String license = config.getLicense(name);
        final String child = config.getChild(name);
        List<NameValuePair> params = CommonParams.buildParams(context, license, child);
        String url = getBaseUrl() + "/project?" + URLEncodedUtils.format(params, "UTF-8");
        start(url, callback, new Parser<Project>() {
            @Override
            public Project parse(JSONObject json) throws JSONException {
                return new Project(license, child, json);
            }
        });
    }

    /**
     * Loads page request.page of the topic, with the topic's page size.
     */
    public void load(Request request, ResultCallback<ToolTopic> callback) {
        final ToolTopic topic = request.topic;
        List<NameValuePair> params = CommonParams.buildParams(context, topic.license, topic.child);
        params.add(new BasicNameValuePair("pid", String.valueOf(topic.parentId)));
        params.add(new BasicNameValuePair("tid", String.valueOf(topic.topicId)));
        // "gid" is the topic's id, while the parser passes topic.groupId on to the new ToolTopic.
        params.add(new BasicNameValuePair("gid", String.valueOf(topic.id)));
        params.add(new BasicNameValuePair("pn", String.valueOf(request.page)));
        params.add(new BasicNameValuePair("ps", String.valueOf(topic.pageSize)));
        String url = getBaseUrl() + "/topic?" + URLEncodedUtils.format(params, "UTF-8");
        start(url, callback, new Parser<ToolTopic>() {
            @Override
            public ToolTopic parse(JSONObject json) throws JSONException {
                // The loaded page keeps the requested topic's ids, license, child and logId;
                // everything else comes from the answer.
                return new ToolTopic(topic.parentId, topic.topicId, topic.groupId, topic.boardId,
                        topic.license, topic.child, topic.logId, json);
            }
        });
    }

    private <T> void start(final String url, final ResultCallback<T> callback, final Parser<T> parser) {
        // Posted before the pool job, and the handler runs its posts in order, so onComplete comes
        // before the onSuccess or onError posted later.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
        ToolboxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int status;
                T result = null;
                String error = null;
                // Every catch sets status, so it is always assigned when the callback is built.
                try {
                    StringBuilder body = new StringBuilder();
                    status = request(url, null, body);
                    // Only 200 is parsed. A 204, for example, gives error "HTTP 204" and
                    // onError(204, ...).
                    if (status == HttpURLConnection.HTTP_OK) {
                        result = parser.parse(new JSONObject(body.toString()));
                    } else {
                        error = "HTTP " + status;
                    }
                } catch (IOException e) {
                    // A failed connect, write or read gives -1; an answer that is not JSON, even
                    // with 200, gives -2 from the catch below.
                    status = -1;
                    error = String.valueOf(e);
                } catch (JSONException e) {
                    status = -2;
                    error = String.valueOf(e);
                }
                Logger.debug("TopicLoader", url + " -> " + status);
                final int finalStatus = status;
                final T finalResult = result;
                final String finalError = error;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is chosen by whether an error text was set, not by the
                        // status.
                        if (finalError == null) {
                            callback.onSuccess(finalStatus, finalResult);
                        } else {
                            callback.onError(finalStatus, finalError);
                        }
                    }
                });
            }
        });
    }

    /**
     * A GET, or a form POST when form is not null. Returns the HTTP code and appends the answer's
     * text to body.
     */
    static int request(String url, String form, StringBuilder body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A server slower than these limits throws an IOException: -1 here, and a kept report
            // in ReportUploader.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing the form before getResponseCode means the request goes out as a POST
                // with this body.
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    PackageUtils.closeQuietly(out);
                }
            }
            int status = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null when there
            // is no answer body, hence the null check.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                } finally {
                    PackageUtils.closeQuietly(in);
                }
                // The bytes are decoded once at the end, so a UTF-8 character split across two
                // 4096-byte reads stays whole.
                body.append(bos.toString("UTF-8"));
            }
            return status;
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
