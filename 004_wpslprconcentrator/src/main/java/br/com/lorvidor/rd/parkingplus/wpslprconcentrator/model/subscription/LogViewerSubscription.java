/*
 * Registers a log viewer endpoint. The client must supply response_end_point and must leave uuid
 * out, since uuid is set later through setUuid, and a counter of failed publishes is kept outside
 * the JSON.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

public class LogViewerSubscription {

    @JsonProperty(value = "uuid")
    @Null
    private UUID uuid;
    @JsonProperty(value = "response_end_point")
    @NotNull
    private String responseEndPoint;
    /**
     * Kept out of JSON in both directions; it starts at 0 for each instance and changes only
     * through its setter.
     */
    @JsonIgnore
    private int accumulatePublishingErrors;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getResponseEndPoint() {
        return responseEndPoint;
    }

    public void setResponseEndPoint(String responseEndPoint) {
        this.responseEndPoint = responseEndPoint;
    }

    public int getAccumulatePublishingErrors() {
        return accumulatePublishingErrors;
    }

    public void setAccumulatePublishingErrors(int accumulatePublishingErrors) {
        this.accumulatePublishingErrors = accumulatePublishingErrors;
    }
}
