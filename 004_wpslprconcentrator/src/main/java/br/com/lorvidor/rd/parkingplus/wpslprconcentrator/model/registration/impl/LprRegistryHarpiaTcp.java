/*
 * Registration for Harpia TCP cameras, bound by Jackson from ip_cam, port and timeout_keep_alive,
 * with Bean Validation constraints on each field.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class LprRegistryHarpiaTcp extends LprRegistryBaseImpl implements LprRegistry {

    @JsonProperty("ip_cam")
    @NotNull
    @Size(min = 8, max = 16)
    private String ipCam;

    @JsonProperty("port")
    @NotNull
    @Size(min = 2, max = 5)
    private String port;

    /**
     * Only required to be present; no range is enforced.
     */
    @JsonProperty("timeout_keep_alive")
    @NotNull
    private Integer timeoutKeepAlive;

    public String getIpCam() {
        return ipCam;
    }

    public void setIpCam(String ipCam) {
        this.ipCam = ipCam;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        // Leaves out the inherited uuid.
        return "LprRegistryHarpiaTcp{" +
                "ipCam='" + ipCam + '\'' +
                ", port='" + port + '\'' +
                ", timeoutKeepAlive=" + timeoutKeepAlive +
                "} ";
    }

    public Integer getTimeoutKeepAlive() {
        return timeoutKeepAlive;
    }

    public void setTimeoutKeepAlive(Integer timeoutKeepAlive) {
        this.timeoutKeepAlive = timeoutKeepAlive;
    }
}
