/*
 * Registration for a Pumatronix embedded-service setup, bound by Jackson from ip_cam, port_server,
 * port_lpr, t_leitura and debug_mode. Every field is required under Bean Validation, on top of the
 * inherited uuid.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class LprRegistryPumatronixEmbeddedService extends LprRegistryBaseImpl implements LprRegistry {

    /**
     * Same 8..16 character bound as the Harpia TCP registration.
     */
    @JsonProperty("ip_cam")
    @NotNull
    @Size(min = 8, max = 16)
    private String ipCam;

    /**
     * Unlike the Harpia TCP port, which is a string, both ports here are integers, and neither has
     * a range check.
     */
    @JsonProperty("port_server")
    @NotNull
    private Integer portServer;

    @JsonProperty("port_lpr")
    @NotNull
    private Integer portLpr;

    /**
     * Required integer; only its presence is checked, with no range.
     */
    @JsonProperty("t_leitura")
    @NotNull
    private Integer tLeitura;

    @JsonProperty("debug_mode")
    @NotNull
    @Min(0L)
    @Max(1L)
    private Integer debugMode;


    public String getIpCam() {
        return ipCam;
    }

    public void setIpCam(String ipCam) {
        this.ipCam = ipCam;
    }

    public Integer getPortServer() {
        return portServer;
    }

    public void setPortServer(Integer portServer) {
        this.portServer = portServer;
    }

    public Integer getPortLpr() {
        return portLpr;
    }

    public void setPortLpr(Integer portLpr) {
        this.portLpr = portLpr;
    }

    public Integer gettLeitura() {
        return tLeitura;
    }

    public void settLeitura(Integer tLeitura) {
        this.tLeitura = tLeitura;
    }

    public Integer getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(Integer debugMode) {
        this.debugMode = debugMode;
    }
}
