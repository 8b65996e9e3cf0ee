/*
 * Exposes REST endpoints for Harpia registrations of the TCP kind, backed by HarpiaTcpService.
 * Each handler logs the path, makes one service call inside a try block, and turns the outcome
 * into a ResponseEntity. A stored record or list answers 200 and a saved record answers 201.
 * LprRegistrationNotFoundException answers 404, a null or empty snapshot answers 204, and anything
 * else is logged and answers 500. The service already returns the snapshot as a Base64 string, and
 * this class only wraps it for the response.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.registration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotBase64;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaTcpService;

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
@RequestMapping("${config.rest.base_path}/harpia_tcp")
public class HarpiaControllerTcp {
    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaControllerTcp.class);
    /**
     * Appears only in log messages. It does not include the config.rest.base_path prefix that the
     * class-level mapping adds to every route.
     */
    private static final String BASE_PATH = "/harpia_tcp";

    @Autowired
    private HarpiaTcpService harpiaTcpService;

    @RequestMapping(value = "/{uuid}", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<LprRegistryHarpiaTcp> getByUuid(@PathVariable(value = "uuid", required = true) UUID uuid) {
        // With required = true, Spring refuses a request that lacks the segment, and it converts
        // the text to a UUID before this method is entered.
        LOGGER.debug("{}/{} [GET]", BASE_PATH, uuid);
        try {
            return new ResponseEntity<>(harpiaTcpService.findByUuid(uuid), HttpStatus.OK);
        } catch (LprRegistrationNotFoundException e) {
            // This catch sits before the general one so that a missing registration answers 404
            // instead of being logged as a server error.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            // The error level gets only the exception class and message. The stack trace is logged
            // at debug level and shows up only when that level is enabled.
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
            // The image arrives as Base64 text, so no conversion happens here. A not-found
            // exception from this call is handled below in the same way as for the record lookup.
            String snapshot = harpiaTcpService.getSnapshotBase64(uuid);
            // A null string and an empty string both mean no image is available, and both answer
            // 204 without a body.
            if (snapshot == null || snapshot.isEmpty()) {
                return new ResponseEntity<>(HttpStatus.NO_CONTENT);
            } else {
                // Built with the single-argument SnapshotBase64 constructor, so no camera is set
                // on this response, unlike the MQTT Harpia endpoint.
                return new ResponseEntity(new SnapshotBase64(snapshot), HttpStatus.OK);
            }
        } catch (LprRegistrationNotFoundException e) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<List<LprRegistryHarpiaTcp>> getAll() {
        LOGGER.debug("{} [GET]", BASE_PATH);
        try {
            // The service's list is passed through unchanged. An empty list still answers 200.
            return new ResponseEntity(harpiaTcpService.show(), HttpStatus.OK);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public @ResponseBody ResponseEntity<LprRegistryHarpiaTcp> create(@RequestBody @Valid LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        // Validation from @Valid runs before this point, so an invalid body never reaches save,
        // and the 500 branch covers only failures inside the service.
        LOGGER.debug("{} [POST]: {}", BASE_PATH, lprRegistryHarpiaTcp);
        try {
            // Returns the object handed back by save, not the request body. The 201 set in the
            // ResponseEntity decides the status.
            return new ResponseEntity<>(harpiaTcpService.save(lprRegistryHarpiaTcp), HttpStatus.CREATED);
        } catch (Exception e) {
            LOGGER.error("{}: {}", e.getClass(), e.getMessage());
            LOGGER.debug("Stacktrace", e);
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
