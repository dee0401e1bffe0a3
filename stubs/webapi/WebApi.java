// Stand-in for the estimates web service (webapi), which is not part of this project: it serves
// GET /myapp/estimated/arrival/{id} and /myapp/estimated/departure/{id} from a schedule file.
// Start: java stubs/webapi/WebApi.java PORT SCHEDULE
package webapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class WebApi {
    private static final String PREFIX = "/myapp/estimated/";

    /** Serves the schedule (keys such as arrival/ID and departure/ID) on the port; 0 picks a free one. */
    public static HttpServer start(int port, Path schedule) throws IOException {
        Properties estimates = new Properties();
        try (InputStream in = Files.newInputStream(schedule)) {
            estimates.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PREFIX, exchange -> {
            String key = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String estimate = estimates.getProperty(key);
            int status = estimate != null ? 200 : 404;
            byte[] body = (status == 200 ? estimate : "No estimate for " + key).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Estimates stand-in on http://localhost:" + server.getAddress().getPort());
    }
}
