/*
 * Base for camera registrations, holding the uuid field.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import javax.validation.constraints.Null;

public class LprRegistryBaseImpl implements LprRegistry{


    @JsonProperty("uuid")
    @Null
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
