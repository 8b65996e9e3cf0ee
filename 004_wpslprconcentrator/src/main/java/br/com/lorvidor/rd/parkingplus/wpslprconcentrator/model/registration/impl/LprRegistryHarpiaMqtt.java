/*
 * Registers a camera that publishes over MQTT. It requires the broker host, port and topic, and
 * takes optional credentials, all bound by Jackson under the names shown. Bean Validation enforces
 * @NotNull and the port length, and cascades into the credentials through @Valid.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.BasicSecutiry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class LprRegistryHarpiaMqtt extends LprRegistryBaseImpl implements LprRegistry {

    /**
     * The broker as a Paho server URI, e.g. tcp://127.0.0.1:1883.
     */
    @JsonProperty("host")
    @NotNull
    private String host;

    @JsonProperty("port")
    @NotNull
    @Size(min = 2, max = 5)
    private String port;

    /**
     * The topic to subscribe to.
     */
    @JsonProperty("topic")
    @NotNull
    private String topic;

    /**
     * Optional broker login.
     */
    @JsonProperty("credentials")
    @Valid
    private BasicSecutiry credentials;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public BasicSecutiry getCredentials() {
        return credentials;
    }

    public void setCredentials(BasicSecutiry credentials) {
        this.credentials = credentials;
    }

    /**
     * The credentials print through BasicSecutiry.toString, which leaves out the password.
     */
    @Override
    public String toString() {
        return "LprRegistryHarpiaMqtt{" +
                "host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", topic='" + topic + '\'' +
                ", credentials=" + credentials +
                "} ";
    }
}
