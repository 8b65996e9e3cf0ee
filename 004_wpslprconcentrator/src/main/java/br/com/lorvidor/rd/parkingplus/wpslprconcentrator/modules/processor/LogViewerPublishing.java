/*
 * Posts one log viewer entry to a subscription's response endpoint as a Runnable, and keeps that
 * subscription's count of consecutive failed publications. A 200 answer resets the count to zero,
 * while a non-200 answer or any exception during the post adds one. For example, three failures in
 * a row followed by a success take the count to 3 and then back to 0. Nothing is rethrown, so the
 * thread simply ends after logging.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientRestWS;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ResponseConsumePost;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LogViewerImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogViewerPublishing implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogViewerPublishing.class);
	
	private final LogViewerSubscription logViewerSubscription;
	private LogViewerImpl logViewer;
	
	public LogViewerPublishing(LogViewerSubscription logViewerSubscription, LogViewerImpl logViewer) {
		this.logViewer = logViewer;
		this.logViewerSubscription = logViewerSubscription;
	}

	@Override
	public void run() {
		try {						
			LOGGER.debug(String.format("[LOG-VIEWER] Start Publishing to Log Viewer  on '%s' of UUID %s...", logViewerSubscription.getResponseEndPoint(), logViewerSubscription.getUuid()));
			
			ResponseConsumePost responseConsumePost = ClientRestWS.consumePost(logViewerSubscription.getResponseEndPoint(), logViewer);
			// Any answer code other than 200 is a failure, as for the readings.
			if (responseConsumePost.getCode() != 200) throw new RuntimeException(
					"Failed. HTTP code different than expected (200): "
							+ responseConsumePost.getCode() + " - Message: "
							+ responseConsumePost.getMessage());
						
			LOGGER.debug(String.format("[LOG-VIEWER] Publish on '%s' processed with success", logViewerSubscription.getResponseEndPoint()));
			// Reached only after a 200, so the counter measures failures since the last success,
			// not failures in total.
			logViewerSubscription.setAccumulatePublishingErrors(0);
		} catch (Exception e) {
			LOGGER.error("[LOG-VIEWER] Error on Consume Client", e);
			logViewerSubscription.setAccumulatePublishingErrors(logViewerSubscription.getAccumulatePublishingErrors()+1);
		}
		
	}

}
