package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.Response;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Pumatronix ITSCAM driver as the service starts it, against stubs/PumatronixCamera.java on
 * 127.0.0.1 ports 50000 and 80 (only this test class uses them): readings published to
 * subscribers, the camera snapshot, the log viewer.
 */
class PumatronixCameraTest {

    private static Stub camera;
    private static Stub client;
    private static String base;
    /**
     * Root URL of the client process; tests add a path so each subscription's posts can be told
     * apart.
     */
    private static String endPoint;
    private static String cameraUuid;
    /**
     * Temp folder handed to the service as config.persist_local.path, where it writes one file per
     * subscription.
     */
    private static Path publications;

    @BeforeAll
    static void start() throws Exception {
        camera = new Stub("PumatronixCamera.java");
        assertNotNull(camera.await(l -> l.startsWith("PumatronixCamera listening"), 20000));
        int port = ServiceRunner.freePort();
        client = new Stub("ClientSystem.java", String.valueOf(port));
        endPoint = "http://127.0.0.1:" + port;
        publications = Files.createTempDirectory("puma-pub");
        Map<String, String> overrides = new HashMap<>();
        overrides.put("config.persist_local.publications", "true");
        overrides.put("config.persist_local.path", publications.toString());
        overrides.put("config.pumatronix_cr.save_log.active", "true");
        base = ServiceRunner.start(overrides);
        assertNotNull(client.await(l -> l.startsWith("ClientSystem listening"), 20000));
        cameraUuid = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.1\"}").json().get("uuid").asText();
        // Registration alone does not prove the driver reached the camera; the camera's own
        // request log line does.
        assertNotNull(camera.await(l -> l.startsWith("request 0x46"), 10000), "driver did not connect");
    }

    @AfterAll
    static void stop() {
        camera.close();
        client.close();
    }

    /**
     * attemptions_before_die 3 is the same for every subscription made here; the returned
     * subscription uuid names its publication file.
     */
    private static String subscribe(String path, boolean image) throws Exception {
        String body = "{\"lpr_uuid\":\"" + cameraUuid + "\",\"response_end_point\":\"" + path
                + "\",\"return_image\":" + image + ",\"attemptions_before_die\":3}";
        Response response = call("POST", base + "/subscription", body);
        assertEquals(201, response.status, response.toString());
        return response.json().get("uuid").asText();
    }

    /**
     * The trailing space after the path stops "/log" from matching "/log_..." lines, and the JSON
     * is everything after "body=" (5 characters); await returns the first match, and earlier lines
     * stay in the log.
     */
    private static JsonNode posted(String path, String text) throws Exception {
        String line = client.await(l -> l.startsWith("POST " + path + " ") && l.contains(text), 10000);
        assertNotNull(line, path + " " + text);
        return ServiceRunner.JSON.readTree(line.substring(line.indexOf("body=") + 5));
    }

    @Test
    void publishesPlatesToTheCameraSubscribers() throws Exception {
        String withImage = subscribe(endPoint + "/readings", true);
        String withoutImage = subscribe(endPoint + "/noimage", false);
        // The port was free a moment ago and nothing listens on it, so every delivery to this
        // subscription fails.
        String unreachable = subscribe("http://127.0.0.1:" + ServiceRunner.freePort() + "/down", true);
        // A plate followed by seven quality values, which come back as quality_one to
        // quality_seven.
        camera.send("ABC1234 0.91 0.92 0.93 0.94 0.95 0.96 0.97");
        camera.send("0000000");
        camera.send("XYZ9876 0.80 0.80 0.80 0.80 0.80 0.80 0.80");
        camera.send("DEF5678 0.91 -");

        JsonNode first = posted("/readings", "ABC1234");
        JsonNode second = posted("/readings", "XYZ9876");
        // a photo without its Cc1 tag: that quality is 0, the tags after it and the picture still read
        JsonNode third = posted("/readings", "DEF5678");
        assertEquals(0.0, third.get("quality_plate").get("quality_two").asDouble());
        assertEquals(0.9, third.get("quality_plate").get("quality_three").asDouble());
        assertEquals(cameraUuid, first.get("lpr_uuid").asText());
        // Counters run 1 then 2 across ABC1234 and XYZ9876, so the zero plate sent between them
        // took no number.
        assertEquals(1, first.get("reading_counter").asInt());
        assertEquals(2, second.get("reading_counter").asInt());
        JsonNode quality = first.get("quality_plate");
        assertEquals(0.91, quality.get("quality_one").asDouble());
        assertEquals(0.97, quality.get("quality_seven").asDouble());
        assertEquals(0.94, quality.get("average").asDouble());
        for (JsonNode reading : new JsonNode[] { first, second, third }) {
            // Every reading on the image subscription carries a decodable 320-pixel-wide picture,
            // even the one missing a tag.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(reading.get("image_base64").asText())));
            assertEquals(320, image.getWidth());
        }
        // return_image false gives an empty string, not a missing field.
        assertEquals("", posted("/noimage", "ABC1234").get("image_base64").asText());
        assertEquals("", posted("/noimage", "XYZ9876").get("image_base64").asText());
        assertEquals(0, client.count(l -> l.contains("0000000")));

        // a line per accepted reading in the day's file of each subscription; none for the failed one
        Thread.sleep(1000);
        // The file for a subscription ends with its uuid without hyphens plus ".txt"; any prefix
        // before it is not checked.
        for (String uuid : new String[] { withImage, withoutImage }) {
            Path file;
            try (java.util.stream.Stream<Path> files = Files.list(publications)) {
                file = files.filter(f -> f.toString().endsWith(uuid.replace("-", "") + ".txt")).findAny().orElse(null);
            }
            assertNotNull(file, uuid);
            List<String> lines = Files.readAllLines(file);
            // Three lines, in send order, with the zero plate absent.
            assertEquals(3, lines.size(), lines.toString());
            assertTrue(lines.get(0).endsWith(";ABC1234;") && lines.get(1).endsWith(";XYZ9876;") && lines.get(2).endsWith(";DEF5678;"), lines.toString());
        }
        try (java.util.stream.Stream<Path> files = Files.list(publications)) {
            // The failing subscription has no file at all.
            assertFalse(files.anyMatch(f -> f.toString().contains(unreachable.replace("-", ""))));
        }
    }

    @Test
    void answersTheCameraSnapshot() throws Exception {
        // The service fetches this snapshot from the camera's HTTP side, which the 320×160 size
        // and the lastframe.cgi request line confirm.
        Response snapshot = call("GET", base + "/pumatronix_cr/" + cameraUuid + "/snapshot", null);
        assertEquals(200, snapshot.status);
        byte[] jpeg = Base64.getDecoder().decode(snapshot.json().get("snapshot_image_base64").asText());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(320, image.getWidth());
        assertEquals(160, image.getHeight());
        // 1 s is enough because the request has already been made by the time this runs.
        assertNotNull(camera.await(l -> l.startsWith("GET /api/lastframe.cgi"), 1000));

        assertEquals(404, call("GET", base + "/pumatronix_cr/" + UUID.randomUUID() + "/snapshot", null).status);
        // a registered camera that gives no picture: 204
        String silent = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.99\"}").json().get("uuid").asText();
        assertEquals(204, call("GET", base + "/pumatronix_cr/" + silent + "/snapshot", null).status);
    }

    @Test
    void forwardsCameraLogMessagesToTheLogViewer() throws Exception {
        // A body without response_end_point is rejected.
        assertEquals(400, call("POST", base + "/log_viewer", "{}").status);
        Response subscribed = call("POST", base + "/log_viewer", "{\"response_end_point\":\"" + endPoint + "/log\"}");
        assertEquals(201, subscribed.status);
        String uuid = subscribed.json().get("uuid").asText();

        // The "log " prefix makes the camera raise a log message; the service forwards it with the
        // camera's ip_cam, a positive read_date and a picture 160 pixels high.
        camera.send("log Camera reiniciada");
        JsonNode log = posted("/log", "Camera reiniciada");
        assertEquals("Camera reiniciada", log.get("message").asText());
        assertEquals("127.0.0.1", log.get("ip_cam").asText());
        assertTrue(log.get("read_date").asLong() > 0);
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(log.get("image_base64").asText()))).getHeight());

        // After unsubscribing, /log must stay at the single post made above, which the count below
        // checks.
        assertEquals(200, call("POST", base + "/log_viewer/unsubscribe/" + uuid, null).status);
        // an end point that answers without code 200 (204 under /upload) fails each time and is
        // dropped after six failures; the one subscribed after it still gets every message
        assertEquals(201, call("POST", base + "/log_viewer", "{\"response_end_point\":\"" + endPoint + "/upload/log\"}").status);
        assertEquals(201, call("POST", base + "/log_viewer", "{\"response_end_point\":\"" + endPoint + "/other\"}").status);
        camera.send("log Depois do cancelamento");
        // Waiting for /other shows the message has been sent; the sleep gives any late /log post
        // time to appear.
        posted("/other", "Depois do cancelamento");
        Thread.sleep(500);
        assertEquals(1, client.count(l -> l.startsWith("POST /log ")));
        // Messages to /upload/log: "Depois do cancelamento" is failure 1 and Falha 1 to 5 are
        // failures 2 to 6, so Falha 6 is not posted and the count stays at 6 while /other gets all
        // seven.
        for (int i = 1; i <= 6; i++) {
            camera.send("log Falha " + i);
            posted("/other", "Falha " + i);
            Thread.sleep(300);
        }
        assertEquals(6, client.count(l -> l.startsWith("POST /upload/log ")));
    }
}
