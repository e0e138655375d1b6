package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * Stand-in for the landscape server, on 127.0.0.1: GET /random answers the id of a random landscape
 * of the folder, which is the URL of its file, and GET /l/NAME serves that file.
 * Run: java -cp target/classes server.LandscapeServer FOLDER [PORT]
 */
public final class LandscapeServer {
    private final HttpServer server;
    private final Random random = new Random();

    public LandscapeServer(File folder, int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/random", exchange -> {
            String[] names = folder.list();
            if (names == null || names.length == 0) {
                send(exchange, 404, new byte[0]);
            } else {
                String id = this.getUrl() + "/l/" + names[this.random.nextInt(names.length)];
                send(exchange, 200, id.getBytes(StandardCharsets.UTF_8));
            }
        });
        this.server.createContext("/l/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        this.server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LandscapeServer server = new LandscapeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("landscapeServerUrl=" + server.getUrl());
    }
}
