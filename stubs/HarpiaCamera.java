/*
 * Stand-in for a Harpia LPR camera (a plain stand-in, not the real device), in one of two modes,
 * written from what the concentrator parses (HarpiaDriverCommons, LprHarpiaMqttJsonObject,
 * ClientSocket, HarpiaTcpDriverImpl, ClientRestWS.consumeGet).
 *
 * Each line on standard input is one reading: one or more candidates "PLATE[:confiancaPlaca]"
 * (default 90), e.g. "ABC1234:95 ABD1234:80". It becomes
 *     {"idCamera":..,"timestamp":"<now, ISO-8601>","possiveisPlacas":[{"placa":..,"confiancaPlaca":..,
 *      "confiancaCaractere":[7 numbers]},..],"imagem":{"data":"<Base64 JPEG with the first plate drawn on it>"}}
 * The line "keep-alive" sends {"tipo":"keep-alive","timestamp":..}. The lines "no-picture" and
 * "picture" switch the snapshot answer to an empty picture and back.
 *
 *   mqtt: publishes each message to <topic> on the broker with mosquitto_pub (with -u/-P when a
 *         username and password are given).
 *   tcp:  listens on 127.0.0.1:<port>, accepts the driver (again after it drops), prints each
 *         keep-alive it receives ([4-byte little-endian size][JSON]) and sends each message as
 *         [4-byte little-endian size][JSON]\n in one write; the size counts the bytes after it,
 *         the JSON and its \n.
 * Both answer GET /cgi-bin/snapshot.cgi?wps_topic=<topic> on 127.0.0.1:<snapshot port> with
 * {"imagem":{"data":"<Base64 JPEG>"}} (in mqtt mode 404 for another topic).
 *
 * Start: java stubs/HarpiaCamera.java mqtt <broker URI, e.g. tcp://127.0.0.1:1883> <topic> <snapshot port> [<username> <password>]
 *        java stubs/HarpiaCamera.java tcp <port> <snapshot port>
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

public class HarpiaCamera {

    static volatile boolean picture = true;
    static volatile Socket driver;

    public static void main(String[] args) throws Exception {
        boolean mqtt = args[0].equals("mqtt");
        String topic = mqtt ? args[2] : null;
        String idCamera = mqtt ? topic : "harpia-tcp-" + args[1];
        snapshotServer(Integer.parseInt(args[mqtt ? 3 : 2]), topic, idCamera);
        if (!mqtt) {
            acceptDrivers(Integer.parseInt(args[1]));
        }
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("picture") || line.equals("no-picture")) {
                picture = line.equals("picture");
                print("snapshot picture " + (picture ? "on" : "off"));
                continue;
            }
            String json = line.equals("keep-alive") ? "{\"tipo\":\"keep-alive\",\"timestamp\":\"" + now() + "\"}"
                    : reading(idCamera, line.split("\\s+"));
            if (mqtt) {
                publish(args, json);
            } else {
                send(json);
            }
        }
    }

    static String now() {
        return OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    static String reading(String idCamera, String[] candidates) throws Exception {
        StringBuilder plates = new StringBuilder();
        for (String candidate : candidates) {
            String[] parts = candidate.split(":");
            double trust = parts.length > 1 ? Double.parseDouble(parts[1]) : 90.0;
            StringBuilder byChar = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                // one confidence per character, around the plate's own
                byChar.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "%.1f", Math.min(100.0, trust + (i % 3) - 1)));
            }
            plates.append(plates.length() > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"placa\":\"%s\",\"confiancaPlaca\":%.1f,\"confiancaCaractere\":[%s]}", parts[0], trust, byChar));
        }
        return String.format("{\"idCamera\":\"%s\",\"timestamp\":\"%s\",\"possiveisPlacas\":[%s],\"imagem\":{\"data\":\"%s\"}}",
                idCamera, now(), plates, jpeg(candidates[0].split(":")[0]));
    }

    /** A small JPEG with the text drawn on it, Base64. */
    static String jpeg(String text) throws Exception {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, 320, 120);
        g.setColor(Color.WHITE);
        g.fillRect(40, 30, 240, 60);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
        g.drawString(text, 55, 73);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static void publish(String[] args, String json) throws Exception {
        URI broker = URI.create(args[1]);
        List<String> command = new ArrayList<>(List.of("mosquitto_pub", "-h", broker.getHost(),
                "-p", String.valueOf(broker.getPort()), "-t", args[2], "-q", "1", "-s"));
        if (args.length > 5) {
            command.addAll(List.of("-u", args[4], "-P", args[5]));
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        int code = process.waitFor();
        print(code == 0 ? "published to " + args[2] + ": " + summary(json) : "mosquitto_pub failed (" + code + "): " + output);
    }

    static void acceptDrivers(int port) throws Exception {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", port));
        print("HarpiaCamera tcp listening on 127.0.0.1:" + port);
        Thread accept = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    driver = socket;
                    print("driver connected from " + socket.getRemoteSocketAddress());
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    for (byte[] size = new byte[4];;) {
                        in.readFully(size);
                        byte[] payload = new byte[ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                        in.readFully(payload);
                        print("keep-alive received: " + new String(payload, StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    // the driver went away
                }
                driver = null;
                print("driver disconnected");
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    static void send(String json) throws Exception {
        Socket socket = driver;
        if (socket == null) {
            print("no driver connected, not sent: " + summary(json));
            return;
        }
        byte[] line = (json + "\n").getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(4 + line.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(line.length).put(line);
        OutputStream out = socket.getOutputStream();
        out.write(frame.array());
        out.flush();
        print("sent " + line.length + " bytes: " + summary(json));
    }

    static void snapshotServer(int port, String topic, String idCamera) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/snapshot.cgi", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String asked = query != null && query.startsWith("wps_topic=") ? query.substring(10) : null;
            print("GET " + exchange.getRequestURI());
            byte[] answer;
            int status = 200;
            try {
                answer = ("{\"imagem\":{\"data\":\"" + (picture ? jpeg(idCamera) : "") + "\"}}").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (topic != null && !topic.equals(asked)) {
                status = 404;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        print("HarpiaCamera snapshot on http://127.0.0.1:" + port + "/cgi-bin/snapshot.cgi");
    }

    static String summary(String json) {
        return json.replaceAll("\"data\":\"[^\"]{20}[^\"]*\"", "\"data\":\"<Base64 JPEG>\"");
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
