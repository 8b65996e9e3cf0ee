/*
 * Manages REST subscriptions to plate readings from registered LPR devices. Save links a new
 * subscription to its registry entry, stores it in the repository and attaches an observer to the
 * shared publishing subject. Delete detaches the observer and removes the subscription. After each
 * successful change, the repository's whole internal list is written through the local persistence
 * service, so the stored copy follows the repository.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.SubscriptionNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryAll;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer.RestLprPublishingReadingObserver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprPublishingReadingSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.RestSubscriptionRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LocalPersistenceSubscriptionService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LprRegistrationService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.RestSubscriptionService;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestSubscriptionServiceImpl implements RestSubscriptionService {
    protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

    @Autowired
    private RestSubscriptionRepository restSubscriptionRepository;

    @Autowired
    private LprRegistrationService lprRegistrationService;

    /**
     * Created directly rather than injected, so it is not a Spring bean; each call hands it the
     * repository's full internal list.
     */
    private final LocalPersistenceSubscriptionService localPersistenceService = new LocalPersistenceSubscriptionService();

    @Override
    public RestSubscription save(RestSubscription restSubscription) {
        // A similar subscription already stored is returned as is, so repeating the same request
        // creates no duplicate and attaches no second observer.
        RestSubscription _restSubscription = restSubscriptionRepository.findSimilar(restSubscription);
        if (_restSubscription == null) {
            // Only a new subscription needs its LPR registry; an unknown UUID aborts the save with
            // LprRegistrationNotFoundException before anything is stored.
            LprRegistry lprRegistry = lprRegistrationService.findByUuid(restSubscription.getLprUuid());
            if (lprRegistry == null) {
                throw new LprRegistrationNotFoundException("Lpr under Registration (" + restSubscription.getLprUuid() + ") was not found");
            } else if (lprRegistry instanceof LprRegistryPumatronixCR) {
                LprRegistryAll lprRegistryAll = new LprRegistryAll();
                lprRegistryAll.setLprRegistryPumatronixCR((LprRegistryPumatronixCR) lprRegistry);
                restSubscription.setLprRegistryAll(lprRegistryAll);
            } else if (lprRegistry instanceof LprRegistryHarpiaMqtt) {
                LprRegistryAll lprRegistryAll = new LprRegistryAll();
                lprRegistryAll.setLprRegistryHarpia((LprRegistryHarpiaMqtt) lprRegistry);
                restSubscription.setLprRegistryAll(lprRegistryAll);
            } else if (lprRegistry instanceof LprRegistryHarpiaTcp) {
                LprRegistryAll lprRegistryAll = new LprRegistryAll();
                lprRegistryAll.setLprRegistryHarpiaTcp((LprRegistryHarpiaTcp) lprRegistry);
                restSubscription.setLprRegistryAll(lprRegistryAll);
            }

            _restSubscription = restSubscriptionRepository.create(restSubscription);
            LOGGER.debug(_restSubscription.toString());
            if (_restSubscription != null) {
                // The observer is bound to the stored subscription and added to the process-wide
                // singleton subject, so it receives the readings published there.
                RestLprPublishingReadingObserver restLprPublishingReadingObserver = new RestLprPublishingReadingObserver(_restSubscription);
                LprPublishingReadingSubjectImpl lprReadingPublicationSubject = LprPublishingReadingSubjectImpl.getInstance();
                // The local copy is rewritten only when the subject accepts the observer.
                if (lprReadingPublicationSubject.subscribe(restLprPublishingReadingObserver)) {
                    localPersistenceService.persistLocalSubscriptions(restSubscriptionRepository.getInternalList());
                }
            }
        }

        return _restSubscription;
    }

    @Override
    public List<RestSubscription> show() {
        return restSubscriptionRepository.findAll();
    }

    @Override
    public RestSubscription findByUuid(UUID uuid) {
        RestSubscription restSubscription = restSubscriptionRepository.findByUuid(uuid);
        if (restSubscription == null) {
            throw new SubscriptionNotFoundException("Subscription under Registration (" + uuid + ") was not found");
        }
        return restSubscription;
    }

    @Override
    public RestSubscription delete(UUID uuid) {
        LprPublishingReadingSubjectImpl lprReadingPublicationSubject = LprPublishingReadingSubjectImpl.getInstance();
        RestSubscription restSubscription = lprReadingPublicationSubject.unsubscribe(uuid);
        restSubscription = restSubscriptionRepository.delete(restSubscription);
        if (restSubscription != null) {
            localPersistenceService.persistLocalSubscriptions(restSubscriptionRepository.getInternalList());
        }
        return restSubscription;
    }

    @Override
    public String getSnapshotBase64(UUID uuid) {
        return null;
    }
}
