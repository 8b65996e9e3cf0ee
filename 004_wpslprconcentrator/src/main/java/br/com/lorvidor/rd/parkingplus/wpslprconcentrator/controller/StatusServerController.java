/*
 * Liveness endpoint: GET services/status returns a StatusServer built with true and status 200,
 * without checking any camera or repository. Its path is fixed, not under config.rest.base_path,
 * so it answers whatever that setting holds.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.StatusServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("services")
public class StatusServerController {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatusServerController.class);

    @RequestMapping(method = RequestMethod.GET, path = "/status")
    public @ResponseBody @ResponseStatus(HttpStatus.OK) StatusServer getStatus() {
        LOGGER.debug("/status [GET]");
        return new StatusServer(true);
    }
}
