/* Stand-in for the platform's REST services: answers each request path P with the file P.json from a folder. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class RestStandIn implements Closeable {

    /** One line per POST/PUT: "METHOD path body", newlines in the body replaced by spaces. */
    public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private final Path folder;
    private final HttpServer server;
    private final ExecutorService executor;

    public RestStandIn(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            boolean write = "POST".equals(method) || "PUT".equals(method);
            if (write) {
                String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String line = method + " " + path + " " + body.replaceAll("\r?\n|\r", " ");
                System.out.println(line);
                posts.add(line);
            }
            Path file = Paths.get(folder.toString() + path + ".json");
            byte[] answer;
            if (Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            } else if (write) {
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
