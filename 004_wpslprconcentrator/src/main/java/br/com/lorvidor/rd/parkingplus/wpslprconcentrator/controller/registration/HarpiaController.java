/*
 * Exposes REST endpoints for Harpia registrations of the MQTT kind and passes each operation to
 * HarpiaService. Each handler logs the request path, calls one service method inside a try block,
 * and wraps the result in a ResponseEntity whose status is what the client receives. A missing
 * registration on lookup by uuid answers 404, and a snapshot with no image answers 204. Any other
 * failure is logged and answered with 500 and no body. The injected service is the only state
 * shared between requests.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.registration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotBase64;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotData;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaService;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${config.rest.base_path}/harpia")
public class HarpiaController {
    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaController.class);
    /**
     * Used only to build log text. The real route also carries the configured prefix, so with
     * config.rest.base_path set to /api a lookup hits /api/harpia/{uuid} but is logged as
     * /harpia/{uuid} [GET].
     */
    private static final String BASE_PATH = "/harpia";

    @Autowired
    private HarpiaService harpiaService;

    @RequestMapping(value = "/{uuid}", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<LprRegistryHarpiaMqtt> getByUuid(@PathVariable("uuid") UUID uuid) {
        // Spring converts the uuid from the path text before this method runs, so a malformed id
        // is rejected there and never reaches the try block.
        LOGGER.debug("{}/{} [GET]", BASE_PATH, uuid);
        try {
            return new ResponseEntity<>(harpiaService.findByUuid(uuid), HttpStatus.OK);
        } catch (LprRegistrationNotFoundException e) {
            // This catch must come before the general Exception handler, because Java rejects a
            // subclass catch placed after its superclass. It maps to 404 without logging anything.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            // Only the class and message go to the error log. The full stack trace is written at
            // debug level, so it appears only when debug logging is enabled for this class.
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(value = "/{uuid}/snapshot", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<SnapshotBase64> getSnapShot(@PathVariable(value = "uuid", required = true) UUID uuid) {
        LOGGER.debug("{}/{}/snapshot [GET]", BASE_PATH, uuid);
        try {
            // Here the service returns a SnapshotData holding both the image text and the camera.
            // There is no separate not-found branch, so any exception from this lookup ends in
            // 500.
            SnapshotData snapshot = harpiaService.getSnapshotData(uuid);
            // A null result and an empty image string both mean there is nothing to show, and both
            // answer 204 with no body.
            if (snapshot == null || snapshot.getSnapshot().isEmpty()) {
                return new ResponseEntity<>(HttpStatus.NO_CONTENT);
            } else {
                // The camera from SnapshotData is copied into the response alongside the image
                // text, using the two-argument SnapshotBase64 constructor.
                return new ResponseEntity(new SnapshotBase64(snapshot.getSnapshot(), snapshot.getCam()), HttpStatus.OK);
            }
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<List<LprRegistryHarpiaMqtt>> getAll() {
        LOGGER.debug("{} [GET]", BASE_PATH);
        try {
            // Returns the service's list unchanged, with no paging or filtering at this layer. An
            // empty list still answers 200.
            return new ResponseEntity(harpiaService.show(), HttpStatus.OK);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public @ResponseBody ResponseEntity<LprRegistryHarpiaMqtt> create(@RequestBody @Valid LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        // The body has already passed bean validation through @Valid. An invalid payload is
        // refused by Spring before this log line, so the 500 branch covers only failures inside
        // save.
        LOGGER.debug("{} [POST]: {}", BASE_PATH, lprRegistryHarpiaMqtt);
        try {
            // The response carries the object returned by save, not the request body, so the
            // client sees the service's version of the record.
            return new ResponseEntity<>(harpiaService.save(lprRegistryHarpiaMqtt), HttpStatus.CREATED);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
