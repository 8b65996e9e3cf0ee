/*
 * Runs REST subscription calls against one service instance started with local persistence on. One
 * setup registers two Pumatronix cameras whose uuids every test reuses. The tests then subscribe,
 * list, get, delete and unsubscribe, and read localSubscriptions.json after each change to see it
 * kept in step. They also check that an unknown camera gives 404 and a missing end point gives
 * 400.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.Response;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * REST subscriptions through the service as main starts it, with config.persist_local.subscriptions
 * on: subscribe, list and get, delete and unsubscribe, the file written on each change, 404 and 400.
 */
class SubscriptionTest {

    private static String base;
    private static Path file;
    private static String camera1;
    private static String camera2;

    /**
     * Runs once for the whole class, so all tests share one service, one file and two cameras;
     * each test uses its own end point or camera so its subscriptions stay apart from the others.
     */
    @BeforeAll
    static void start() throws Exception {
        Path persist = Files.createTempDirectory("wpslpr-subs");
        file = persist.resolve("localSubscriptions.json");
        Map<String, String> overrides = new HashMap<>();
        overrides.put("config.persist_local.subscriptions", "true");
        overrides.put("config.persist_local.path", persist.toString());
        base = ServiceRunner.start(overrides);
        camera1 = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.1:1\"}").json().get("uuid").asText();
        camera2 = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.1:2\"}").json().get("uuid").asText();
    }

    /**
     * A null end point leaves the response_end_point field out entirely; the 400 case below
     * depends on that.
     */
    private static String body(String lprUuid, String endPoint) {
        return "{\"lpr_uuid\":\"" + lprUuid + "\"," + (endPoint == null ? "" : "\"response_end_point\":\"" + endPoint + "\",")
                + "\"return_image\":true,\"attemptions_before_die\":3}";
    }

    /**
     * Fails right away unless the service answers 201, and returns the uuid the service assigned.
     */
    private static String subscribe(String lprUuid, String endPoint) throws Exception {
        Response response = call("POST", base + "/subscription", body(lprUuid, endPoint));
        assertEquals(201, response.status, response.toString());
        return response.json().get("uuid").asText();
    }

    /**
     * Reads the whole file again on every call, so each assertion sees the latest write.
     */
    private static String persisted() throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void subscribesOnceAndWritesTheFile() throws Exception {
        String first = subscribe(camera1, "http://127.0.0.1:8081/readings");
        String second = subscribe(camera2, "http://127.0.0.1:8081/readings");
        // A repeat subscribe with the same camera and end point must answer 201 with the first
        // uuid, so no duplicate is created.
        assertEquals(first, subscribe(camera1, "http://127.0.0.1:8081/readings"));
        assertTrue(persisted().contains(first) && persisted().contains(second), persisted());
    }

    @Test
    void listsAndGetsOne() throws Exception {
        String uuid = subscribe(camera2, "http://127.0.0.1:8081/list");
        assertTrue(call("GET", base + "/subscription", null).body.contains(uuid));
        Response one = call("GET", base + "/subscription/" + uuid, null);
        assertEquals(200, one.status);
        assertEquals(camera2, one.json().get("lpr_uuid").asText());
        assertEquals("http://127.0.0.1:8081/list", one.json().get("response_end_point").asText());
    }

    @Test
    void deletesAndUnsubscribes() throws Exception {
        // Each entry pairs an HTTP method and path split at the space, e.g. "DELETE
        // /subscription/" gives parts[0] DELETE and parts[1] /subscription/; both removal routes
        // get the same checks.
        for (String path : new String[] { "DELETE /subscription/", "POST /unsubscription/" }) {
            String[] parts = path.split(" ");
            // Using the method name in the end point keeps this subscription distinct from the one
            // subscribesOnceAndWritesTheFile makes for camera1.
            String uuid = subscribe(camera1, "http://127.0.0.1:8081/" + parts[0]);
            Response deleted = call(parts[0], base + parts[1] + uuid, null);
            assertEquals(200, deleted.status, path);
            assertEquals(uuid, deleted.json().get("uuid").asText());
            // Removing the same uuid a second time must answer 404, so the first removal really
            // took it out.
            assertEquals(404, call(parts[0], base + parts[1] + uuid, null).status, path);
            assertEquals(404, call("GET", base + "/subscription/" + uuid, null).status, path);
            assertFalse(call("GET", base + "/subscription", null).body.contains(uuid), path);
            assertFalse(persisted().contains(uuid), path);
        }
    }

    @Test
    void rejectsAnUnregisteredCameraAndAMissingEndPoint() throws Exception {
        // A random uuid matches no registered camera, so the subscription is refused with 404
        // before any end point check.
        assertEquals(404, call("POST", base + "/subscription", body(UUID.randomUUID().toString(), "http://127.0.0.1:8081/r")).status);
        assertEquals(400, call("POST", base + "/subscription", body(camera1, null)).status);
    }
}
