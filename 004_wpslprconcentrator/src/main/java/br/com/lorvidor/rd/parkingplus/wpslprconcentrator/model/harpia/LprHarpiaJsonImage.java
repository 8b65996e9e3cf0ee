/*
 * Because unknown properties are ignored, extra fields next to "data" do not make Jackson
 * deserialization fail.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The picture of a Harpia message, Base64 under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LprHarpiaJsonImage {

    /**
     * Kept as Base64 text; nothing here decodes it.
     */
    @JsonProperty("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
