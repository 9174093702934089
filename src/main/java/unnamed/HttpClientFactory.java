package unnamed;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * HttpClient for the game downloads. It takes the JVM's proxy and other network settings
 * (http.proxyHost, http.proxyPort, ...) from the system properties.
 */
public class HttpClientFactory {

    public static HttpClient create() {
        return HttpClientBuilder.create().useSystemProperties().build();
    }
}
