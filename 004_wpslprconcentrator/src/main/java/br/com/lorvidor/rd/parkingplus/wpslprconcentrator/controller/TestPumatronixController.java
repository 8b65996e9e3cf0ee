/*
 * Exposes GET services/tests/pumatronix/teste, which runs PumatronixCRService.TestPumatronix and
 * returns its result wrapped in a Tests object with status 200.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Tests;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.PumatronixCRService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("services/tests/pumatronix")
public class TestPumatronixController {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestPumatronixController.class);

    @Autowired
    private PumatronixCRService pumatronixCRService;

    /**
     * The service call runs on the request thread, so the reply waits for it to finish. Any
     * exception it throws is not caught here and goes to Spring's error handling.
     */
    @RequestMapping(method = RequestMethod.GET, path = "/teste")
    public @ResponseBody @ResponseStatus(HttpStatus.OK) Tests getStatus() {
        LOGGER.debug("services/tests/pumatronix/teste [GET]");
        return new Tests(pumatronixCRService.TestPumatronix());
    }
}
