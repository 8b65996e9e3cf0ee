/*
 * Adds and removes log viewer subscriptions, keeping the repository and the shared publishing
 * subject in step. save stores a new subscription and subscribes an observer for it. delete first
 * unsubscribes by UUID on the subject and then removes the returned subscription from the
 * repository.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer.LogViewerObserver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LogViewerPublishingSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.LogViewerRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LogViewerService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogViewerServiceImpl implements LogViewerService {

    @Autowired
    private LogViewerRepository logViewerRepository;

    @Override
    public LogViewerSubscription save(LogViewerSubscription logViewerSubscription) {
        // A subscription similar to one already stored is returned as is, so no second observer is
        // attached for it.
        LogViewerSubscription _subscription = logViewerRepository.findSimilar(logViewerSubscription);

        if (_subscription == null) {
            _subscription = logViewerRepository.create(logViewerSubscription);
            // When create yields null, no observer is subscribed and null is returned to the
            // caller.
            if(_subscription != null) {
                LogViewerObserver logViewerObserver = new LogViewerObserver(_subscription);
                LogViewerPublishingSubjectImpl logViewerPublishingSubject = LogViewerPublishingSubjectImpl.getInstance();
                // The observer wraps the stored subscription, not the argument, and is handed to
                // the singleton subject together with this service.
                logViewerPublishingSubject.subscribe(logViewerObserver, this);
            }
        }

        return _subscription;
    }

    @Override
    public LogViewerSubscription delete(UUID uuid) {
        LogViewerPublishingSubjectImpl logViewerPublishingSubject = LogViewerPublishingSubjectImpl.getInstance();
        // The subject must be asked first because it maps the UUID to the subscription; whatever
        // it returns is what the repository deletes, and the repository's result is returned.
        LogViewerSubscription logViewerSubscription = logViewerPublishingSubject.unsubscribe(uuid);
        logViewerSubscription = logViewerRepository.delete(logViewerSubscription);

        return logViewerSubscription;
    }

}
