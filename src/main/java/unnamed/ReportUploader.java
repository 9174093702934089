package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts reports to {base}/report of the toolbox server (TopicLoader.getBaseUrl) on the toolbox
 * thread pool. A report that cannot reach the server is kept and sent again by retryPending.
 */
public class ReportUploader {

    private static final String TAG = "ReportUploader";

    /** Posted forms that met no server, oldest first. */
    private static final List<String> pending = new ArrayList<String>();

    /**
     * The type follows the entry: "show" for a tab or page shown with its log ids, "banner" for a
     * banner that opens a topic, "pv" for a page view.
     */
    public static void upload(Context context, ReportEntry report) {
        String type;
        if (report instanceof ReportEntryWithLogIds) {
            type = "show";
        } else if (report instanceof BannerReportEntry) {
            type = "banner";
        } else {
            type = "pv";
        }
        upload(context, type, report);
    }

    public static void upload(Context context, String type, ReportEntry report) {
        List<NameValuePair> params = CommonParams.buildParams(context, report.license, report.child);
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("entry", report.entry));
        params.add(new BasicNameValuePair("level", String.valueOf(report.level)));
        if (report instanceof ReportEntryWithLogIds) {
            params.add(new BasicNameValuePair("logIds",
                    TextUtils.join(",", ((ReportEntryWithLogIds) report).logIds)));
        } else if (report instanceof ItemReportEntry) {
            ListItem item = ((ItemReportEntry) report).item;
            params.add(new BasicNameValuePair("id", String.valueOf(item.id)));
            params.add(new BasicNameValuePair("gid", String.valueOf(item.groupId)));
            params.add(new BasicNameValuePair("pkg", item.packageName));
            params.add(new BasicNameValuePair("dataKey", item.dataKey));
            params.add(new BasicNameValuePair("logIds", item.logId));
        } else if (report instanceof BannerReportEntry) {
            ToolBanner banner = ((BannerReportEntry) report).item;
            params.add(new BasicNameValuePair("id", String.valueOf(banner.id)));
            params.add(new BasicNameValuePair("gid", String.valueOf(banner.groupId)));
            params.add(new BasicNameValuePair("logIds", banner.logId));
            if (banner.hasTopic()) {
                params.add(new BasicNameValuePair("topic", String.valueOf(banner.topic.id)));
            }
        }
        send(URLEncodedUtils.format(params, "UTF-8"));
    }

    /**
     * Sends again every report that met no server so far.
     */
    public static void retryPending() {
        List<String> forms;
        synchronized (pending) {
            forms = new ArrayList<String>(pending);
            pending.clear();
        }
        for (String form : forms) {
            send(form);
        }
    }

    private static void send(final String form) {
        ToolboxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int status = TopicLoader.request(TopicLoader.getBaseUrl() + "/report", form,
                            new StringBuilder());
                    // A server that answers but refuses the report is not asked again.
                    if (status != HttpURLConnection.HTTP_OK) {
                        Logger.error(TAG, "report refused: " + status);
                    }
                } catch (IOException e) {
                    Logger.debug(TAG, "report kept for later: " + e);
                    synchronized (pending) {
                        pending.add(form);
                    }
                }
            }
        });
    }
}
