/*
 * Runs the Harpia TCP driver end to end, inside a service started once with its snapshot port set
 * to the camera process's snapshot port, next to a client process that logs what it receives.
 * Registering a camera over REST makes the driver connect to the camera's TCP port. The camera
 * then reports keep-alives and sends readings on command, and the service publishes those readings
 * to a subscription's end point. The last test drives ClientSocket directly over a loopback socket
 * pair. Both service tests use the same camera process, and Stub.await scans every line it has
 * printed, so a match can come from an earlier test.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.Response;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Harpia over TCP: the driver keeps a connection to the camera, readings framed as
 * [4-byte little-endian size][JSON]\n reach a subscriber, the snapshot comes from snapshot.cgi.
 */
class HarpiaTcpTest {

    /**
     * URL returned by ServiceRunner.start, already ending with the configured REST base path.
     */
    private static String base;
    private static int clientPort;
    private static int cameraPort;
    private static Stub client;
    private static Stub camera;

    @BeforeAll
    static void start() throws Exception {
        // Picked before the service starts so the same number reaches both the service override
        // and the camera process.
        int snapshotPort = ServiceRunner.freePort();
        // ServiceRunner.start applies overrides only on its first call in a JVM, so this port
        // takes effect only because this class gets its own JVM.
        base = ServiceRunner.start(Collections.singletonMap("config.snapshot.port", String.valueOf(snapshotPort)));
        clientPort = ServiceRunner.freePort();
        cameraPort = ServiceRunner.freePort();
        client = new Stub("ClientSystem.java", String.valueOf(clientPort));
        camera = new Stub("HarpiaCamera.java", "tcp", String.valueOf(cameraPort), String.valueOf(snapshotPort));
        // Waiting for both listeners here keeps registration from racing the camera's TCP server;
        // 20 s leaves time for the java launcher to compile the single-file source.
        assertNotNull(client.await(l -> l.contains("listening"), 20000));
        assertNotNull(camera.await(l -> l.contains("tcp listening"), 20000));
    }

    @AfterAll
    static void stop() {
        client.close();
        camera.close();
    }

    private static String register() throws Exception {
        // The port is the camera's TCP port; the 201 body carries the uuid that subscriptions and
        // snapshot routes use.
        Response registered = call("POST", base + "/harpia_tcp", "{\"ip_cam\":\"127.0.0.1\",\"port\":\"" + cameraPort + "\",\"timeout_keep_alive\":5000}");
        assertEquals(201, registered.status, registered.toString());
        return registered.json().get("uuid").asText();
    }

    @Test
    void publishesReadingsSentOverTheConnectionAndSendsKeepAlives() throws Exception {
        String uuid = register();
        // The camera prints this only after the driver has connected and sent a keep-alive, so it
        // also confirms the connection before the test subscribes.
        assertNotNull(camera.await(l -> l.startsWith("keep-alive received: {\"tipo\":\"keep-alive\",\"timestamp\":"), 10000));
        // return_image false is why the reading below must carry an empty image_base64.
        assertEquals(201, call("POST", base + "/subscription", "{\"lpr_uuid\":\"" + uuid + "\",\"response_end_point\":\"http://127.0.0.1:"
                + clientPort + "/tcp\",\"return_image\":false,\"attemptions_before_die\":3}").status);
        // Two plates sent back to back; both must reach the client.
        camera.send("AAA1111");
        camera.send("BBB2222");
        // Matches the plate, this registration's uuid and the empty image in the same posted line.
        assertNotNull(client.await(l -> l.contains("\"plate\":\"AAA1111\"") && l.contains("\"lpr_uuid\":\"" + uuid + "\"")
                && l.contains("\"image_base64\":\"\""), 10000));
        assertNotNull(client.await(l -> l.contains("\"plate\":\"BBB2222\""), 5000));
    }

    @Test
    void answersTheCameraSnapshot404ForAnUnknownCameraAnd204WithoutPicture() throws Exception {
        String uuid = register();
        // For a registered camera the service fetches the picture from the snapshot port set in
        // start.
        Response snapshot = call("GET", base + "/harpia_tcp/" + uuid + "/snapshot", null);
        assertEquals(200, snapshot.status, snapshot.toString());
        byte[] jpeg = Base64.getDecoder().decode(snapshot.json().get("snapshot_image_base64").asText());
        // ImageIO.read returns null for bytes it cannot decode as an image, so this checks the
        // Base64 really holds a picture.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(jpeg)));
        // A random uuid is never registered, so the route must answer 404.
        assertEquals(404, call("GET", base + "/harpia_tcp/" + UUID.randomUUID() + "/snapshot", null).status);

        camera.send("no-picture");
        // Waiting for the camera's acknowledgement keeps the 204 call from racing the mode change.
        assertNotNull(camera.await(l -> l.contains("picture off"), 5000));
        assertEquals(204, call("GET", base + "/harpia_tcp/" + uuid + "/snapshot", null).status);
        // Turns pictures back on for the other test, which shares this camera process; nothing
        // waits for it.
        camera.send("picture");
    }

    /**
     * Two frames in one write come out as two messages, a size prefix that arrives in two pieces is
     * read whole, and the peer's close gives null (the driver then reconnects).
     */
    @Test
    void clientSocketSplitsFramesAndEndsAtEndOfStream() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port; accept runs after the client socket has
        // connected, and the backlog of 1 holds that connection until then.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
                Socket socket = new Socket(loopback, server.getLocalPort());
                ClientSocket driver = new ClientSocket(socket);
                Socket cam = server.accept()) {
            // Bounds each blocking read on the driver's socket to 5 s.
            socket.setSoTimeout(5000);
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (String json : new String[] { "{\"idCamera\":\"a\"}", "{\"idCamera\":\"b\"}" }) {
                byte[] line = (json + "\n").getBytes(StandardCharsets.UTF_8);
                // Each frame is a 4-byte little-endian length of the line including its newline,
                // then the line; {"idCamera":"a"} is 16 characters plus the newline, so the prefix
                // bytes are 17, 0, 0, 0.
                frames.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(line.length).array());
                frames.write(line);
            }
            // Both frames go out in a single write, so the driver has to split them by their
            // prefixes.
            cam.getOutputStream().write(frames.toByteArray());
            // getMessage returns the frame's text with its trailing newline.
            assertEquals("{\"idCamera\":\"a\"}\n", driver.getMessage());
            assertEquals("{\"idCamera\":\"b\"}\n", driver.getMessage());
            // Each frame is 4 + 17 = 21 bytes and the buffer holds 42, so the first half is
            // exactly the first frame.
            byte[] frame = Arrays.copyOf(frames.toByteArray(), frames.size() / 2);
            // Only two of the four prefix bytes are sent at first.
            cam.getOutputStream().write(frame, 0, 2);
            // getMessage blocks on the partial prefix, so it runs on another thread; the 200 ms
            // sleep lets that read start before the remaining bytes arrive.
            CompletableFuture<String> message = CompletableFuture.supplyAsync(driver::getMessage);
            Thread.sleep(200);
            cam.getOutputStream().write(frame, 2, frame.length - 2);
            assertEquals("{\"idCamera\":\"a\"}\n", message.get(5, TimeUnit.SECONDS));
            // Closing the camera side ends the driver's stream, which must make getMessage return
            // null.
            cam.close();
            assertNull(driver.getMessage());
        }
    }
}
