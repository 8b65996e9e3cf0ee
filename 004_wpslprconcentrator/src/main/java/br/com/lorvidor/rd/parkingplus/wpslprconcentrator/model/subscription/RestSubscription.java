/*
 * Describes a REST subscription bound to a reader by lpr_uuid, with the endpoint to call, whether
 * images are returned and an attempt limit. Bean Validation requires the client-supplied fields
 * and forbids uuid. The security data and the linked registry object are set in code through their
 * setters, and their getters carry @JsonIgnore.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.BasicSecutiry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryAll;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

public class RestSubscription {

    @JsonProperty(value = "uuid")
    @Null
    private UUID uuid;
    @JsonProperty(value = "lpr_uuid")
    @NotNull
    private UUID lprUuid;
    /**
     * Only presence is validated; the format of the string is not checked here.
     */
    @JsonProperty(value = "response_end_point")
    @NotNull
    private String responseEndPoint;
    @JsonProperty(value = "basic_security")
    @JsonIgnore
    private BasicSecutiry basicSecurity;
    @JsonProperty(value = "return_image")
    @NotNull
    private Boolean returnImage;
    @JsonProperty(value = "attemptions_before_die")
    @NotNull
    @Min(value = 0)
    @Max(value = 100)
    private Integer attemptionsBeforeDie;
    @JsonProperty(value = "lpr_registry_all")
    @JsonIgnore
    private LprRegistryAll lprRegistryAll;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getLprUuid() {
        return lprUuid;
    }

    public void setLprUuid(UUID lprUuid) {
        this.lprUuid = lprUuid;
    }

    public String getResponseEndPoint() {
        return responseEndPoint;
    }

    public void setResponseEndPoint(String responseEndPoint) {
        this.responseEndPoint = responseEndPoint;
    }

    @JsonIgnore
    public BasicSecutiry getBasicSecurity() {
        return basicSecurity;
    }

    public void setBasicSecurity(BasicSecutiry basicSecurity) {
        this.basicSecurity = basicSecurity;
    }

    public Boolean getReturnImage() {
        return returnImage;
    }

    public void setReturnImage(Boolean returnImage) {
        this.returnImage = returnImage;
    }

    public Integer getAttemptionsBeforeDie() {
        return attemptionsBeforeDie;
    }

    public void setAttemptionsBeforeDie(Integer attemptionsBeforeDie) {
        this.attemptionsBeforeDie = attemptionsBeforeDie;
    }

    @JsonIgnore
    public LprRegistryAll getLprRegistryAll() {
        return lprRegistryAll;
    }

    public void setLprRegistryAll(LprRegistryAll lprRegistryAll) {
        this.lprRegistryAll = lprRegistryAll;
    }

    @Override
    public String toString() {
        return "RestSubscription{" +
                "uuid=" + uuid +
                ", lprUuid=" + lprUuid +
                ", responseEndPoint='" + responseEndPoint + '\'' +
                ", basicSecurity=" + basicSecurity +
                ", returnImage=" + returnImage +
                ", attemptionsBeforeDie=" + attemptionsBeforeDie +
                ", lprRegistryAll=" + lprRegistryAll +
                '}';
    }
}
