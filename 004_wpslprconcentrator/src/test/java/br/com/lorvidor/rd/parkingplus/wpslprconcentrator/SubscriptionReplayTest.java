/*
 * Checks that subscriptions and cameras saved by an earlier run come back when the service starts.
 * The test builds one Pumatronix and one Harpia TCP camera, each pointing at a local server
 * socket, and gives each a subscription tied to its camera's uuid. It writes them through
 * LocalPersistenceSubscriptionService and starts the service on that folder. It then asserts that
 * the REST lists show both subscriptions and both cameras, and that each driver opens a connection
 * to its socket.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import static br.com.lorvidor.rd.parkingplus.wpslprconcentrator.ServiceRunner.call;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryAll;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LocalPersistenceSubscriptionService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Replay at start: a localSubscriptions.json written by the service's own writer (as an earlier run
 * leaves it) with a Pumatronix and a Harpia TCP camera; the service registers both cameras again,
 * starts their drivers (each connects to a socket opened here) and lists the subscriptions again.
 */
class SubscriptionReplayTest {

    /**
     * Gives every subscription a fresh uuid and links it to the camera twice: by lprUuid and by
     * the full registry object that the writer stores with it.
     */
    private static RestSubscription subscription(LprRegistryAll all, UUID lprUuid, String endPoint) {
        RestSubscription subscription = new RestSubscription();
        subscription.setUuid(UUID.randomUUID());
        subscription.setLprUuid(lprUuid);
        subscription.setResponseEndPoint(endPoint);
        subscription.setReturnImage(true);
        subscription.setAttemptionsBeforeDie(3);
        subscription.setLprRegistryAll(all);
        return subscription;
    }

    @Test
    void replaysCamerasAndSubscriptionsOfTheLastRun() throws Exception {
        Path persist = Files.createTempDirectory("wpslpr-replay");
        // Port 0 asks the system for any free port, so both fake cameras get distinct ports
        // without clashing with other tests; try-with-resources closes them even when an assertion
        // fails.
        try (ServerSocket pumatronix = new ServerSocket(0); ServerSocket harpiaTcp = new ServerSocket(0)) {
            LprRegistryAll pumatronixAll = new LprRegistryAll();
            pumatronixAll.setLprRegistryPumatronixCR(new LprRegistryPumatronixCR());
            // The Pumatronix registry carries its port inside ip_cam as host:port, while the
            // Harpia TCP registry below keeps host and port in separate fields.
            pumatronixAll.getLprRegistryPumatronixCR().setIpCam("127.0.0.1:" + pumatronix.getLocalPort());
            pumatronixAll.getLprRegistryPumatronixCR().setUuid(UUID.randomUUID());
            LprRegistryAll tcpAll = new LprRegistryAll();
            tcpAll.setLprRegistryHarpiaTcp(new LprRegistryHarpiaTcp());
            tcpAll.getLprRegistryHarpiaTcp().setIpCam("127.0.0.1");
            tcpAll.getLprRegistryHarpiaTcp().setPort(String.valueOf(harpiaTcp.getLocalPort()));
            tcpAll.getLprRegistryHarpiaTcp().setTimeoutKeepAlive(5000);
            tcpAll.getLprRegistryHarpiaTcp().setUuid(UUID.randomUUID());
            // The lprUuid is taken from the camera's own registry uuid, so the replayed
            // subscription points at a camera that the same replay registers.
            RestSubscription first = subscription(pumatronixAll, pumatronixAll.getLprRegistryPumatronixCR().getUuid(), "http://127.0.0.1:8081/a");
            RestSubscription second = subscription(tcpAll, tcpAll.getLprRegistryHarpiaTcp().getUuid(), "http://127.0.0.1:8081/b");

            ApplicationProperties properties = new ApplicationProperties();
            properties.setPersistLocalSubscriptions(true);
            // a localSubscriptions.json that cannot be opened (here a folder) leaves nothing to replay
            properties.setPersistLocalPath(Files.createDirectories(persist.resolve("unreadable/localSubscriptions.json")).getParent().toString());
            // The services built below take no arguments, so the persistence settings reach them
            // only through this shared singleton, which is filled before either is constructed.
            ApplicationPropertiesSingleton.getInstance().setApplicationProperties(properties);
            assertDoesNotThrow(() -> new LocalPersistenceSubscriptionService().onApplicationEvent(null));
            // The same properties object is changed in place to point at the readable folder
            // before the writer runs, so the file lands where the service will later look.
            properties.setPersistLocalPath(persist.toString());
            new LocalPersistenceSubscriptionService().persistLocalSubscriptions(Arrays.asList(first, second));

            Map<String, String> overrides = new HashMap<>();
            overrides.put("config.persist_local.subscriptions", "true");
            overrides.put("config.persist_local.path", persist.toString());
            // The overrides switch persistence on for the started service and aim it at the folder
            // just written, which is what makes it replay this file.
            String base = ServiceRunner.start(overrides);

            String list = call("GET", base + "/subscription", null).body;
            assertTrue(list.contains(first.getUuid().toString()) && list.contains(second.getUuid().toString()), list);
            assertEquals(200, call("GET", base + "/subscription/" + second.getUuid(), null).status);
            assertTrue(call("GET", base + "/pumatronix_cr", null).body.contains(first.getLprUuid().toString()));
            assertTrue(call("GET", base + "/harpia_tcp", null).body.contains(second.getLprUuid().toString()));
            pumatronix.setSoTimeout(10000);
            harpiaTcp.setSoTimeout(10000);
            // accept blocks until the driver connects; if none arrives within the 10 s timeout set
            // above, it throws and fails the test.
            pumatronix.accept();
            harpiaTcp.accept();
        }
    }
}
