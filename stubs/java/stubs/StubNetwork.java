// Stand-in for the network the app's fixed https addresses reach: one JVM-wide
// URLStreamHandlerFactory that sends every https URL, path and query unchanged, to the stand-in
// server on 127.0.0.1 over plain http. Other protocols keep their own handlers.
package stubs;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class StubNetwork {
    /**
     * The port and the installed mark are system properties, not static fields: Robolectric loads
     * this class again in each sandbox, while URL's factory can be set once per JVM.
     */
    private static final String PORT = "stubs.network.port";
    private static final String INSTALLED = "stubs.network.installed";

    private StubNetwork() {
    }

    /** Installs the factory on the first call; every call points https URLs at this port. */
    public static void install(int port) {
        synchronized (URL.class) {
            System.setProperty(PORT, Integer.toString(port));
            if (System.getProperty(INSTALLED) == null) {
                URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                    @Override
                    public URLStreamHandler createURLStreamHandler(String protocol) {
                        return "https".equals(protocol) ? new LocalHandler() : null;
                    }
                });
                System.setProperty(INSTALLED, "true");
            }
        }
    }

    private static final class LocalHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        /** Gives the JDK's http connection, a java.net.HttpURLConnection; no proxy is used. */
        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            int port = Integer.parseInt(System.getProperty(PORT));
            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
