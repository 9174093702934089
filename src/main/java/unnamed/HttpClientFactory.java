package unnamed;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * HttpClient for the game downloads. It takes the JVM's proxy and other network settings
 * (http.proxyHost, http.proxyPort, ...) from the system properties. Plain http only: the builder's
 * default TLS setup needs org.apache.http.conn.ssl classes newer than the platform's own, which
 * come first on the class path (it fails with NoSuchFieldError INSTANCE).
 */
public class HttpClientFactory {

    public static HttpClient create() {
        return HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }
}
