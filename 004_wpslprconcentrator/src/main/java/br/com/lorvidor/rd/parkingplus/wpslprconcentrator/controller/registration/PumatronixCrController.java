/*
 * Exposes REST endpoints to look up, list, create and fetch snapshots for Pumatronix CR
 * registrations, each passed to PumatronixCRService. Every handler logs the request path, calls
 * the service in a try block, and maps the outcome. Records answer 200 and a created record
 * answers 201. A missing registration answers 404, an absent or empty snapshot answers 204, and
 * any other exception answers 500 after logging. The status placed in each ResponseEntity is what
 * the client gets, so the method-level @ResponseStatus matches only the success case.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.registration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotBase64;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.PumatronixCRService;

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
@RequestMapping("${config.rest.base_path}/pumatronix_cr")
public class PumatronixCrController {
    private static final Logger LOGGER = LoggerFactory.getLogger(PumatronixCrController.class);
    /**
     * Used only as a log prefix. The routes themselves come from config.rest.base_path plus
     * /pumatronix_cr in the class mapping, so a base path of /api gives /api/pumatronix_cr while
     * the logs show /pumatronix_cr.
     */
    private static final String BASE_PATH = "/pumatronix_cr";

    @Autowired
    private PumatronixCRService pumatronixCRService;

    @RequestMapping(value = "/{uuid}", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<LprRegistryPumatronixCR> getByUuid(@PathVariable(value = "uuid", required = true) UUID uuid) {
        // Logged before the try block, so every request is recorded at debug level whether or not
        // the lookup succeeds.
        LOGGER.debug("{}/{} [GET]", BASE_PATH, uuid);
        try {
            return new ResponseEntity<>(pumatronixCRService.findByUuid(uuid), HttpStatus.OK);
        } catch (LprRegistrationNotFoundException e) {
            // This catch must stay ahead of catch (Exception e), since Java does not accept a
            // catch for a subclass after its superclass. This case is not logged.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            // Only the message goes to the error log and the stack trace goes to debug, so
            // diagnosing a 500 from this class needs debug logging enabled for it.
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(value = "/{uuid}/snapshot", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody
    ResponseEntity<SnapshotBase64> getSnapShot(@PathVariable(value = "uuid", required = true) UUID uuid) {
        LOGGER.debug("{}/{}/snapshot [GET]", BASE_PATH, uuid);
        try {
            // The service hands back the snapshot already encoded as Base64 text, so this method
            // does no encoding.
            String snapshot = pumatronixCRService.getSnapshotBase64(uuid);
            // Null and the empty string are treated alike and give 204, so a client must expect an
            // empty body with a success status.
            if (snapshot == null || snapshot.isEmpty()) {
                return new ResponseEntity<>(HttpStatus.NO_CONTENT);
            } else {
                // Only the image text is set. No camera information is passed, unlike the MQTT
                // Harpia controller.
                SnapshotBase64 snapshotBase64 = new SnapshotBase64(snapshot);
                return new ResponseEntity<>(snapshotBase64, HttpStatus.OK);
            }
        } catch (LprRegistrationNotFoundException e) {
            // A uuid with no registration answers 404 here too, which is separate from the 204 for
            // a registration that has no image.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<List<LprRegistryPumatronixCR>> getAll() {
        // The path is written out literally here and produces the same text that BASE_PATH would
        // give.
        LOGGER.debug("/pumatronix_cr [GET]");
        try {
            // Any list the service returns, including an empty one, answers 200 unchanged.
            return new ResponseEntity(pumatronixCRService.show(), HttpStatus.OK);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public @ResponseBody ResponseEntity<LprRegistryPumatronixCR> create(@RequestBody @Valid LprRegistryPumatronixCR lprRegistryPumatronixCR) {
        // Reached only after @Valid has accepted the body. A validation failure is answered by
        // Spring before this method runs, not by the catch below.
        LOGGER.debug("{} [POST]: {}", BASE_PATH, lprRegistryPumatronixCR);
        try {
            // The saved object returned by the service, not the request body, is sent back with
            // 201.
            return new ResponseEntity<>(pumatronixCRService.save(lprRegistryPumatronixCR), HttpStatus.CREATED);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
