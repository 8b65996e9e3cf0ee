/*
 * A Jackson bean with two string properties whose Java names differ from their JSON names; the
 * @JsonProperty annotations map one to the other.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keep-alive sent to a Harpia TCP camera, e.g. {"tipo":"keep-alive","timestamp":"..."}.
 */
public class LprHarpiaJsonKeepAlive {

    /**
     * Written as "tipo", while the accessors use the Java name.
     */
    @JsonProperty("tipo")
    private String type;

    /**
     * A plain string, with no format imposed here.
     */
    @JsonProperty("timestamp")
    private String timeStamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
