package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.SubscriptionNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LogViewer;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer.LogViewerObserver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LogViewerPublishingSubject;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl.LogViewerServiceImpl;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton subject for log viewer messages. Observers live in its own list, not in Observable's,
 * so setChanged() and Observable.addObserver() have no effect on delivery.
 */
public class LogViewerPublishingSubjectImpl extends Observable implements LogViewerPublishingSubject {

    static private final Logger LOGGER = LoggerFactory.getLogger(LogViewerPublishingSubjectImpl.class);

    private ApplicationProperties applicationProperties;

    /**
     * Reads the save-log flag from the properties object taken once in the constructor.
     */
    public Boolean isLogViewerActive() {
        return applicationProperties.getPumatronixCr_SaveLog();
    }

    /**
     * Private constructor to prevent instantiation outside the class.
     */
    private LogViewerPublishingSubjectImpl() {

        this.applicationProperties = ApplicationPropertiesSingleton.getInstance().getApplicationProperties();

    }

    private static LogViewerPublishingSubjectImpl instance;
    /**
     * Set by the most recent subscribe call; while it is null, over-limit observers are skipped
     * but not deleted.
     */
    private LogViewerServiceImpl logViewerService = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LogViewerPublishingSubjectImpl getInstance() {
        if (instance == null) {
            instance = new LogViewerPublishingSubjectImpl();
        }
        return instance;
    }

    /**
     * Collection of the listening subscription observer.
     */
    private final List<Observer> listLogViewerPublicationObserver = new CopyOnWriteArrayList<>();

    /**
     * Publishes a log message.
     *
     * @param logViewer the log viewer message.
     */
    public void publishLogViewer(LogViewer logViewer) {
        // The argument's static type selects the LogViewer overload below, not
        // Observable.notifyObservers(Object).
        notifyObservers(logViewer);
    }

    /**
     * Notify subscriptions subscribed to publish their data model. Subscriptions
     * with more than 5 accumulated publishing errors are deleted instead.
     *
     * @param logViewer the log viewer message.
     */
    public void notifyObservers(LogViewer logViewer) {
        // Observers that are not LogViewerObserver instances are skipped without notice. A count
        // of 6 or more means removal, so a count of exactly 5 is still delivered to.
        for (Observer observer : listLogViewerPublicationObserver) {

            if (observer instanceof LogViewerObserver) {
                LogViewerObserver o = (LogViewerObserver) observer;
                if (o.getLogViewerSubscription().getAccumulatePublishingErrors() > 5) {
                    if (logViewerService != null) {
                        // An observer past the limit gets no update on this pass, even if the
                        // delete fails.
                        logViewerService.delete(o.getLogViewerSubscription().getUuid());
                        LOGGER.error("[LOG-VIEWER] Unsubscribe caused too many publish errors on " + o.getLogViewerSubscription().getResponseEndPoint());

                    }
                } else {
                    observer.update(this, logViewer);
                }
            }
        }
    }

    /**
     * Attach the observer to the subscribed subject.
     *
     * @param observer the observer associated with the scription topic.
     */
    public boolean subscribe(Observer observer, LogViewerServiceImpl logViewerService) {
        this.logViewerService = logViewerService;
        // Duplicates are not checked, so the same observer added twice is notified twice.
        // CopyOnWriteArrayList.add always returns true.
        return listLogViewerPublicationObserver.add(observer);
    }

    public int activeObservers() {
        return listLogViewerPublicationObserver.size();
    }

    /**
     * Detach the observer of the given subscription from the subject.
     *
     * @param uuid the uuid of the subscription to be removed.
     */

    public LogViewerSubscription unsubscribe(UUID uuid) {
        // Every entry is cast to LogViewerObserver, so any other Observer type here throws
        // ClassCastException. The method returns right after remove(), so iteration never
        // continues over the modified list.
        for (Observer o : listLogViewerPublicationObserver) {
            LogViewerObserver publishObserver = (LogViewerObserver) o;

            LogViewerSubscription logViewerSubscription = publishObserver.getLogViewerSubscription();

            if (logViewerSubscription.getUuid().equals(uuid)) {
                if (listLogViewerPublicationObserver.remove(o)) {
                    return logViewerSubscription;
                } else {
                    return null;
                }
            }

        }
        // Also thrown when the list is empty.
        throw new SubscriptionNotFoundException("Log Viewer under Registration (" + uuid + ") was not found");
    }
}
