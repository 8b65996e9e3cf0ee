/*
 * Starts the service with the sample config unchanged and exercises its REST routes with no camera
 * or client processes: the root status and probe routes, then registration, listing and lookup for
 * pumatronix_cr, harpia and harpia_tcp, and the batch camera status route. Each row of the type
 * table holds the route, two valid bodies that must get distinct uuids, and a third body the
 * service must reject with 400.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.Response;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service as main starts it: liveness, camera registration of the three types, camera status.
 */
class RegistrationTest {

    private static String base;

    @BeforeAll
    static void start() throws Exception {
        base = ServiceRunner.start(Collections.emptyMap());
    }

    @Test
    void answersLivenessAndProbe() throws Exception {
        Response status = call("GET", base.replaceAll("/[^/]*$", "") + "/services/status", null);
        assertEquals(200, status.status);
        assertTrue(status.json().get("status").asBoolean());
        Response probe = call("GET", base.replaceAll("/[^/]*$", "") + "/services/tests/pumatronix/teste", null);
        assertEquals(200, probe.status);
        assertTrue(probe.body.contains("OK"));
    }

    @Test
    void registersListsAndFindsEachCameraType() throws Exception {
        String[][] types = {
                { "pumatronix_cr", "{\"ip_cam\":\"127.0.0.11\"}", "{\"ip_cam\":\"127.0.0.12\"}", "{}" },
                { "harpia", "{\"host\":\"tcp://127.0.0.1:1\",\"port\":\"1883\",\"topic\":\"t/1\"}",
                        "{\"host\":\"tcp://127.0.0.1:1\",\"port\":\"1883\",\"topic\":\"t/2\",\"credentials\":{\"username\":\"u\",\"password\":\"p\"}}",
                        "{\"port\":\"1883\",\"topic\":\"t/3\"}" },
                { "harpia_tcp", "{\"ip_cam\":\"127.0.0.1\",\"port\":\"10001\",\"timeout_keep_alive\":5000}",
                        "{\"ip_cam\":\"127.0.0.1\",\"port\":\"10002\",\"timeout_keep_alive\":5000}",
                        "{\"ip_cam\":\"127.0.0.1\",\"port\":\"1\",\"timeout_keep_alive\":5000}" } };
        for (String[] type : types) {
            String url = base + "/" + type[0];
            Response first = call("POST", url, type[1]);
            Response second = call("POST", url, type[2]);
            assertEquals(201, first.status, type[0] + " " + first);
            assertEquals(201, second.status, type[0] + " " + second);
            String uuid = first.json().get("uuid").asText();
            // Two registrations of the same type must each get their own uuid.
            assertNotEquals(uuid, second.json().get("uuid").asText());

            // The list is checked as raw text containing both uuids, whatever its JSON shape.
            String list = call("GET", url, null).body;
            assertTrue(list.contains(uuid) && list.contains(second.json().get("uuid").asText()), list);
            Response one = call("GET", url + "/" + uuid, null);
            assertEquals(200, one.status);
            assertEquals(uuid, one.json().get("uuid").asText());
            // A random uuid gives 404 on every type's lookup route.
            assertEquals(404, call("GET", url + "/" + UUID.randomUUID(), null).status, type[0]);
            // The third body in each row must be refused.
            assertEquals(400, call("POST", url, type[3]).status, type[0]);
        }
    }

    @Test
    void reportsOneStatusPerCamera() throws Exception {
        // Only the first camera is registered; the second entry uses a random uuid.
        String uuid = call("POST", base + "/pumatronix_cr", "{\"ip_cam\":\"127.0.0.21\"}").json().get("uuid").asText();
        String body = "{\"cameras\":[{\"apelido\":\"in\",\"tipo\":\"PUMATRONIX_CR\",\"uuid\":\"" + uuid + "\"},"
                + "{\"apelido\":\"out\",\"tipo\":\"HARPIA\",\"uuid\":\"" + UUID.randomUUID() + "\"}]}";
        // The request as a whole succeeds with 200 even though one camera is unknown.
        Response response = call("POST", base + "/status", body);
        assertEquals(200, response.status);
        JsonNode results = response.json().get("results");
        assertEquals(2, results.size());
        // Results come back in the order the cameras were listed, keyed by apelido.
        assertEquals("in", results.get(0).get("apelido").asText());
        assertTrue(results.get(0).get("success").asBoolean());
        assertFalse(results.get(1).get("success").asBoolean());
    }
}
