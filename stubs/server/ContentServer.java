// Stand-in for the app's content servers, http://themes.example/ (the theme list, preview images,
// button images and videos) and http://ads.example/ (the ads list): a small JDK HTTP server that
// serves the files of its data folder by request path, whatever the host. The app reaches it through
// the JVM proxy setting, -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT; no code names it.
// Run: java stubs/server/ContentServer.java [port, default 8089] [data folder, default stubs/server/data]
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File root = new File(args.length > 1 ? args[1] : "stubs/server/data").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // A proxied request names the whole URL; only its path picks the file.
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
            String name = file.getName();
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : found ? "application/json; charset=utf-8" : "text/plain";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("content server on port " + port + ", serving " + root);
    }
}
