/*
 * Keeps one MQTT subscription to a camera topic alive and passes each received message to a shared
 * helper that parses and publishes readings. run loops on the calling thread, and every five
 * seconds it calls connectCam when isConnected is false. connectCam closes any old client, builds
 * a new one, registers this object as the callback, connects and subscribes. Paho then calls
 * messageArrived for each message, which publishes the result of readMessage whenever that result
 * is not null. The client field is the only state that changes after construction.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.commons.HarpiaDriverCommons;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarpiaMqttDriver
        implements MqttCallbackExtended, Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaMqttDriver.class);
    /**
     * The pause in milliseconds between connection checks in run, so a dropped link is retried
     * within about 5 seconds.
     */
    private static final long CONNECTION_CHECK_TIMEOUT = 5000L;

    private final LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt;
    private final MqttConnectOptions mqttOptions;
    private final HarpiaDriverCommons harpiaDriverCommons;

    private MqttClient mqttClient;

    public HarpiaMqttDriver(LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        this.lprRegistryHarpiaMqtt = lprRegistryHarpiaMqtt;
        this.harpiaDriverCommons = new HarpiaDriverCommons(lprRegistryHarpiaMqtt.getUuid());
        this.mqttOptions = new MqttConnectOptions();
        // Allows up to 200 in-flight messages; the timeouts are in seconds, with 60 allowed to
        // connect and 30 between keep-alive pings.
        this.mqttOptions.setMaxInflight(200);
        this.mqttOptions.setConnectionTimeout(60);
        this.mqttOptions.setKeepAliveInterval(30);
        // With cleanSession false the broker keeps the session between connections; connectCam
        // reuses one client id for this reason.
        this.mqttOptions.setCleanSession(false);

        // Username and password are set only when credentials exist; otherwise the connection is
        // made without authentication.
        if (lprRegistryHarpiaMqtt.getCredentials() != null) {
            this.mqttOptions.setUserName(lprRegistryHarpiaMqtt.getCredentials().getUsername());
            this.mqttOptions.setPassword(lprRegistryHarpiaMqtt.getCredentials().getPassword().toCharArray());
        }
    }

    @Override
    public void run() {

        // The loop exits only when the thread is interrupted during the sleep; the catch restores
        // the interrupt flag before breaking out.
        while (true) {
            if (!isConnected()) {
                this.connectCam();
            }

            try {
                Thread.sleep(HarpiaMqttDriver.CONNECTION_CHECK_TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

    }

    /**
     * Returns a boxed Boolean that is never null: it is false while no client has been created
     * yet.
     */
    public Boolean isConnected() {
        if (this.mqttClient != null) {
            return this.mqttClient.isConnected();
        } else {
            return false;
        }
    }

    public void connectCam() {
        if (this.isConnected()) {
            LOGGER.debug("Harpia on host {}, port {}, topic {} is connected", this.lprRegistryHarpiaMqtt.getHost(),
                    this.lprRegistryHarpiaMqtt.getPort(), this.lprRegistryHarpiaMqtt.getTopic());
            return;
        }

        LOGGER.debug("Trying to connect with Harpia on host {}, port {}, topic {}",
                this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                this.lprRegistryHarpiaMqtt.getTopic());

        try {
            // Each attempt builds a fresh client, so the previous one is closed first; otherwise a
            // retry every 5 seconds would keep piling up clients.
            if (this.mqttClient != null) {
                LOGGER.debug("Closing client on host {}, port {}, for topic {}", this.lprRegistryHarpiaMqtt.getHost(),
                        this.lprRegistryHarpiaMqtt.getPort(), this.lprRegistryHarpiaMqtt.getTopic());
                this.mqttClient.close(true);
            }

            // Host is passed as the Paho server URI, so it must include scheme, host and port. The
            // port field is used only in log lines here. The client id embeds the registry's UUID,
            // for example WPS_LPR_CONCENTRATOR_6f1c..., so every attempt of this camera resumes the
            // broker's session, with the messages queued while it was down.
            this.mqttClient = new MqttClient(this.lprRegistryHarpiaMqtt.getHost(),
                    String.format("WPS_LPR_CONCENTRATOR_%s", this.lprRegistryHarpiaMqtt.getUuid()), new MemoryPersistence());

            // The callback is set before connect and subscribe so that messages delivered right
            // after subscribing, including ones queued in the kept session, reach messageArrived.
            this.mqttClient.setCallback(this);

            this.mqttClient.connect(this.mqttOptions);

            this.mqttClient.subscribe(this.lprRegistryHarpiaMqtt.getTopic());

        } catch (MqttException e) {
            LOGGER.error("Error connecting with Harpia on host {}, port {}, topic {}, cause {}",
                    this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                    this.lprRegistryHarpiaMqtt.getTopic(), e.getMessage());
        }
    }

    public void disconnectCam() {
        if (this.isConnected()) {
            try {
                this.mqttClient.disconnect();
                LOGGER.debug("Harpia on host {}, port {}, topic {} was disconnected successfully",
                        this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                        this.lprRegistryHarpiaMqtt.getTopic());
            } catch (MqttException e) {
                LOGGER.error("Error disconnecting with Harpia on host {}, port {}, topic {}, cause {}",
                        this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                        this.lprRegistryHarpiaMqtt.getTopic(), e.getMessage());
            }
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        LOGGER.debug("Harpia on host {}, port {}, topic {} has been successfully connected",
                this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                this.lprRegistryHarpiaMqtt.getTopic());
    }

    /**
     * Only logs the loss; recovery comes when the run loop next sees isConnected return false and
     * calls connectCam.
     */
    @Override
    public void connectionLost(Throwable cause) {
        LOGGER.error("Connection Lost: Harpia on host {}, port {}, topic {}, cause {}",
                this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                this.lprRegistryHarpiaMqtt.getTopic(),
                cause);
    }

    /**
     * Runs on the Paho callback thread. Every exception is caught here, so a bad payload is logged
     * and skipped instead of reaching Paho, which would drop the connection if this method threw.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        LOGGER.debug("Message arrived from Harpia on host {}, port {}, topic {}.",
                this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                this.lprRegistryHarpiaMqtt.getTopic());

        try {
            // MqttMessage.toString decodes the payload bytes into text; a null result from
            // readMessage is dropped without publishing.
            LprReadingPlatePlateImpl lprReadingPlatePlate = this.harpiaDriverCommons.readMessage(message.toString());
            if (lprReadingPlatePlate != null) {
                this.harpiaDriverCommons.publish(lprReadingPlatePlate);
            }
        } catch (Exception e) {
            LOGGER.error("Error reading arrived message from Harpia on host {}, port {}, topic {}, cause {}",
                    this.lprRegistryHarpiaMqtt.getHost(), this.lprRegistryHarpiaMqtt.getPort(),
                    this.lprRegistryHarpiaMqtt.getTopic(), e.getMessage());
        }
    }

    /**
     * Left empty because this driver only subscribes and publishes nothing to the broker, so it
     * expects no delivery tokens.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
