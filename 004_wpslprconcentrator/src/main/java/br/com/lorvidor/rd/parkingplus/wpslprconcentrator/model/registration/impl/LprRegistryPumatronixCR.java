/*
 * Registration for a Pumatronix CR camera, carrying just ip_cam on top of the inherited uuid.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class LprRegistryPumatronixCR extends LprRegistryBaseImpl implements LprRegistry {

    /**
     * Allows up to 25 characters, wider than the 16 in the other registrations; only the length is
     * checked.
     */
    @JsonProperty("ip_cam")
    @NotNull
    @Size(min = 8, max = 25)
    private String ipCam;

    public String getIpCam() {
        return ipCam;
    }

    @Override
    public String toString() {
        return "LprRegistryPumatronixCR{" +
                "ipCam='" + ipCam + '\'' +
                '}';
    }

    public void setIpCam(String ipCam) {
        this.ipCam = ipCam;
    }

}
