package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.SubscriptionNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LprReadingPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer.RestLprPublishingReadingObserver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LprPublishingReadingSubject;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main Subject Class. This is main class implement our subject interface and
 * extend the observable class. Once a reading is published the subject notifies
 * all observers, this way the observers can do something
 * according the new model value
 */
public class LprPublishingReadingSubjectImpl extends Observable implements LprPublishingReadingSubject {

    /**
     * Private constructor to prevent instantiation outside the class.
     */
    private LprPublishingReadingSubjectImpl() {
    }

    /**
     * Created lazily by getInstance(); no other instance can exist.
     */
    private static LprPublishingReadingSubjectImpl instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LprPublishingReadingSubjectImpl getInstance() {
        if (instance == null) {
            instance = new LprPublishingReadingSubjectImpl();
        }
        return instance;
    }

    /**
     * Collection of the listening subscription observer.
     */
    private final List<Observer> listLprPublicationObserver = new CopyOnWriteArrayList<>();

    /**
     * Publishes an lpr plate reading.
     *
     * @param lprReadingPlate the plate reading to be published.
     */
    public void publishLprReading(LprReadingPlate lprReadingPlate) {
        // The argument's static type selects the LprReadingPlate overload below, so Observable's
        // changed flag plays no part.
        notifyObservers(lprReadingPlate);
    }

    /**
     * Notify subscriptions subscribed to publish their data model. It iterates
     * over the stored observers and calls their update method with the reading.
     */
    public void notifyObservers(LprReadingPlate lprReadingPlate) {
        // Observers are notified in subscription order. An exception from one observer stops
        // delivery to the rest.
        for (Observer observer : listLprPublicationObserver) {
            observer.update(this, lprReadingPlate);
        }
    }

    /**
     * Attach the observer to the subscribed subject.
     *
     * @param observer the observer associated with the scription topic.
     */
    public boolean subscribe(Observer observer) {
        // Duplicates are not checked, so an observer added twice gets each reading twice.
        // CopyOnWriteArrayList.add always returns true.
        return listLprPublicationObserver.add(observer);
    }

    public int activeObservers() {
        return listLprPublicationObserver.size();
    }

    /**
     * Detach the observer of the given subscription from the subject.
     *
     * @param uuid the uuid of the subscription to be removed.
     */
    public RestSubscription unsubscribe(UUID uuid) {
        // Every entry is cast to RestLprPublishingReadingObserver, so any other type here throws
        // ClassCastException. Returning right after remove() keeps the loop from advancing over
        // the modified list.
        for (Observer o : listLprPublicationObserver) {
            RestLprPublishingReadingObserver publishObserver = (RestLprPublishingReadingObserver) o;

            RestSubscription restSubscription = publishObserver.getRestSubscription();

            if (restSubscription.getUuid().equals(uuid)) {
                if (listLprPublicationObserver.remove(o)) {
                    return restSubscription;
                } else {
                    return null;
                }
            }

        }
        // Also thrown when the list is empty.
        throw new SubscriptionNotFoundException("Subscription under Registration (" + uuid + ") was not found");
    }
}
