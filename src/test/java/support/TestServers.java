package support;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.Response;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.InfoDataBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;
import stubs.ads.AdServer;
import stubs.toolbox.ToolboxServer;
import unnamed.BaseGsonRequest;
import unnamed.DownloadConfig;
import unnamed.DownloadManager;
import unnamed.FunApi;

/**
 * The stand-in servers of stubs/, started once for the whole test run, and a wait that lets
 * background work finish while the main looper runs.
 */
public final class TestServers {

    private static StubServer server;
    private static ToolboxServer toolbox;
    private static AdServer ads;

    private TestServers() {
    }

    /** The game app's stand-ins (and the toolbox's), reached as the JVM's HTTP proxy. */
    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.start(0).useAsProxy();
            toolbox = ToolboxServer.register(server);
        }
        return server;
    }

    public static synchronized ToolboxServer toolbox() throws Exception {
        start();
        return toolbox;
    }

    /** The ad server stand-in, where ObderenConfig.properties points. */
    public static synchronized AdServer ads() throws Exception {
        if (ads == null) {
            ads = AdServer.start();
        }
        return ads;
    }

    /** Cuts the app off every server (its proxy becomes a closed port), or reconnects it. */
    public static void offline(boolean off) throws Exception {
        if (!off) {
            start().useAsProxy();
            return;
        }
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** A game as the app gets it from the stand-in (its basicInfo on /h5/info). */
    public static H5GameBean game(String id) throws Exception {
        final AtomicReference<InfoDataBean> info = new AtomicReference<InfoDataBean>();
        BaseGsonRequest<InfoDataBean> request = FunApi.fetchInfo(id);
        request.setResponseListener(new Response.Listener<InfoDataBean>() {
            @Override
            public void onResponse(InfoDataBean response) {
                info.set(response);
            }
        });
        FunApplication.requestQueue.add(request);
        waitFor(() -> info.get() != null);
        return info.get().basicInfo;
    }

    /** The active network: a ConnectivityManager.TYPE_* (Robolectric starts on mobile data), or null for none. */
    public static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * External storage mounted (Robolectric reports it removed), and DownloadConfig's folders
     * worked out again as its own fields do when the class loads, in this test's storage.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadConfig.downloadDir = DownloadConfig.findStorageRoot() + DownloadConfig.downloadSubdir;
        DownloadConfig.gamesDir = DownloadConfig.findStorageRoot() + DownloadConfig.gamesSubdir;
    }

    /**
     * Empties the app's tables and the download lists as on a fresh install: the app's database
     * helper and DAOs are made once per process, so under Robolectric their rows outlive a test.
     */
    public static void clearAppData() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Uri uri : new Uri[] {DBContentProvider.datacacheUri, DBContentProvider.tabsUri, DBContentProvider.catalogUri,
                DBContentProvider.pushUri, DBContentProvider.historyUri, DBContentProvider.shortcutUri,
                DBContentProvider.duplayerDownloadUri, DBContentProvider.likeStateUri}) {
            resolver.delete(uri, null, null);
        }
        DownloadManager.getInstance().init();
    }

    /**
     * The first event the usage log stand-in got after its first `from` whose event_detail holds
     * these key, value pairs; null when none did.
     */
    public static JSONObject loggedEvent(int from, String... detail) throws Exception {
        List<String> events = start().usageLog.events;
        synchronized (events) {
            for (String json : events.subList(from, events.size())) {
                JSONObject event = new JSONObject(json);
                JSONObject d = event.optJSONObject("event_detail");
                boolean match = d != null;
                for (int i = 0; match && i < detail.length; i += 2) {
                    match = detail[i + 1].equals(d.optString(detail[i]));
                }
                if (match) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * A rule that empties the app's data (clearAppData) before and after each test, so none sees another's,
     * and starts it with the image loader running as in a new process: a screen's onPause pauses it for
     * the whole process, and paused, its loadImageSync (a notification's picture) waits for good.
     */
    public static TestRule freshAppData() {
        return new ExternalResource() {
            @Override
            protected void before() {
                clearAppData();
                ImageLoader.getInstance().resume();
            }

            @Override
            protected void after() {
                clearAppData();
            }
        };
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
