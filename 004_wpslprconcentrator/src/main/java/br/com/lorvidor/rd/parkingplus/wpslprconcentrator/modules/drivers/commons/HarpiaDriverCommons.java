/*
 * Turns one Harpia camera JSON message into a plate reading and hands it to the reading
 * publication subject. readMessage parses the text twice: first as a tree to spot keep-alive
 * messages, then as the typed message object. It then picks the plate with the highest trust,
 * validates it and fills a new reading stamped with a fresh uuid, the driver's uuid and the next
 * value of readingCounter. It returns null for keep-alives, for messages without plates and for
 * invalid plates, and publish ignores null, so a caller can pass readMessage's result straight to
 * publish.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.commons;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprPublicationException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.NullPlateException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.QualityPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia.LprHarpiaJsonPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia.LprHarpiaMqttJsonObject;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprPublishingReadingSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.PlateValidator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarpiaDriverCommons {
    private final Logger LOGGER = LoggerFactory.getLogger(HarpiaDriverCommons.class);
    /**
     * Sequence number of accepted readings for this instance. It is pre-incremented in
     * readMessage, so the first reading gets 1, and rejected or keep-alive messages never consume
     * a number.
     */
    Long readingCounter = 0L;
    /**
     * Identifies the driver that owns this instance. It is copied into every reading as lprUuid,
     * which RestLprPublishingReadingObserver compares against its subscription to route the
     * reading.
     */
    UUID uuid;

    public HarpiaDriverCommons(UUID uuid) {
        this.uuid = uuid;
    }

    public LprReadingPlatePlateImpl readMessage(String message) throws JsonProcessingException, NullPlateException {
        ObjectMapper mapper = new ObjectMapper();
        LprReadingPlatePlateImpl lprReadingPlate = new LprReadingPlatePlateImpl();
        JsonNode actualObj = mapper.readTree(message);
        LOGGER.debug("Evento recebido da camera: '{}', uuid: '{}'", actualObj.get("idCamera"), uuid);

        // Only a message carrying a tipo field can be a keep-alive; a message without tipo goes
        // straight to full parsing.
        if(actualObj.get("tipo") != null) {
            boolean isKeepAlive = actualObj.get("tipo").textValue().equals("keep-alive");
            if (isKeepAlive) {
                LOGGER.debug("Keep-Alive received: " + message);
                return null;
            }
        }
        LprHarpiaMqttJsonObject jsonObject = mapper.readValue(message, LprHarpiaMqttJsonObject.class);
        LprHarpiaJsonPlate plate = selectBestPlate(jsonObject.getPlates());
        if(plate != null) {
            // A best plate that fails the basic check drops the whole message; lower-trust plates
            // in the same message are not tried instead.
            if(!PlateValidator.isBasicValidPlate(plate.getPlate())) {
                LOGGER.error("Invalid plate: {}", plate.getPlate());
                return null;
            }
            lprReadingPlate.setPlate(plate.getPlate());
            lprReadingPlate.setDate(jsonObject.getDate());
            lprReadingPlate.setIdCamera(jsonObject.getIdCamera());
            lprReadingPlate.setQualityPlate(getQualityPlate(plate));
            // The message must carry an image object, because its data is read here without a
            // check.
            lprReadingPlate.setImageBase64(jsonObject.getImage().getData());
            // Each reading gets its own random uuid, distinct from the driver uuid stored as
            // lprUuid.
            lprReadingPlate.setUuid(UUID.randomUUID());
            lprReadingPlate.setReadingCounter(++readingCounter);
            lprReadingPlate.setLprUuid(uuid);
            LOGGER.debug("Plate read: " + lprReadingPlate.getPlate());
            return lprReadingPlate;
        } else {
            LOGGER.debug("Error reading null plate from Harpia message");
            return null;
        }
    }

    /**
     * Copies the plate's overall trust as the average and its per-character trusts into seven
     * slots. trustByDigit must hold at least seven entries, since indexes 0 to 6 are read.
     */
    private QualityPlate getQualityPlate(LprHarpiaJsonPlate plate){
        QualityPlate qualityPlate = new QualityPlate();
        qualityPlate.setAverage(plate.getTrust());
        qualityPlate.setQualityOne(plate.getTrustByDigit()[0]);
        qualityPlate.setQualityTwo(plate.getTrustByDigit()[1]);
        qualityPlate.setQualityThree(plate.getTrustByDigit()[2]);
        qualityPlate.setQualityFour(plate.getTrustByDigit()[3]);
        qualityPlate.setQualityFive(plate.getTrustByDigit()[4]);
        qualityPlate.setQualitySix(plate.getTrustByDigit()[5]);
        qualityPlate.setQualitySeven(plate.getTrustByDigit()[6]);
        return qualityPlate;
    }

    /**
     * Returns the plate with the highest trust, or null for a null or empty array. The comparison
     * is strict, so ties keep the earlier plate: trusts 80, 95, 95 select the second entry.
     */
    private LprHarpiaJsonPlate selectBestPlate(LprHarpiaJsonPlate[] plates) {
        LprHarpiaJsonPlate bestPlate = null;

        if (plates != null && plates.length > 0) {
            for (LprHarpiaJsonPlate currentPlate : plates) {
                if (bestPlate == null) {
                    bestPlate = currentPlate;
                } else if (bestPlate.getTrust() < currentPlate.getTrust()) {
                    bestPlate = currentPlate;
                }
            }
            return bestPlate;
        } else {
            return null;
        }
    }

    /**
     * Hands a reading to the shared publication subject, which notifies its observers. A null
     * reading does nothing, and any failure is rethrown as LprPublicationException carrying only
     * the original message, not its cause.
     */
    public void publish(LprReadingPlatePlateImpl lprReadingPlate) {
        if(lprReadingPlate != null) {
            try {
                LprPublishingReadingSubjectImpl lprReadingPublication = LprPublishingReadingSubjectImpl.getInstance();
                LOGGER.debug("Checking if has Listener to Publishing: '{}', from camera: '{}'", lprReadingPlate.getPlate(), lprReadingPlate.getIdCamera());
                lprReadingPublication.publishLprReading(lprReadingPlate);
            } catch (Exception e) {
                throw new LprPublicationException(e.getMessage());
            }
        }
    }
}
