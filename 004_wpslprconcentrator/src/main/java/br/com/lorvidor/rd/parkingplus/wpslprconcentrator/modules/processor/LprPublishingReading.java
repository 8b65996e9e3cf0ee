/*
 * Posts one plate reading to a REST subscription's endpoint on its own thread. When the
 * application properties ask for it, it also appends a record of each successful post to a daily
 * file per subscription. run strips the image on a private copy when the subscription does not
 * want it, sends the reading, treats any code other than 200 as failure, and only then writes the
 * local record. Failures are logged and end the thread; nothing is retried.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientRestWS;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ResponseConsumePost;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LprPublishingReading implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(LprPublishingReading.class);
	
	private final ApplicationProperties applicationProperties;
	private final RestSubscription restSubscription;
	private LprReadingPlatePlateImpl lprReadingPlate;
	
	public LprPublishingReading(RestSubscription restSubscription, LprReadingPlatePlateImpl lprReadingPlate) {
		this.lprReadingPlate = lprReadingPlate;
		this.restSubscription = restSubscription;
		this.applicationProperties = ApplicationPropertiesSingleton.getInstance().getApplicationProperties();
	}

	@Override
	public void run() {
		try {	
			//Remove a imagem do reading se a subscricao nao pede o retorno da imagem, numa copia:
			//o mesmo reading vai para todas as subscricoes da camera
			if(!restSubscription.getReturnImage()) {
				lprReadingPlate = lprReadingPlate.clone();
				lprReadingPlate.setImageBase64("");
			}
			
			LOGGER.debug(String.format("Start Publishing Reading on '%s' of Lpr UUID %s...", restSubscription.getResponseEndPoint(), lprReadingPlate.getLprUuid()));
			
			// Taken before the post, so the recorded publication time is when sending started, not
			// when the endpoint answered.
			Date pubDate = new Date();
			
			ResponseConsumePost responseConsumePost = ClientRestWS.consumePost(restSubscription.getResponseEndPoint(), lprReadingPlate);
			if (responseConsumePost.getCode() != 200) throw new RuntimeException(
					"Failed. HTTP code different than expected (200): "
							+ responseConsumePost.getCode() + " - Message: "
							+ responseConsumePost.getMessage());
						
			// Reached only after a 200, so the file lists successful publications only.
			saveLocalPublications(pubDate);
			
			LOGGER.debug(String.format("Publish on '%s' processed with success", restSubscription.getResponseEndPoint()));			
		} catch (Exception e) {
			LOGGER.error("Error on Consume Client", e);			
		}
		
	}

	/**
	 * A new SimpleDateFormat is built per call because that class is not thread-safe, and several
	 * publication threads may format dates at once.
	 */
	private String formatDate(final Date date, boolean withTime) {		
		SimpleDateFormat sdfDate = new SimpleDateFormat(withTime ? "yyyy-MM-dd;HH:mm:ss" : "yyyy-MM-dd");
		return sdfDate.format(date);
	}
	
	private void saveLocalPublications(Date pubDate) {
		if (!applicationProperties.getPersistLocalPublications()) return;
		
		// One file per day per subscription. replace strips every hyphen in the file name: the
		// date becomes yyyyMMdd, and the uuid loses its too; the persist path keeps its own.
		String fileName = applicationProperties.getPersistLocalPath()
				.concat(File.separator)
				.concat("localPublications_"
						.concat(formatDate(pubDate, false))
						.concat("_")
						.concat(restSubscription.getUuid().toString())
						.concat(".txt")
						.replace("-",""));
        
        // The writer opens in append mode, so each publication adds one line to the day's file;
        // closing the writers in reverse order flushes the buffer.
        try (FileWriter fw = new FileWriter(fileName,true);
                BufferedWriter bw = new BufferedWriter(fw);
                PrintWriter out = new PrintWriter(bw)) {		                  			
			// Each line reads publication date;time;reading date;time;plate; because the time
			// format itself holds a semicolon. A reading with no date or plate throws here,
			// outside the IOException catch, and run logs it as a client error.
			out.println(formatDate(pubDate, true).concat(";")
					.concat(formatDate(lprReadingPlate.getDate(), true)).concat(";")
					.concat(lprReadingPlate.getPlate()).concat(";"));
        } catch (IOException e) {
        	LOGGER.error(String.format("Error saving Local Publications in: %s", fileName), e);
        }		
	}
}
