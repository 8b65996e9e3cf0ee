/*
 * Binds one log viewer subscription to the log viewer publication subject. On each notification
 * from that subject carrying a LogViewer, it starts a new LogViewerPublishing thread that posts
 * the entry to this subscription. Notifications from other subjects or with other payloads are
 * ignored.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LogViewer;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LogViewerImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor.LogViewerPublishing;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LogViewerPublishingSubject;

import java.util.Observable;
import java.util.Observer;

public class LogViewerObserver implements Observer {

	private final LogViewerSubscription logViewerSubscription;
	
	public LogViewerObserver(LogViewerSubscription logViewerSubscription) {
		this.logViewerSubscription = logViewerSubscription;		
	}
	
	public LogViewerSubscription getLogViewerSubscription() {
		return logViewerSubscription;
	}

	@Override
	public void update(Observable logViewerPublicationSubject, Object newPublishing) {
		if(logViewerPublicationSubject instanceof LogViewerPublishingSubject) {
			if(newPublishing instanceof LogViewer) {
				LogViewerImpl logViewerImplToPublish  = (LogViewerImpl) newPublishing;				
				// A thread per publication keeps a slow or failing endpoint from delaying the
				// other observers. As a result, entries may reach the endpoint in a different
				// order from the one they were published in.
				Thread publishLogViewer = new Thread(new LogViewerPublishing(logViewerSubscription, logViewerImplToPublish));				
				publishLogViewer.start();
			}							
		}				
	}

	
}
