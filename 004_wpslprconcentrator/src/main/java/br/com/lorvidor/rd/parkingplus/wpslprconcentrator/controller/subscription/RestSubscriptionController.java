/*
 * Exposes a REST resource at the configured base path plus /subscription for creating, listing,
 * fetching and deleting RestSubscription records. Each handler logs the request at debug level,
 * calls the injected RestSubscriptionService, and maps the outcome to an HTTP status itself. The
 * service result becomes the body; the not-found exceptions become 404 and any other exception
 * becomes 500, both with an empty body. The status set on the returned ResponseEntity is the one
 * the client receives.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller.subscription;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.SubscriptionNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.RestSubscriptionService;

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
@RequestMapping("${config.rest.base_path}/subscription")
public class RestSubscriptionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestSubscriptionController.class);

    @Autowired
    private RestSubscriptionService restSubscriptionService;

    /**
     * Stores a new subscription. Bean validation of the body runs before this method, so an
     * invalid body never reaches the service. A save that throws LprRegistrationNotFoundException
     * answers 404.
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public ResponseEntity<RestSubscription> subscriptionRest(@RequestBody @Valid RestSubscription restSubscription)
    {
        LOGGER.debug(String.format("/subscription [POST]: %s", restSubscription));
        // The not-found catch must stay ahead of the Exception catch, because Java rejects a
        // subclass catch placed after its superclass.
        try{
            return new ResponseEntity<> (restSubscriptionService.save(restSubscription), HttpStatus.CREATED);
        }catch (LprRegistrationNotFoundException ex){
            return new ResponseEntity<> (HttpStatus.NOT_FOUND);
        }catch (Exception e){
            // The exception is neither logged nor returned here, so the 500 response has an empty
            // body.
            return new ResponseEntity<> (HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Returns the service's show() list with 200. Only Exception is caught here, so any failure,
     * including a not-found one, becomes 500.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseEntity<List<RestSubscription>> showRestSubscriptions()
    {
        LOGGER.debug("/subscription [GET]");
        try{
            return new ResponseEntity<> (restSubscriptionService.show(), HttpStatus.OK);
        }catch (Exception e){
            return new ResponseEntity<> (HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * A malformed path value fails UUID conversion before this body runs. An unknown uuid
     * (SubscriptionNotFoundException from the service) maps to 404 here.
     */
    @RequestMapping(value = "/{uuid}", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseEntity<RestSubscription> showRestSubscription(@PathVariable(value = "uuid", required = true) UUID uuid)
    {
        LOGGER.debug(String.format("/subscription/%s [GET]", uuid));
        try{
            return new ResponseEntity<> (restSubscriptionService.findByUuid(uuid), HttpStatus.OK);
        }catch (LprRegistrationNotFoundException | SubscriptionNotFoundException ex){
            return new ResponseEntity<> (HttpStatus.NOT_FOUND);            
        }catch (Exception e){
            return new ResponseEntity<> (HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns the value from the service's delete as the 200 body. RestUnsubscriptionController's
     * POST route also calls this method, so any change to its status mapping applies to both
     * routes.
     */
    @RequestMapping(value = "/{uuid}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseEntity<RestSubscription> deleteRestSubscription(@PathVariable(value = "uuid", required = true) UUID uuid)
    {
        LOGGER.debug(String.format("/subscription/%s [DELETE]", uuid));
        try{
            return new ResponseEntity<> (restSubscriptionService.delete(uuid), HttpStatus.OK);
        }catch (LprRegistrationNotFoundException | SubscriptionNotFoundException ex){
            return new ResponseEntity<> (HttpStatus.NOT_FOUND);            
        }catch (Exception e){
            return new ResponseEntity<> (HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }        

}
