package com.galnero.hidden.object.difference.clue.cn;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the fixed https addresses the code opens with HttpURLConnection from a local server:
 * a routed host's request goes to http://127.0.0.1:port with the same path, an unrouted host fails
 * as an unknown host. The URL handler factory is set once per JVM; the routes live in the system
 * properties so every Robolectric sandbox shares them.
 */
public final class LocalHttps {
    private static final String KEY = "test.localhttps.routes";

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Integer> routes() {
        Map<String, Integer> routes = (Map<String, Integer>) System.getProperties().get(KEY);
        if (routes == null) {
            Map<String, Integer> table = new ConcurrentHashMap<>();
            System.getProperties().put(KEY, table);
            // URL.setURLStreamHandlerFactory throws an Error on a second call in one JVM, so it
            // runs only when the table is first made. Other protocols get null, which keeps the
            // JDK's own handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // The handler reads the live table, so route and unroute apply to every later
                    // connection.
                    Integer port = table.get(u.getHost());
                    if (port == null) {
                        throw new UnknownHostException(u.getHost());
                    }
                    // getFile() keeps the path and query; the port comes from the route, not from
                    // the URL.
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            });
            routes = table;
        }
        return routes;
    }

    public static void route(String host, int port) {
        routes().put(host, port);
    }

    public static void unroute(String host) {
        routes().remove(host);
    }
}
