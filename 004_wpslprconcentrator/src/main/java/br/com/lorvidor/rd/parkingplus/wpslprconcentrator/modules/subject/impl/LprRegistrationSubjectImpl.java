package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LprRegistrationSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Main Subject Class. This is main class implement our subject interface and
 * extend the observable class. Once an lpr is registered the subject notifies
 * all observers, this way the observers can do something
 * according the new model value
 */
public class LprRegistrationSubjectImpl extends Observable implements LprRegistrationSubject {

    /**
     * Private constructor to prevent instantiation outside the class.
     */
    private LprRegistrationSubjectImpl() {
    }

    private static LprRegistrationSubjectImpl instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LprRegistrationSubjectImpl getInstance() {
        if (instance == null) {
            instance = new LprRegistrationSubjectImpl();
        }
        return instance;
    }

    /**
     * Collection of the listening registration observer.
     */
    private final List<Observer> listLprRegistrationObserver = new ArrayList<>();

    /**
     * Registers an lpr.
     *
     * @param lprRegistry the device to be monitored.
     */
    public void registerLpr(LprRegistry lprRegistry) {
        // The argument's static type selects the LprRegistry overload below, bypassing
        // Observable's changed flag.
        notifyObservers(lprRegistry);
    }

    /**
     * Notify registration observers. It iterates over the stored observers and
     * calls their update method with the registry.
     */
    public void notifyObservers(LprRegistry lprRegistry) {
        // Observers are notified in subscription order. An exception from one observer stops
        // delivery to the rest.
        for (Observer observer : listLprRegistrationObserver) {
            observer.update(this, lprRegistry);
        }
    }

    /**
     * Attach the observer to the subscribed subject.
     *
     * @param observer the observer associated with the scription topic.
     */
    public void subscribe(Observer observer) {
        // There is no unsubscribe, so observers stay for the life of the singleton. Duplicates are
        // not checked.
        listLprRegistrationObserver.add(observer);
    }
}
