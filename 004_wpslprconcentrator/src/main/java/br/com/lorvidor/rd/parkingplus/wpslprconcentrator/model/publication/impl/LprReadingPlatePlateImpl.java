/*
 * Carries one plate reading: plate text, quality, camera id, timestamp, counter, lprUuid and the
 * image as a Base64 string, on top of LprReadingPlateBaseImpl. Besides plain accessors, it can
 * fill the plate with a random value or make a shallow clone of itself.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.QualityPlate;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LprReadingPlate;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LprReadingPlatePlateImpl extends LprReadingPlateBaseImpl implements LprReadingPlate, Cloneable {

    private Long readingCounter;

    private Date date;

    private UUID lprUuid;

    private String plate;

    private QualityPlate qualityPlate;

    /**
     * Image as Base64 text; a clone shares this String, which is harmless because strings are
     * immutable.
     */
    private String imageBase64;

    private String idCamera;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public QualityPlate getQualityPlate() {
        return qualityPlate;
    }

    public void setQualityPlate(QualityPlate qualityPlate) {
        this.qualityPlate = qualityPlate;
    }

    public String getIdCamera() {
        return idCamera;
    }

    public void setIdCamera(String idCamera) {
        this.idCamera = idCamera;
    }

    public Long getReadingCounter() {
        return readingCounter;
    }

    public void setReadingCounter(Long readingCounter) {
        this.readingCounter = readingCounter;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public UUID getLprUuid() {
        return lprUuid;
    }

    public void setLprUuid(UUID lprUuid) {
        this.lprUuid = lprUuid;
    }

    // Generates a plate of three uppercase letters followed by four digits
    public void setRandomPlate() {
        // A new Random per call supplies the three letters, while the digits come from
        // Math.random().
        Random r = new Random();
        String tempStr = "";
        // nextInt(26) yields 0..25, which added to 'A' gives A..Z; for example 2 becomes 'C'.
        tempStr = tempStr.concat(String.valueOf((char) (r.nextInt(26) + 'A')));
        tempStr = tempStr.concat(String.valueOf((char) (r.nextInt(26) + 'A')));
        tempStr = tempStr.concat(String.valueOf((char) (r.nextInt(26) + 'A')));

        // Math.random() returns a value in [0, 1).
        double rand = Math.random();
        // (int)(rand * 9000) lies in 0..8999, so adding 1000 gives 1000..9999, always four digits;
        // for example rand 0.5 gives 4500 + 1000 = 5500, producing a plate such as ABC5500.
        tempStr =
                tempStr.concat(String.valueOf(((int) (rand * 9000) + 1000)));
        this.plate = tempStr;
    }

    /**
     * Shallow copy: one reading goes to every subscription of its camera, so a subscription that
     * changes a field works on its own copy.
     */
    @Override
    public LprReadingPlatePlateImpl clone() {
        // super.clone copies field references, so the Date and QualityPlate objects are shared
        // with the original; mutating the Date in place shows in both copies, so assign a new Date
        // instead.
        try {
            return (LprReadingPlatePlateImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapping it as unchecked spares
            // callers a try block.
            throw new IllegalStateException(e);
        }
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
