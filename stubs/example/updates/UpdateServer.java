/*
 * Stand-in for the update server http://updates.example/dl/app, which can't be had here.
 * It serves the folder it is given on 127.0.0.1: GET /dl/app answers an HTML page with one
 * link per file in that folder, GET /dl/app/NAME that file's bytes, anything else 404.
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort settings, so request
 * lines come in absolute form (GET http://updates.example/dl/app HTTP/1.1) as well.
 */
package example.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    private static final String LIST = "/dl/app";
    private final HttpServer server;

    public UpdateServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.equals(LIST) || path.equals(LIST + "/")) {
                    StringBuilder html = new StringBuilder("<html><body>\n");
                    String[] names = folder.list();
                    for (String name : names == null ? new String[0] : names) {
                        html.append("<a href=\"").append(name).append("\">").append(name).append("</a>\n");
                    }
                    body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(LIST + "/")) {
                    File file = new File(folder, path.substring(LIST.length() + 1));
                    if (file.isFile() && file.getParentFile().equals(folder)) {
                        body = Files.readAllBytes(file.toPath());
                    }
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
