/*
 * Top-level Harpia reading as Jackson binds it: when it was taken, which camera sent it, the
 * candidate plates and the image. Keys not declared here are ignored, so extra fields in the
 * payload do not break parsing.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LprHarpiaMqttJsonObject {

    /**
     * Jackson's default Date handling accepts either epoch milliseconds or an ISO-8601 style
     * string for timestamp.
     */
    @JsonProperty("timestamp")
    private Date date;

    @JsonProperty("idCamera")
    private String idCamera;

    /**
     * Each candidate carries its own confidence; stays null when possiveisPlacas is missing from
     * the payload.
     */
    @JsonProperty("possiveisPlacas")
    private LprHarpiaJsonPlate[] plates;

    @JsonProperty("imagem")
    private LprHarpiaJsonImage image;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getIdCamera() {
        return idCamera;
    }

    public void setIdCamera(String idCamera) {
        this.idCamera = idCamera;
    }

    public LprHarpiaJsonPlate[] getPlates() {
        return plates;
    }

    public void setPlates(LprHarpiaJsonPlate[] plates) {
        this.plates = plates;
    }

    public LprHarpiaJsonImage getImage() {
        return image;
    }

    public void setImage(LprHarpiaJsonImage image) {
        this.image = image;
    }
}
