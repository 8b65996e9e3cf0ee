package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Harpia over MQTT, through the Mosquitto broker on 127.0.0.1:1883: readings reach a subscriber,
 * the snapshot comes from the camera's snapshot.cgi.
 */
class HarpiaMqttTest {

    /**
     * The random suffix keeps topics apart from other runs on the same broker; the tests also
     * expect this topic back as the camera id.
     */
    private static final String TOPIC = "harpia/test/" + UUID.randomUUID();
    private static String base;
    private static int clientPort;
    private static Stub client;
    private static Stub camera;

    @BeforeAll
    static void start() throws Exception {
        // The same port goes to the service setting and to the camera stub, which ties the
        // service's snapshot requests to this stub.
        int snapshotPort = ServiceRunner.freePort();
        base = ServiceRunner.start(Collections.singletonMap("config.snapshot.port", String.valueOf(snapshotPort)));
        clientPort = ServiceRunner.freePort();
        client = new Stub("ClientSystem.java", String.valueOf(clientPort));
        camera = new Stub("HarpiaCamera.java", "mqtt", "tcp://127.0.0.1:1883", TOPIC, String.valueOf(snapshotPort));
        // Waits up to 20 s for each stub's ready line before any test runs.
        assertNotNull(client.await(l -> l.contains("listening"), 20000));
        assertNotNull(camera.await(l -> l.contains("snapshot on"), 20000));
    }

    @AfterAll
    static void stop() {
        client.close();
        camera.close();
    }

    private static String register() throws Exception {
        return register(1883, TOPIC);
    }

    /**
     * Both host and port carry the broker port; returns the uuid from the 201 response body.
     */
    private static String register(int brokerPort, String topic) throws Exception {
        Response registered = call("POST", base + "/harpia", "{\"host\":\"tcp://127.0.0.1:" + brokerPort + "\",\"port\":\"" + brokerPort
                + "\",\"topic\":\"" + topic + "\"}");
        assertEquals(201, registered.status, registered.toString());
        return registered.json().get("uuid").asText();
    }

    /** Subscribes the path to the camera, then publishes until a reading gets through (the driver subscribes a moment after the registration). */
    private static void subscribeAndWarmUp(String uuid, String path, Stub camera) throws Exception {
        assertEquals(201, call("POST", base + "/subscription", "{\"lpr_uuid\":\"" + uuid + "\",\"response_end_point\":\"http://127.0.0.1:"
                + clientPort + path + "\",\"return_image\":true,\"attemptions_before_die\":3}").status);
        String warm = null;
        // Up to 20 tries of 500 ms each, about 10 s in all. Each try publishes another WRM0001, so
        // several warm-up posts may arrive, and later counts exclude them.
        for (int i = 0; i < 20 && warm == null; i++) {
            camera.send("WRM0001");
            warm = client.await(l -> l.startsWith("POST " + path + " ") && l.contains("\"plate\":\"WRM0001\""), 500);
        }
        assertNotNull(warm, "the driver never received a message");
    }

    @Test
    void publishesTheBestPlateOfEachReadingAndDropsKeepAlivesAndInvalidPlates() throws Exception {
        String uuid = register();
        subscribeAndWarmUp(uuid, "/readings", camera);

        // Two scored candidates, of which the higher, ABD1234, is expected; the keep-alive and
        // 0000000 are dropped, so only two posts follow the warm-up.
        camera.send("ABC1234:80 ABD1234:95");
        camera.send("keep-alive");
        camera.send("0000000");
        camera.send("XYZ9876");
        assertNotNull(client.await(l -> l.contains("\"plate\":\"XYZ9876\""), 10000));
        assertNotNull(client.await(l -> l.contains("\"plate\":\"ABD1234\"") && l.contains("\"id_camera\":\"" + TOPIC + "\"")
                && l.contains("\"lpr_uuid\":\"" + uuid + "\"") && l.contains("\"image_base64\":\"/9j/"), 5000));
        // Gives any extra post time to arrive before asserting that there are exactly two.
        Thread.sleep(500);
        assertEquals(2, client.count(l -> l.startsWith("POST /readings") && !l.contains("WRM0001")));
    }

    /** The driver reaches the broker through a relay here; a reading published while the relay is cut reaches the subscriber after the driver reconnects. */
    @Test
    void deliversAReadingPublishedWhileTheDriverWasCutOff() throws Exception {
        // While cut is set, the relay closes new driver connections at once; links holds every
        // open socket so they can all be closed together.
        AtomicBoolean cut = new AtomicBoolean();
        List<Socket> links = new CopyOnWriteArrayList<>();
        String topic = TOPIC + "/cut";
        try (ServerSocket relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
                Stub cutCamera = new Stub("HarpiaCamera.java", "mqtt", "tcp://127.0.0.1:1883", topic, String.valueOf(ServiceRunner.freePort()))) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket driver = relay.accept();
                        if (cut.get()) {
                            driver.close();
                            continue;
                        }
                        // Each accepted driver gets its own broker connection, copied in both
                        // directions by two threads.
                        Socket broker = new Socket("127.0.0.1", 1883);
                        links.add(driver);
                        links.add(broker);
                        pipe(driver, broker);
                        pipe(broker, driver);
                    }
                } catch (IOException e) {
                    // the relay was closed
                }
            });
            accept.setDaemon(true);
            accept.start();
            assertNotNull(cutCamera.await(l -> l.contains("snapshot on"), 20000));
            // Registering with the relay's port sends the driver's broker traffic through the
            // relay.
            subscribeAndWarmUp(register(relay.getLocalPort(), topic), "/cut", cutCamera);

            // Setting cut before closing the links refuses a driver that reconnects at once
            // instead of linking it again.
            cut.set(true);
            for (Socket link : links) {
                link.close();
            }
            cutCamera.send("CUT0002");
            // Waits until the camera confirms the publication, so the reading is published while
            // the driver is still cut off.
            assertNotNull(cutCamera.await(l -> l.startsWith("published") && l.contains("CUT0002"), 10000));
            // Reopening lets the driver reconnect; the reading must then arrive within 20 s.
            cut.set(false);
            assertNotNull(client.await(l -> l.startsWith("POST /cut ") && l.contains("\"plate\":\"CUT0002\""), 20000));
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            // Closing both sockets when either direction ends also breaks the copy running the
            // other way.
            try (Socket in = from; Socket out = to) {
                in.getInputStream().transferTo(out.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    @Test
    void answersTheCameraSnapshotOr204WithoutPicture() throws Exception {
        String uuid = register();
        // The camera's picture comes back as Base64; ImageIO parsing it proves it is a real image.
        Response snapshot = call("GET", base + "/harpia/" + uuid + "/snapshot", null);
        assertEquals(200, snapshot.status, snapshot.toString());
        assertEquals(TOPIC, snapshot.json().get("camera_id").asText());
        byte[] jpeg = Base64.getDecoder().decode(snapshot.json().get("snapshot_image_base64").asText());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(jpeg)));

        // Turns the camera's picture off to get 204, then back on so that other tests still get
        // pictures.
        camera.send("no-picture");
        assertNotNull(camera.await(l -> l.contains("picture off"), 5000));
        assertEquals(204, call("GET", base + "/harpia/" + uuid + "/snapshot", null).status);
        camera.send("picture");
    }
}
