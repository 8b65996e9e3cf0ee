/*
 * Stand-in for a Pumatronix ITSCAM licence-plate camera (a plain stand-in, not the real device),
 * written from what the concentrator's Itscam class sends and parses, on 127.0.0.1:
 *  - TCP 50000, the port Itscam uses when ip_cam has none. Requests "AA <cmd> [params] <crc lo> <crc hi>"
 *    (CRC-16, poly 0x1021, init 0, over the bytes before it) are answered "AA <cmd> <value>":
 *    SETA_NUMERO_FOTOS (0x46) sets the photos per packet, SETA_NUMERO_FOTOS_IO (0x47) and
 *    REQ_NUMERO_FOTOS (0x48) as Itscam reads them; other requests are printed and not answered.
 *  - each plate line "<plate> [q0 .. q6]" (qualities default 0.9000; "-" leaves that tag out) sends a photo packet:
 *    "AA 04 <count> <crc lo> <crc hi>", then per photo "AA 02 00 <length, 4 bytes little-endian>"
 *    and a JPEG drawn with ImageIO followed by ";Placa=<plate>;Cc0=<q0>;...;Cc6=<q6>;".
 *    Packets go out at least 1 s apart (Itscam drops a packet that a newer one overtakes).
 *  - a line "log <text>" sends a camera log message "AA 0A <text padded or cut to 62 characters>".
 *  - HTTP 80, GET /api/lastframe.cgi: the last picture it drew (one is drawn at start).
 * Lines come from the arguments, then from standard input; they wait for a connected Itscam.
 *
 * Start: java stubs/PumatronixCamera.java ["ABC1234 0.91 0.92 0.93 0.94 0.95 0.96 0.97" ...]
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Locale;

import javax.imageio.ImageIO;

public class PumatronixCamera {

    private static volatile Socket client;
    private static volatile boolean configured;
    private static volatile int photos = 1;
    private static volatile int photosIo = 1;
    private static volatile byte[] lastFrame;
    private static long lastPacket;

    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        lastFrame = draw("ITSCAM stand-in", "started " + LocalTime.now().withNano(0));

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/api/lastframe.cgi", exchange -> {
            byte[] frame = lastFrame;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, frame.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(frame);
            }
            print("GET /api/lastframe.cgi -> " + frame.length + " bytes");
        });
        http.start();

        ServerSocket server = new ServerSocket(50000, 5, loopback);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    configured = false;
                    client = socket;
                    print("connected " + socket.getRemoteSocketAddress());
                    Thread reader = new Thread(() -> readRequests(socket));
                    reader.setDaemon(true);
                    reader.start();
                } catch (Exception e) {
                    print("accept failed: " + e);
                }
            }
        });
        acceptor.start();
        print("PumatronixCamera listening on 127.0.0.1:50000 (ITSCAM) and 127.0.0.1:80 (/api/lastframe.cgi)");

        for (String line : args) {
            handle(line);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            handle(line);
        }
    }

    private static void handle(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty()) {
            return;
        }
        Socket socket = awaitClient();
        if (line.startsWith("log ")) {
            byte[] text = String.format("%-62.62s", line.substring(4)).getBytes(StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(0xAA);
            message.write(10);
            message.write(text);
            send(socket, message.toByteArray());
            print("sent log " + line.substring(4));
            return;
        }
        String[] fields = line.split("\\s+");
        String plate = fields[0];
        StringBuilder trailer = new StringBuilder(";Placa=" + plate + ";");
        for (int i = 0; i < 7; i++) {
            if (i + 1 < fields.length && fields[i + 1].equals("-")) {
                continue;
            }
            double quality;
            try {
                quality = i + 1 < fields.length ? Double.parseDouble(fields[i + 1]) : 0.9;
            } catch (NumberFormatException e) {
                print("not a quality: " + fields[i + 1] + ", line skipped");
                return;
            }
            trailer.append("Cc").append(i).append('=').append(String.format(Locale.ROOT, "%.4f", quality)).append(';');
        }
        long wait = lastPacket + 1000 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        int count = photos;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        byte[] start = { (byte) 0xAA, 4, (byte) count };
        int crc = crc(start, start.length);
        packet.write(start);
        packet.write(crc & 0xff);
        packet.write((crc >> 8) & 0xff);
        for (int n = 1; n <= count; n++) {
            byte[] jpeg = draw(plate, "photo " + n + "/" + count + " " + LocalTime.now().withNano(0));
            lastFrame = jpeg;
            byte[] tag = trailer.toString().getBytes(StandardCharsets.ISO_8859_1);
            int length = jpeg.length + tag.length;
            packet.write(new byte[] { (byte) 0xAA, 2, 0, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24) });
            packet.write(jpeg);
            packet.write(tag);
        }
        send(socket, packet.toByteArray());
        lastPacket = System.currentTimeMillis();
        print("sent packet " + plate + " x" + count + " " + trailer);
    }

    /** Waits for a connected Itscam that has sent its first configuration request (or 5 s). */
    private static Socket awaitClient() throws InterruptedException {
        long since = 0;
        while (true) {
            Socket socket = client;
            if (socket != null && !socket.isClosed()) {
                since = since == 0 ? System.currentTimeMillis() : since;
                if (configured || System.currentTimeMillis() - since > 5000) {
                    return socket;
                }
            }
            Thread.sleep(100);
        }
    }

    private static void readRequests(Socket socket) {
        byte[] buffer = new byte[4096];
        int size = 0;
        try (InputStream in = socket.getInputStream()) {
            for (int n; (n = in.read(buffer, size, buffer.length - size)) > 0;) {
                size += n;
                int used;
                while ((used = request(socket, buffer, size)) > 0) {
                    System.arraycopy(buffer, used, buffer, 0, size - used);
                    size -= used;
                }
                if (size == buffer.length) {
                    size = 0;
                }
            }
        } catch (Exception e) {
            print("connection error: " + e);
        }
        print("disconnected " + socket.getRemoteSocketAddress());
        try {
            socket.close();
        } catch (Exception e) {
            // already closed
        }
    }

    /**
     * Takes one request from the start of the buffer: "AA cmd params crc crc", the parameter
     * count being the one whose CRC matches. Returns the bytes used, or 0 to wait for more.
     */
    private static int request(Socket socket, byte[] b, int size) throws Exception {
        if (size > 0 && b[0] != (byte) 0xAA) {
            return 1;
        }
        for (int params = 0; params <= 16; params++) {
            int end = 2 + params;
            if (end + 2 > size) {
                return 0;
            }
            int crc = crc(b, end);
            if ((b[end] & 0xff) == (crc & 0xff) && (b[end + 1] & 0xff) == ((crc >> 8) & 0xff)) {
                answer(socket, b[1] & 0xff, params == 0 ? -1 : b[2] & 0xff);
                return end + 2;
            }
        }
        return 1;
    }

    private static void answer(Socket socket, int cmd, int param) throws Exception {
        byte[] answer;
        if (cmd == 0x46) {
            photos = Math.max(1, param);
            answer = new byte[] { (byte) 0xAA, 0x46, (byte) photos };
        } else if (cmd == 0x47) {
            photosIo = Math.max(1, param);
            answer = new byte[] { (byte) 0xAA, 0x47, (byte) photosIo };
        } else if (cmd == 0x48) {
            answer = new byte[] { (byte) 0xAA, 0x48, (byte) photos, (byte) photosIo };
        } else {
            print(String.format("request 0x%02X (param %d) not handled", cmd, param));
            return;
        }
        send(socket, answer);
        configured = true;
        print(String.format("request 0x%02X (param %d) answered", cmd, param));
    }

    private static void send(Socket socket, byte[] bytes) throws Exception {
        synchronized (socket) {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        }
    }

    /** CRC-16 as Itscam.updateCrc: polynomial 0x1021, initial value 0, high byte first. */
    private static int crc(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (bytes[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    private static byte[] draw(String plate, String caption) throws Exception {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(60, 70, 80));
        g.fillRect(0, 0, 320, 160);
        g.setColor(Color.WHITE);
        g.fillRect(60, 50, 200, 60);
        g.setColor(Color.BLACK);
        g.drawRect(60, 50, 200, 60);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(plate, 70, 92);
        g.setColor(Color.YELLOW);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString(caption, 8, 150);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }
}
