/*
 * Polls a Pumatronix CR camera in a loop on its own thread, reconnecting as needed, and publishes
 * each valid plate reading to the shared publication subject. Plates are read only while that
 * subject has active observers. The configured plate timeout sets the pacing: a positive value
 * spaces reads at least that many milliseconds apart, a negative value busy-waits its absolute
 * value after each connected pass, and zero reads back to back.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprPublishingReadingSubjectImpl;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PumatronixCrDriver implements Runnable {



	private static final Logger LOGGER = LoggerFactory.getLogger(PumatronixCrDriver.class);
	private final ApplicationProperties applicationProperties =	ApplicationPropertiesSingleton.getInstance().getApplicationProperties();

	private final PumatronixCrDriverImpl driver;



	public PumatronixCrDriver(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
		this.driver = new PumatronixCrDriverImpl(lprRegistryPumatronixCR);
	}


	// Busy-waits for the absolute value of a negative plate timeout
	@SuppressWarnings("all")
	private void sleep() {
		long plateTimeout = applicationProperties.getPumatronixCr_GetPlateTimeout() * -1L;
		long startTime = System.currentTimeMillis();
		long elapsedTime = 0L;
		while (elapsedTime < plateTimeout) {elapsedTime = new Date().getTime() - startTime;}
	}



	@Override
	public void run() {

		// Counts consecutive null results; any non-null list, even an empty one, resets it.
		int countNull = 0;

		long nextReading = new Date().getTime();
		long plateTimeout = applicationProperties.getPumatronixCr_GetPlateTimeout();

		LprPublishingReadingSubjectImpl lprReadingPublication = LprPublishingReadingSubjectImpl.getInstance();


		while (!Thread.currentThread().isInterrupted()) {

			try {
				if(driver.connectCam()) {

						if (lprReadingPublication.activeObservers() > 0) {

							if ( plateTimeout > 0 ) {

								long currentTimeMs = new Date().getTime();
								// Skips the read until the next slot, looping straight back
								// without waiting; with a timeout of 500 and a read at 1000 ms,
								// the next read comes no earlier than 1500 ms.
								if ( nextReading > currentTimeMs)
									continue;

								nextReading = currentTimeMs + plateTimeout;
							}

							List<LprReadingPlatePlateImpl> lprReadingPlateList = driver.executeReadingPlates();

							if (lprReadingPlateList == null) {

								countNull++;

								// After ten nulls in a row the camera thread is interrupted, so
								// the next connectCam call builds a fresh Itscam.
								if (countNull == 10) {

									LOGGER.error("executeReadingPlates has multiples getPhotos = NULL in sequence. Is Camera Online?");

									countNull = 0;

									if(driver.disconnectCam()){
										LOGGER.debug("Successful disconnection");
									}
								}

							} else {

								countNull = 0;

								if (lprReadingPlateList.size() > 0){
									for (LprReadingPlatePlateImpl lprReadingPlate : lprReadingPlateList) {
										LOGGER.debug("Publishing: " + lprReadingPlate.getPlate());
										lprReadingPublication.publishLprReading(lprReadingPlate);
									}
								}
							}
						}

					if (plateTimeout < 0) sleep();
				}


			}catch (Exception e) {
				// Passes the exception to the thread's handler, or to its thread group if none is
				// set, and keeps looping; only interrupting this thread ends run.
				Thread t = Thread.currentThread();
				t.getUncaughtExceptionHandler().uncaughtException(t, e);
			}
		}

	}








}
