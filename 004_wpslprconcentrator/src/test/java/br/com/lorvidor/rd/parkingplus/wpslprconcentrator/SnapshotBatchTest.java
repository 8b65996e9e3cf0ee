/*
 * Sets up a Pumatronix camera process and a Harpia camera process in mqtt mode, then a service
 * with snapshot batch size 2 and the Harpia process's snapshot port. The upload test registers
 * three cameras, posts a snapshot request that also names an unregistered one, and then polls the
 * client log for uploads under /upload/f. It checks the Basic auth, the batch sizes and the file
 * names there. The other test checks that a request missing any one of web_server, concentrador or
 * folder_name is refused.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * POST {base}/snapshot with batch size 2: two Pumatronix cameras (stubs/PumatronixCamera.java, HTTP
 * 80, reached as 127.0.0.1 and as localhost), one Harpia MQTT camera (stubs/HarpiaCamera.java
 * snapshot port) and one unregistered camera; the client stand-in receives the uploads.
 */
class SnapshotBatchTest {

    private static Stub pumatronix;
    private static Stub harpia;
    private static Stub client;
    private static String base;
    private static int clientPort;

    @BeforeAll
    static void start() throws Exception {
        pumatronix = new Stub("PumatronixCamera.java");
        int snapshotPort = ServiceRunner.freePort();
        // The same snapshot port goes to the service through config.snapshot.port below, so the
        // service fetches Harpia pictures from this process.
        harpia = new Stub("HarpiaCamera.java", "mqtt", "tcp://127.0.0.1:1883", "harpia/snap", String.valueOf(snapshotPort));
        clientPort = ServiceRunner.freePort();
        client = new Stub("ClientSystem.java", String.valueOf(clientPort));
        Map<String, String> overrides = new HashMap<>();
        overrides.put("config.snapshot.batch_size", "2");
        overrides.put("config.snapshot.port", String.valueOf(snapshotPort));
        base = ServiceRunner.start(overrides);
        assertNotNull(pumatronix.await(l -> l.startsWith("PumatronixCamera listening"), 20000));
        assertNotNull(client.await(l -> l.startsWith("ClientSystem listening"), 20000));
    }

    @AfterAll
    static void stop() {
        pumatronix.close();
        harpia.close();
        client.close();
    }

    private static String camera(String apelido, String tipo, String uuid) {
        return "{\"apelido\":\"" + apelido + "\",\"tipo\":\"" + tipo + "\",\"uuid\":\"" + uuid + "\"}";
    }

    @Test
    void uploadsEachCameraPictureInBatches() throws Exception {
        String first = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.1\"}").json().get("uuid").asText();
        String second = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"localhost\"}").json().get("uuid").asText();
        String third = call("POST", base + "/harpia", "{\"host\":\"tcp://127.0.0.1\",\"port\":\"1883\",\"topic\":\"harpia/snap\"}")
                .json().get("uuid").asText();
        // Uploads go to the endpoint plus folder_name, here /upload/f.
        String body = "{\"web_server\":{\"endpoint\":\"http://127.0.0.1:" + clientPort + "/upload\",\"username\":\"u\",\"password\":\"p\"},"
                + "\"concentrador\":{\"cameras\":[" + camera("cam1", "PUMATRONIX_CR", first) + ","
                + camera("ghost", "PUMATRONIX_CR", UUID.randomUUID().toString()) + "," + camera("cam2", "PUMATRONIX_CR", second) + ","
                + camera("cam3", "HARPIA", third) + "]},\"folder_name\":\"f\",\"sufix\":\"s\"}";

        // The call answers 204 at once and the uploads follow, so the test polls for them below.
        assertEquals(204, call("POST", base + "/snapshot", body).status);

        // The client process logs the Authorization header as auth=, here Basic with the Base64 of
        // "u:p".
        String auth = "auth=Basic " + Base64.getEncoder().encodeToString("u:p".getBytes("UTF-8"));
        long deadline = System.currentTimeMillis() + 20000;
        // Polls up to 20 s for two batch posts, then sleeps 500 ms so that an unexpected third
        // post would still be counted.
        while (client.lines(l -> l.startsWith("POST /upload/f ")).size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        Thread.sleep(500);
        List<String> names = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (String line : client.lines(l -> l.startsWith("POST /upload/f "))) {
            assertTrue(line.contains(auth), line);
            // Skips " body=", 6 characters, to reach the JSON array of images.
            JsonNode images = ServiceRunner.JSON.readTree(line.substring(line.indexOf(" body=") + 6));
            sizes.add(images.size());
            for (JsonNode image : images) {
                names.add(image.get("file_name").asText());
                // The prefix is the Base64 form of a JPEG's opening bytes.
                assertTrue(image.get("image_base64").asText().startsWith("/9j/"), "a JPEG");
            }
        }
        // Three pictures with batch size 2 give batches of 2 and 1; the unregistered camera adds
        // none.
        assertEquals(Arrays.asList(2, 1), sizes);
        // Names are folder_name, sufix and apelido joined by underscores, in request order with
        // the unregistered camera skipped.
        assertEquals(Arrays.asList("f_s_cam1.jpg", "f_s_cam2.jpg", "f_s_cam3.jpg"), names);
    }

    @Test
    void answers400WithoutFolderWebServerOrConcentrador() {
        String webServer = "\"web_server\":{\"endpoint\":\"http://127.0.0.1:" + clientPort + "/upload\"}";
        String concentrador = "\"concentrador\":{\"cameras\":[]}";
        String folder = "\"folder_name\":\"f\"";
        // The three bodies leave out folder_name, web_server and concentrador in turn.
        assertEquals(400, call("POST", base + "/snapshot", "{" + webServer + "," + concentrador + "}").status);
        assertEquals(400, call("POST", base + "/snapshot", "{" + concentrador + "," + folder + "}").status);
        assertEquals(400, call("POST", base + "/snapshot", "{" + webServer + "," + folder + "}").status);
    }
}
