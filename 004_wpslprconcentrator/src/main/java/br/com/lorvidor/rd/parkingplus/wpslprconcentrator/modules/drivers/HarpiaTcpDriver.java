/*
 * Keeps a TCP link to a camera open by starting a helper driver, waiting for the link to drop and
 * then starting it again. run loops with no exit, and all connection state lives in the helper and
 * is read through its isConnected.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarpiaTcpDriver
        implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaTcpDriver.class);

    private final LprRegistryHarpiaTcp lprRegistryHarpiaTcp;
    private final HarpiaTcpDriverImpl harpiaTcpDriverImpl;

    public HarpiaTcpDriver(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        this.lprRegistryHarpiaTcp = lprRegistryHarpiaTcp;
        this.harpiaTcpDriverImpl = new HarpiaTcpDriverImpl(this.lprRegistryHarpiaTcp);
    }

    @Override
    public void run() {

        while (true) {

            LOGGER.debug("Connecting/Reconnecting Harpia TCP");

            if (!this.harpiaTcpDriverImpl.isConnected()) {
                this.connectCam();
            }
        }
    }

    /**
     * Returns only after the link drops or start throws IOException; in either case the loop in
     * run checks isConnected again and calls this method once more.
     */
    private void connectCam() {
        try {
            this.harpiaTcpDriverImpl.start();

            // Busy-waits until the connection drops
            while (this.harpiaTcpDriverImpl.isConnected()) {

            }

            LOGGER.debug(String.format("Disconnected from host %s, port %s", this.lprRegistryHarpiaTcp.getIpCam(),
                    this.lprRegistryHarpiaTcp.getPort()));

        } catch (IOException e) {
            LOGGER.error(String.format("Error on Harpia TCP - host %s, port %s", this.lprRegistryHarpiaTcp.getIpCam(),
                    this.lprRegistryHarpiaTcp.getPort()));
        }
    }
}
