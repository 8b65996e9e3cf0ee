/*
 * Stand-in for a client system of the concentrator (not the real thing): an HTTP server on
 * 127.0.0.1 that prints one line per request,
 *     POST <path> auth=<Authorization header or -> body=<body>
 * and answers {"code":200,"message":"OK"} as JSON, what ClientRestWS.consumePost and
 * LprPublishingReading expect of a subscriber. Requests under the upload path (the snapshot
 * batch's web server) answer 204 with no body.
 *
 * Start: java stubs/ClientSystem.java <port> [upload path, default /upload]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ClientSystem {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String uploadPath = args.length > 1 ? args[1] : "/upload";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            synchronized (System.out) {
                System.out.println(exchange.getRequestMethod() + " " + path + " auth=" + (auth == null ? "-" : auth)
                        + " body=" + body.toString(StandardCharsets.UTF_8));
                System.out.flush();
            }
            if (path.startsWith(uploadPath)) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] answer = "{\"code\":200,\"message\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("ClientSystem listening on 127.0.0.1:" + port + ", uploads under " + uploadPath);
    }
}
