/*
 * Holds one candidate plate from a Harpia JSON payload, mapped by Jackson from the keys placa,
 * confiancaPlaca and confiancaCaractere; keys not declared here are skipped rather than failing
 * the parse.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LprHarpiaJsonPlate {

    @JsonProperty("placa")
    private String plate;

    @JsonProperty("confiancaPlaca")
    private Double trust;

    /**
     * Per-character confidence values; boxed Double, so individual elements may arrive as null.
     */
    @JsonProperty("confiancaCaractere")
    private Double[] trustByDigit;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Double getTrust() {
        return trust;
    }

    public void setTrust(Double trust) {
        this.trust = trust;
    }

    public Double[] getTrustByDigit() {
        return trustByDigit;
    }

    public void setTrustByDigit(Double[] trustByDigit) {
        this.trustByDigit = trustByDigit;
    }
}
