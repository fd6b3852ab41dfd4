/*
 * STAND-IN, not the real service. The exit screen (BackActivity) lists the maker's other apps,
 * fetched from the maker's own more-apps server, which can't be had here. This small loopback
 * HTTP server takes its place: GET /exit_15/<appCode> answers 200 with the contents of a data
 * file (by default apps.json beside this file: {"data":[{"application_name", "application_link",
 * "icon"}, ...]} for a few made-up apps); any other path answers 404.
 *
 * Run:   java stubs/moreapps/MoreAppsServer.java [port] [data file]   (from the project folder;
 *        port 8080 and stubs/moreapps/apps.json by default)
 * The app finds it through config.AppConfig.apiBaseUrl (system property apiBaseUrl, by default
 * http://localhost:8080/). Tests use start/stop on port 0 and set AppConfig.apiBaseUrl.
 */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class MoreAppsServer {

    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();

    private MoreAppsServer(int port, final byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/exit_15/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestCount.incrementAndGet();
                String appCode = exchange.getRequestURI().getPath().substring("/exit_15/".length());
                if (!"GET".equals(exchange.getRequestMethod()) || appCode.isEmpty()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** Serves dataFile on 127.0.0.1:port (port 0 picks a free one) until stop. */
    public static MoreAppsServer start(int port, File dataFile) throws IOException {
        return new MoreAppsServer(port, Files.readAllBytes(dataFile.toPath()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Requests received so far, answered or not. */
    public int requestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/moreapps/apps.json");
        MoreAppsServer s = start(port, dataFile);
        System.out.println("More-apps stand-in serving " + dataFile + " at http://localhost:" + s.port()
                + "/exit_15/<appCode> (Ctrl-C stops it)");
    }
}
