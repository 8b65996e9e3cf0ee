/*
 * Drives one Pumatronix CR camera through an Itscam thread: connectCam creates and starts it,
 * executeReadingPlates asks it for photos, and disconnectCam interrupts it. Each photo buffer is
 * searched from its end for text tags holding the plate and seven quality scores. A reading whose
 * plate passes basic validation gets the decoded image in Base64, a random UUID, the registry's
 * UUID and a rising counter. The helpers move the buffer's position and limit, so they run in a
 * fixed order: plate, then quality, then image.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.QualityPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.libraries.pumatronix.Itscam;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.ImageUtils;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.PlateValidator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PumatronixCrDriverImpl {


	private static final Logger LOGGER = LoggerFactory.getLogger(PumatronixCrDriverImpl.class);


	private final LprRegistryPumatronixCR lprRegistryPumatronixCR;
	private final ApplicationProperties applicationProperties;
	private Itscam its;
	/**
	 * Counts accepted readings across all calls.
	 */
	private Long readingCounter = 0L;

	public PumatronixCrDriverImpl(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
		this.lprRegistryPumatronixCR = lprRegistryPumatronixCR;
		applicationProperties = ApplicationPropertiesSingleton.getInstance().getApplicationProperties();
	}
	
	
	/**
	 * Connected means an Itscam exists, has not been interrupted, and its thread is still running.
	 */
	public Boolean isConnected() {
		return its != null && !its.isInterrupted() && its.isAlive();
	}
	
	
	/**
	 * Otherwise drops any old Itscam and starts a new one for the camera IP with the configured
	 * photo count. Any exception leaves its null and returns false, so the caller tries again on
	 * its next pass.
	 */
	public boolean connectCam() {
		
		if (this.isConnected()) return true;
		
		LOGGER.debug("Trying start Thread of Pumatronix CR on ip: {}", lprRegistryPumatronixCR.getIpCam());

		this.its = null;

		try {

			this.its = new Itscam(lprRegistryPumatronixCR.getIpCam());
			this.its.numeroFotos(applicationProperties.getPumatronixCr_PhotoQuantity());

			if (!this.its.isAlive())
				this.its.start();

			LOGGER.debug("Thread of Pumatronix CR on ip {} was started with success", lprRegistryPumatronixCR.getIpCam());
			return true;
		}
		catch (Exception e) {
			LOGGER.error("Thread of Pumatronix CR on ip {} couldn't not been started: {}", lprRegistryPumatronixCR.getIpCam(), e.getMessage());
			this.its = null;
			return false;
		}
	}

	
	@SuppressWarnings("UnusedReturnValue")
	public boolean disconnectCam() {

		// Otherwise returns whether the thread is still alive right after the interrupt request,
		// so true means it had not yet stopped.
		if (!this.isConnected()) return false;

		try {
			LOGGER.debug("Trying finalise Thread of Pumatronix CR on ip: {}", lprRegistryPumatronixCR.getIpCam());
			this.its.interrupt();
			LOGGER.debug("Thread of Pumatronix CR on ip {} was finalized with success", lprRegistryPumatronixCR.getIpCam());
			return this.its.isAlive();
		} catch (Exception e) {
			LOGGER.error("Thread of Pumatronix CR on ip {} couldn't not been disconnected: {}", lprRegistryPumatronixCR.getIpCam(), e.getMessage());
			return false;
		}
	}


	/**
	 * Returns null when not connected or when the camera returns no photo array, and otherwise a
	 * list that may be empty; exceptions are logged and rethrown.
	 */
	public List<LprReadingPlatePlateImpl> executeReadingPlates() {



		if (!isConnected()) return null;

		LOGGER.debug("executeReadingPlates on IP {}", lprRegistryPumatronixCR.getIpCam());

		try {
			ByteBuffer[] photos = its.requisitaFotosIO(applicationProperties.getPumatronixCr_ReadTimeout());
			if (photos == null){
				LOGGER.error("its.requisitaFotosIO == NULL");
				return null;
			}else {
				LOGGER.debug("executeReadingPlates OK on its.requisitaFotosIO of IP {}", lprRegistryPumatronixCR.getIpCam());
				return extractReading(photos);
			}
		} catch (Exception e){
			LOGGER.error("executeReadingPlates its.requisitaFotosIO on IP {} WITH ERROR:", lprRegistryPumatronixCR.getIpCam());
			LOGGER.error(e.getMessage());
			throw e;
		}

	}

	private List<LprReadingPlatePlateImpl> extractReading(ByteBuffer[] photos) {

		List<LprReadingPlatePlateImpl> listLprReadingPlates = new ArrayList<>();

		if (photos == null) return null;

		LOGGER.debug("extractReading...");

		for (int i = 0; i <= photos.length - 1; i++) {

			LOGGER.debug("extractReading on photo: {}/{}",(i + 1), photos.length);

			ByteBuffer photo = photos[i];

			LprReadingPlatePlateImpl lprReadingPlate = new LprReadingPlatePlateImpl();

			// Null entries are skipped, and a photo whose plate fails validation is dropped
			// without reading its quality or image.
			if (photo != null) {

				// The reading time is taken when the photo is extracted; getDateTimeReading does
				// not read the buffer.
				lprReadingPlate.setDate(getDateTimeReading(photo));
				lprReadingPlate.setPlate(getPlate(photo));

				if (PlateValidator.isBasicValidPlate(lprReadingPlate.getPlate())) {

					lprReadingPlate.setQualityPlate(getQualityPlate(photo));
					lprReadingPlate.setImageBase64(getImage(photo));
					lprReadingPlate.setUuid(UUID.randomUUID());

					// Pre-incremented, so the first accepted plate gets 1; rejected photos do not
					// advance the counter.
					lprReadingPlate.setReadingCounter(++this.readingCounter);
					lprReadingPlate.setLprUuid(lprRegistryPumatronixCR.getUuid());
					LOGGER.debug("Plate read: " + lprReadingPlate.getPlate());
					listLprReadingPlates.add(lprReadingPlate);
				}

			}

		}

		return listLprReadingPlates;

	}

	private Date getDateTimeReading(ByteBuffer bufferPhoto) {
		return new Date();
	}

	// Scans the photo backwards for the ";Placa=" tag and reads the 7 characters after it
	private String getPlate(ByteBuffer bufferPhoto) {

		char p;
		ByteBuffer ref = ByteBuffer.allocate(7);
		ref.put((byte) ';');
		ref.put((byte) 'P');
		ref.put((byte) 'l');
		ref.put((byte) 'a');
		ref.put((byte) 'c');
		ref.put((byte) 'a');
		ref.put((byte) '=');
		ref.rewind();
		bufferPhoto.rewind();

		// Also the result when no tag is found before index 0 or a 255 byte.
		String plate = "0000000";
		// Starting 8 bytes before the limit keeps the 7-byte window i..i+6 clear of the last byte;
		// the scan moves backwards.
		int i = bufferPhoto.limit() - 8;

		while ((i >= 0) && (bufferPhoto.get(i) != (byte) 255)) {

			bufferPhoto.position(i);
			// ByteBuffer.compareTo compares only the remaining bytes, so narrowing the buffer to a
			// 7-byte window compares exactly those bytes with the tag.
			bufferPhoto.limit(i + 7);

			if (bufferPhoto.compareTo(ref) == 0) {

				plate = "";
				bufferPhoto.limit(bufferPhoto.capacity());

				// Reads exactly 7 characters after the tag; a ';' among them yields "0000000". For
				// example, ";Placa=ABC1234;" gives "ABC1234", while ";Placa=AB12;" gives
				// "0000000".
				for (int k = i + 7; k < i + 14; k++) {

					p = (char) bufferPhoto.get(k);

					if (p == ';') {
						plate = "0000000";
						return plate;
					}

					plate = plate + p;
				}

				break;
			}

			i--;
		}
		return plate;
	}


	// Reads the seven ";Cc<n>=" quality tags and stores their values and average
	private QualityPlate getQualityPlate(ByteBuffer bufferPhoto) {

		QualityPlate qualityPlate = new QualityPlate();

		for (int countRef = 0; countRef <= 6; countRef++) {

			char p;

			ByteBuffer ref = ByteBuffer.allocate(5);
			ref.put((byte) ';');
			ref.put((byte) 'C');
			ref.put((byte) 'c');
			// The first byte of the digit's text completes the tags ;Cc0= through ;Cc6=.
			ref.put(Integer.toString(countRef).getBytes()[0]);
			ref.put((byte) '=');
			ref.rewind();
			bufferPhoto.rewind();

			// A missing tag, or a ';' within the 6 characters after the tag, leaves this default;
			// ";Cc3=0.8512;" gives 0.8512.
			String qualityStr = "0.0000";
			int i = bufferPhoto.limit() - 6;

			while ((i >= 0) && (bufferPhoto.get(i) != (byte) 255)) {

				bufferPhoto.position(i);
				bufferPhoto.limit(i + 5);

				if (bufferPhoto.compareTo(ref) == 0) {

					qualityStr = "";
					bufferPhoto.limit(bufferPhoto.capacity());

					for (int k = i + 5; k < i + 11; k++) {

						p = (char) bufferPhoto.get(k);

						if (p == ';') {
							qualityStr = "0.0000";
							break;
						}

						qualityStr = qualityStr + p;
					}

					break;
				}

				i--;
			}
			// A missing tag leaves the limit narrowed to the last window; the next tag and the
			// image need the whole buffer.
			bufferPhoto.limit(bufferPhoto.capacity());

			switch (countRef) {
				case 0:
					// parseDouble throws NumberFormatException on non-numeric text, and that
					// exception propagates out through executeReadingPlates.
					qualityPlate.setQualityOne(Double.parseDouble(qualityStr));
					// Average holds the running sum here and becomes the mean only after the loop.
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualityOne());
					break;
				case 1:
					qualityPlate.setQualityTwo(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualityTwo());
					break;
				case 2:
					qualityPlate.setQualityThree(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualityThree());
					break;
				case 3:
					qualityPlate.setQualityFour(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualityFour());
					break;
				case 4:
					qualityPlate.setQualityFive(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualityFive());
					break;
				case 5:
					qualityPlate.setQualitySix(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualitySix());
					break;
				case 6:
					qualityPlate.setQualitySeven(Double.parseDouble(qualityStr));
					qualityPlate.setAverage(qualityPlate.getAverage() + qualityPlate.getQualitySeven());
					break;

				default:
					break;
			}

		}

		// Divides by 7 whether or not every tag was found, so a missing tag counts as 0: six
		// scores of 0.7000 and one missing give 4.2 / 7 = 0.6000, rounded half-even to 4 places.
		BigDecimal bd = BigDecimal
				.valueOf(qualityPlate.getAverage() / 7.0D)
				.setScale(4, RoundingMode.HALF_EVEN);

		qualityPlate.setAverage(bd.doubleValue());

		return qualityPlate;
	}


	private String getImage(ByteBuffer bufferPhoto) {
		String result = "";
		try {
			// Copies from position 0 up to the limit, so it relies on the scans above having
			// restored the full limit; an IOException yields an empty string.
			bufferPhoto.rewind();
			byte[] byte_array = new byte[bufferPhoto.remaining()];
			bufferPhoto.get(byte_array, 0, byte_array.length);
			ByteArrayInputStream input_stream = new ByteArrayInputStream(byte_array);
			BufferedImage final_buffered_image = ImageIO.read(input_stream);
			result = ImageUtils.convertBufferedImageToBase64(final_buffered_image);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	

}
