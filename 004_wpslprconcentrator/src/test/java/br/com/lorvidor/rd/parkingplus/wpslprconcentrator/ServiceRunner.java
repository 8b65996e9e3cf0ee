/*
 * start is synchronized and its result cached in baseUrl, so the first call in a JVM fixes the
 * configuration and later calls get the same URL with their overrides ignored. That first call
 * merges the overrides over the sample properties and writes them, with a logback.xml switched
 * from DEBUG to INFO, into a temp folder. It then points the service at the folder and a free port
 * through system properties, runs main on a daemon thread and polls /services/status until it
 * answers 200. call turns I/O failures into a Response with status -1, which is what lets that
 * poll loop keep waiting for the server to come up.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

/**
 * Test helper: starts the service once per JVM through WpsLprConcentrator.main, on a free port,
 * with a copy of the sample config folder (004_wpslprconcentrator/config) and the given overrides,
 * then calls it over HTTP. Surefire runs each test class in its own JVM (reuseForks=false).
 */
public final class ServiceRunner {

    /**
     * Shared mapper used by Response.json and by tests parsing the client process's logged bodies.
     */
    public static final ObjectMapper JSON = new ObjectMapper();

    private static String baseUrl;
    /**
     * Temp config folder written by the first start; null before then.
     */
    private static Path configDir;

    private ServiceRunner() {
    }

    /**
     * @param overrides properties that replace or add to the sample wpslprconcentrator.properties
     * @return the URL of {base}, e.g. http://127.0.0.1:PORT/wpslprconcentrator
     */
    public static synchronized String start(Map<String, String> overrides) throws Exception {
        if (baseUrl != null) {
            return baseUrl;
        }
        Properties properties = new Properties();
        // Read relative to the working directory.
        try (InputStream in = Files.newInputStream(Paths.get("config", "wpslprconcentrator.properties"))) {
            properties.load(in);
        }
        // Overrides replace sample entries with the same key and add new ones.
        properties.putAll(overrides);
        configDir = Files.createTempDirectory("wpslpr-config");
        try (OutputStream out = Files.newOutputStream(configDir.resolve("wpslprconcentrator.properties"))) {
            properties.store(out, null);
        }
        // INFO, not the sample's DEBUG: a Harpia TCP driver with no camera retries (and logs) without pause
        String logback = new String(Files.readAllBytes(Paths.get("config", "logback.xml")), StandardCharsets.UTF_8);
        // Only the quoted "DEBUG" is replaced, so other occurrences of the word stay as they are.
        Files.write(configDir.resolve("logback.xml"), logback.replace("\"DEBUG\"", "\"INFO\"").getBytes(StandardCharsets.UTF_8));
        int port = freePort();
        // Both properties must be set before main runs, so they are set here, ahead of starting
        // the thread.
        System.setProperty("WPSLPRCONCENTRATOR_CONFIG_DIR", configDir.toString());
        System.setProperty("webserver.port", String.valueOf(port));
        Thread main = new Thread(() -> {
            try {
                WpsLprConcentrator.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "service-main");
        // Daemon so the service thread does not keep the JVM alive after the tests; if main
        // throws, the error is printed and the loop below ends in the 30 s time-out.
        main.setDaemon(true);
        main.start();
        String root = "http://127.0.0.1:" + port;
        long deadline = System.currentTimeMillis() + 30000;
        // Status -1 while nothing listens yet keeps the loop going; polls are 200 ms apart.
        while (call("GET", root + "/services/status", null).status != 200) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("service did not start");
            }
            Thread.sleep(200);
        }
        // Appends the configured base path, e.g. /wpslprconcentrator, since only /services lives
        // at the root.
        baseUrl = root + properties.getProperty("config.rest.base_path");
        return baseUrl;
    }

    public static Path configDir() {
        return configDir;
    }

    /**
     * Binds port 0 and closes the socket at once, so the number is free only at that moment and
     * another process could take it before it is used.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * One HTTP call with an optional JSON body; a refused connection gives status -1.
     */
    public static Response call(String method, String url, String jsonBody) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for 4xx and 5xx, so those bodies come
            // from the error stream, which can be null, hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // Stops when read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(status, body.toString("UTF-8"));
        } catch (IOException e) {
            // A refused connection, or any other IOException, yields -1 with the exception text as
            // the body.
            return new Response(-1, e.toString());
        }
    }

    public static final class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Throws if the body is not JSON, for example the exception text of a -1 response.
         */
        public JsonNode json() throws IOException {
            return JSON.readTree(body);
        }

        @Override
        public String toString() {
            // Used as the assertion message, so failures show both status and body.
            return status + " " + body;
        }
    }
}
