/*
 * Delivers plate readings to one REST subscription. When the reading publication subject notifies
 * it with a LprReadingPlate, it forwards the reading only if the reading's lprUuid equals the
 * subscription's. It then starts a LprPublishingReading thread that posts the reading to the
 * subscriber's endpoint. Every observer of the subject sees every reading, so this uuid match is
 * what routes a camera's readings to its own subscriptions.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LprReadingPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor.LprPublishingReading;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LprPublishingReadingSubject;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestLprPublishingReadingObserver implements Observer {

	private static final Logger LOGGER = LoggerFactory.getLogger(RestLprPublishingReadingObserver.class);
	private final RestSubscription restSubscription;
	
	public RestLprPublishingReadingObserver(RestSubscription restSubscription) {
		this.restSubscription = restSubscription;		
	}
	
	public RestSubscription getRestSubscription() {
		return restSubscription;
	}

	@Override
	public void update(Observable lprReadingPublicationSubject, Object newPublishing) {
		if(lprReadingPublicationSubject instanceof LprPublishingReadingSubject) {
			if(newPublishing instanceof LprReadingPlate) {
				LprReadingPlatePlateImpl lprReadingPlatePlateImplToPublish  = (LprReadingPlatePlateImpl) newPublishing;
				// The subscription's lprUuid must be non-null, since equals is called on it; a
				// reading with a null lprUuid never matches.
				if(restSubscription.getLprUuid().equals(lprReadingPlatePlateImplToPublish.getLprUuid())) {					
					LOGGER.debug(String.format("Id da camera: %s, uuid da camera: %s, uuid da camera na subscricao: %s, uuid da subscricao: %s", 
							lprReadingPlatePlateImplToPublish.getIdCamera(), 
							lprReadingPlatePlateImplToPublish.getLprUuid(),
							restSubscription.getLprUuid(),
							restSubscription.getUuid()));
					// A thread per delivery keeps a slow endpoint from holding up the observers
					// notified after this one.
					Thread publishReading = new Thread(new 
							LprPublishingReading(restSubscription, 
													lprReadingPlatePlateImplToPublish));				
					publishReading.start();
				}				
			}							
		}				
	}
	
}
