package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.log_viewer;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LogViewerService;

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

/**
 * REST endpoints for subscribing to and cancelling the following of an LPR's log. The prefix comes
 * from the config.rest.base_path property.
 */
@RestController
@RequestMapping("${config.rest.base_path}/log_viewer")
public class LogViewerController {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogViewerController.class);

    @Autowired
    private LogViewerService logViewerService;

    /**
     * Realiza a inscrição para um LPR ser acompanhado
     *
     * @param logViewerSubscription objeto contendo informações da inscrição do usuário
     * @return objeto contendo informações da inscrição e retorno de sucesso/falha
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public @ResponseBody ResponseEntity<LogViewerSubscription> subscriptionRest(@RequestBody @Valid LogViewerSubscription logViewerSubscription) {
        LOGGER.debug(String.format("/log_viewer [POST]: %s", logViewerSubscription));
        try {
            // The status on the returned ResponseEntity is the one sent, so the catch branch
            // really answers 500 despite @ResponseStatus(CREATED).
            return new ResponseEntity<>(this.logViewerService.save(logViewerSubscription), HttpStatus.CREATED);
        } catch (Exception e) {
            // Any failure, including ones raised by the service, yields 500 with an empty body.
            // The exception is not logged here.
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Cancela a inscrição de acompanhamento de um LPR
     *
     * @param uuid Identificador ÚNICO do LPR que será cancelado o acompanhamento
     * @return objeto contendo informações da inscrição e retorno de sucesso/falha
     */
    @RequestMapping(value = "/unsubscribe/{uuid}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public @ResponseBody ResponseEntity<LogViewerSubscription> deleteLprLogSubscription(@PathVariable(value = "uuid", required = true) UUID uuid) {
        LOGGER.debug(String.format("/log_viewer/unsubscribe/%s [DELETE]", uuid));
        try {
            // Whatever delete returns becomes the 200 body. A null result gives 200 with no body.
            return new ResponseEntity(logViewerService.delete(uuid), HttpStatus.OK);
        } catch (Exception e) {
            return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}
