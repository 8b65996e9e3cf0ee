/*
 * Offers a second way to delete a subscription: a POST to the configured base path plus
 * /unsubscription/{uuid}, which forwards straight to RestSubscriptionController's DELETE handler.
 * The response is exactly that handler's: 200 with the service's result, 404 when the subscription
 * or LPR registration is reported missing, and 500 otherwise.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.unsubscription;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.subscription.RestSubscriptionController;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.RestSubscriptionService;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${config.rest.base_path}/unsubscription")
public class RestUnsubscriptionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestUnsubscriptionController.class);

    @Autowired
    private RestSubscriptionService restSubscriptionService;
    /**
     * Calling the injected controller runs its handler as a plain method call, so its debug log
     * and status mapping apply on top of the info log below.
     */
    @Autowired
    private RestSubscriptionController restSubscriptionController;
   
    @RequestMapping(value = "/{uuid}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseEntity<RestSubscription> deleteRestSubscription(@PathVariable(value = "uuid", required = true) UUID uuid)
    {
        LOGGER.info(String.format("/unsubscription/%s [POST]", uuid));
        return restSubscriptionController.deleteRestSubscription(uuid);
    }        

}
